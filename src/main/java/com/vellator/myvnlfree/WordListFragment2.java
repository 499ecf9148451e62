/*
 * Lists the words of one of four word tables, chosen by the TYPE_DATABASE argument read in
 * onCreate. onCreateView opens the matching store, gives an initial cursor to a
 * TableCursorAdapter, and starts a loader whose id equals the table number. onLoadFinished then
 * swaps the loaded cursor into that adapter. The adapter is wrapped twice, so every bound row
 * fades and scales in, and a counter shows the first visible row's 1-based number while the user
 * drags. onDestroyView destroys the loader and then closes the store.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.list.animation.AlphaInAnimationAdapter;
import app.list.animation.BaseAnimationAdapter;
import app.list.animation.ScaleInAnimationAdapter;

public class WordListFragment2 extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    /**
     * Innermost adapter. The animation wrappers forward data observers to it, so its swapCursor
     * notifications reach the RecyclerView.
     */
    private TableCursorAdapter adapter;
    /**
     * Only the store that matches databaseType is created; the other three stay null, which is why
     * onDestroyView checks each one.
     */
    private SimpleWordStore simpleWords;
    private RandWordStore randWords;
    private AbstractWordStore abstractWords;
    private AdverbWordStore adverbWords;

    /**
     * Also used as the loader id, so onCreateLoader and onDestroyView pick the same table. It
     * stays 0 when no arguments were given.
     */
    private int databaseType;   // Номер базы данных - 0, 1, 2, 3

    //TextView показывающий расстояние от скролла до начала
    private TextView countView;

    // Создание фрагмента с опредленнгым номером базы
    public static WordListFragment2 newInstance(int databaseType){
        // The type goes into arguments rather than a field so that it survives fragment
        // recreation.
        WordListFragment2 fragment = new WordListFragment2();
        Bundle args = new Bundle();
        args.putInt("TYPE_DATABASE", databaseType);
        fragment.setArguments(args);
        return fragment;
    }

    // ********************************************************************************************
    // ******************************       L I F E    C Y C L E      ****************************
    // ********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_show_list_words, container, false);
        countView = layout.findViewById(R.id.tvCountWords);
        Log.d("lg", "onCreateView.typeDatabase " + databaseType);
        switch (databaseType){
            case 0:
                simpleWords = new SimpleWordStore(getContext());
                simpleWords.open();
                // This cursor fills the list right away, before the loader's first result replaces
                // it through onLoadFinished.
                adapter = new TableCursorAdapter(getContext(), simpleWords.queryAll(), "word_simple");
                // initLoader reuses an existing loader with this id if there is one; onDestroyView
                // removes it, so each new view gets a loader built on the newly opened store.
                getLoaderManager().initLoader(0, null, this);
                break;
            case 1:
                randWords = new RandWordStore(getContext());
                randWords.open();
                adapter = new TableCursorAdapter(getContext(), randWords.getAllWords(), "word_rand");
                getLoaderManager().initLoader(1, null, this);
                break;
            case 2:
                abstractWords = new AbstractWordStore(getContext());
                abstractWords.open();
                adapter = new TableCursorAdapter(getContext(), abstractWords.getAllWords(), "word_abstract");
                getLoaderManager().initLoader(2, null, this);
                break;
            case 3:
                adverbWords = new AdverbWordStore(getContext());
                adverbWords.open();
                adapter = new TableCursorAdapter(getContext(), adverbWords.getAllWords(), "word_adverb");
                getLoaderManager().initLoader(3, null, this);
                break;
        }
        recyclerView = layout.findViewById(R.id.recyclerViewShowWords);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Анимация загрузки
        BaseAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
        // Chained wrappers: when a row is bound, the scale adapter binds the alpha adapter, which
        // binds the cursor adapter. Then each wrapper runs its own animators on the same item
        // view, so a row goes from alpha 0 and scale 0.5 to 1 in parallel.
        BaseAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);

        // With firstOnly off on both wrappers, rows animate on every bind, including when
        // scrolling back to rows already seen, not only the first time a position appears.
        alphaAdapter.setFirstOnly(false);
        animationAdapter.setFirstOnly(false);

        recyclerView.setAdapter(animationAdapter);

        // Слушаем движение списка для реакции
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The counter is visible only while dragging. It is hidden when scrolling stops.
                // SETTLING leaves it unchanged, so it stays visible during a fling that follows a
                // drag.
                switch (newState){
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.d("lg", "SCROLL_STATE_IDLE");
                        countView.setVisibility(View.INVISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.d("lg", "SCROLL_STATE_DRAGGING");
                        countView.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.d("lg", "SCROLL_STATE_SETTLING");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Adds 1 to the 0-based position: when row 0 is at the top the label reads 1, and
                // with no visible rows the library returns -1, so it reads 0.
                countView.setText(String.valueOf(1+ layoutManager.findFirstVisibleItemPosition()));
            }
        });


        return layout;
    }

    /**
     * Closes the store that onCreateView opened for this view. Its loader goes first, as it holds
     * that store, so the next view's initLoader builds a new one on the new store.
     */
    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(databaseType);
        if (simpleWords != null) simpleWords.close();
        if (randWords != null) randWords.close();
        if (abstractWords != null) abstractWords.close();
        if (adverbWords != null) adverbWords.close();
        super.onDestroyView();
    }

    // Аналог onCreate(Bundle savedInstanceState) Активности
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Парсим переданную переменную
        if (getArguments() != null) {
            databaseType = getArguments().getInt("TYPE_DATABASE");
            Log.d("lg", "onCreate.typeDatabase = " + databaseType);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Log.d("lg", "onCreateLoader.id = " + id);
        switch (id) {
            case 0:
                return new WordCursorLoader(getContext(), simpleWords);
            case 1:
                return new WordCursorLoader(getContext(), randWords);
            case 2:
                return new WordCursorLoader(getContext(), abstractWords);
            case 3:
                return new WordCursorLoader(getContext(), adverbWords);
        }

        return null;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Passes null so the adapter detaches from the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    // Используется для передачи в Loader
    static class WordCursorLoader extends androidx.loader.content.CursorLoader {

        private SimpleWordStore simpleWords;
        private RandWordStore randWords;
        private AbstractWordStore abstractWords;
        private AdverbWordStore adverbWords;

        private int dbType;

        public WordCursorLoader(Context context, SimpleWordStore wordStore) {
            super(context);
            simpleWords = wordStore;
            dbType = 0;
        }
        public WordCursorLoader(Context context, RandWordStore wordStore) {
            super(context);
            randWords = wordStore;
            dbType = 1;
        }
        public WordCursorLoader(Context context, AbstractWordStore wordStore) {
            super(context);
            abstractWords = wordStore;
            dbType = 2;
        }
        public WordCursorLoader(Context context, AdverbWordStore wordStore) {
            super(context);
            adverbWords = wordStore;
            dbType = 3;
        }


        @Override
        public Cursor loadInBackground() {
            Log.d("lg", "loadInBackground.dbType " + dbType);
            switch (dbType) {
                case 0:
                    return simpleWords.queryAll();
                case 1:
                    return randWords.getAllWords();
                case 2:
                    return abstractWords.getAllWords();
                case 3:
                    return adverbWords.getAllWords();
            }
            // Reached only if dbType is outside 0–3, which the four constructors never set.
            return null;
        }
    }
}
