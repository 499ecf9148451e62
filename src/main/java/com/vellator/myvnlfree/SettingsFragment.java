/*
 * Shows the app's settings screen from the pref_fragment XML resource and hooks two of its entries
 * to dialogs. The host activity must implement VnlFragment.OnFragmentChangedListener and
 * OnPreferenceActionListener: onAttach casts it to both. onCreateView also casts it to
 * MainActivity to read a server word count. The delete entry needs two confirmations before the
 * action is passed back to the host through onPreferenceAction, while the download entry only
 * shows dialogs. A word store is opened in onCreateView and closed in onDestroyView, and a custom
 * adapter hides empty icon slots and indents nested layouts each time a row is bound.
 */
package com.vellator.myvnlfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

public class SettingsFragment extends PreferenceFragmentCompat {

    // the fragment initialization parameters
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_ID = "ARG_ID";

    /**
     * Set in onAttach from the host context and called only after the second delete confirmation.
     */
    private OnPreferenceActionListener preferenceListener;
    private VnlFragment.OnFragmentChangedListener listener;
    /**
     * Read from the arguments in onCreatePreferences, which PreferenceFragmentCompat calls from
     * onCreate, so it is set before onCreateView reports it; it stays null when no arguments were
     * given.
     */
    private String title;
    /**
     * Read once per onCreateView; the download dialog shows this stored value, not a fresh count.
     */
    private int wordCount = 0;

    private MainActivity activity;
    /**
     * Opened in onCreateView and closed in onDestroyView, so each new view gets its own open
     * store.
     */
    private MyWordStore dbHelper;

    // Container Activity must implement this interface
    public interface OnPreferenceActionListener {
        void onPreferenceAction(int keyResId);
    }

    /**
     * title is stored under ARG_TITLE and id under ARG_ID.
     */
    public static SettingsFragment newInstance(String title, int id) {
        // The arguments Bundle is kept by the framework, so title and id are still there when the
        // fragment is recreated.
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    // ********************************************************************************************
    // ******************************       L I F E    C Y C L E      ****************************
    // ********************************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // onAttach runs before onCreateView, so listener is already set here. The title is
        // passed with the fixed value 6.
        listener.onFragmentChanged(title, 6);

        // Добавляем слушатели событий на кнопки
        activity = (MainActivity) getActivity();
        // Must be paired with the close in onDestroyView; opening a new store on each view
        // creation relies on that pairing.
        dbHelper = new MyWordStore(getContext());
        dbHelper.open();

        // The key must match an entry in pref_fragment; if it does not, deleteBtn is null and the
        // next line throws NullPointerException.
        Preference deleteBtn =  findPreference(getString(R.string.keyScreenDeleteVNL));
        deleteBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Log.d("myLog", "PREFERENCE_DELETECLICK");

                // First dialog: Yes opens a second dialog and No just dismisses, so deletion needs
                // two positive answers.
                AlertDialog.Builder chooseDlg = new AlertDialog.Builder(getContext());
                chooseDlg.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setPositiveButton("Точно!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only this second Yes reaches the host, passing the delete key's
                                // resource id so the host knows which action was chosen.
                                preferenceListener.onPreferenceAction(R.string.keyScreenDeleteVNL);
                            }
                        });
                        builder.setNegativeButton("Ладно, не буду :)", null);
                        builder.setTitle(R.string.titleDeleteVNL);
                        builder.setMessage("Точно-точно???");
                        builder.show();
                    }
                });
                chooseDlg.setNegativeButton(R.string.No, null);
                chooseDlg.setTitle(R.string.titleDeleteVNL);
                chooseDlg.setMessage(R.string.messageDeleteVNL);
                chooseDlg.show();
                // Returning false reports the click as not handled, so the library goes on with
                // its default handling for this preference.
                return false;
            }
        });

        // The cast in onCreateView means the host must be a MainActivity; otherwise
        // ClassCastException is thrown before this line.
        wordCount = activity.getServerWordCount();

        Preference downloadWords =  findPreference(getString(R.string.keyDownloadWords));
        downloadWords.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Yes only opens an informational dialog with a single dismiss button; nothing
                // else is triggered from here.
                AlertDialog.Builder chooseDlg = new AlertDialog.Builder(getContext());
                chooseDlg.setPositiveButton("Да", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("Данная функция доступна только в версии PRO");
                        builder.setNegativeButton("Ок", null);
                        builder.show();
                    }
                });
                chooseDlg.setNegativeButton("Нет", null);
                chooseDlg.setTitle("Cкачать слова с сервера?");
                // The count line is added only for a positive count, so when the stored count is 0
                // or less the dialog shows just its title and buttons.
                if (wordCount > 0) chooseDlg.setMessage("Слов на сервере: " + String.valueOf(wordCount));
                chooseDlg.show();

                return false;
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        // Closes the store that onCreateView opened for this view.
        dbHelper.close();
        super.onDestroyView();
    }

    // Вызывается вначале при подключении фрагмента к активности
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The same context is cast to both interfaces. A host missing either one fails here at
            // attach time, not later when a callback is first used.
            listener = (VnlFragment.OnFragmentChangedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnArticleSelectedListener");
        }

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            preferenceListener = (OnPreferenceActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnPreferenceClickListener");
        }

    }

    // Аналог onCreate(Bundle savedInstanceState) Активности
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Adds the screen's preferences from XML. This runs during onCreate, so the keys looked up
        // in onCreateView already exist.
        addPreferencesFromResource(R.xml.pref_fragment);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            getArguments().getInt(ARG_ID);
        }
    }

    // Добавляем свой адаптер для работы с PreferenceCategory
    @SuppressLint("RestrictedApi")
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        // PreferenceGroupAdapter is restricted library API, which is why the RestrictedApi lint
        // check is suppressed on this method.
        return new PreferenceGroupAdapter(preferenceScreen) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Preference preference = getItem(position);
                // Category headers keep their icon frame as is. Other rows hide the frame when getIcon()
                // returns null, so an empty icon slot takes no space.
                if (!(preference instanceof PreferenceCategory)) {
                    View iconFrame = holder.itemView.findViewById(R.id.icon_frame);
                    if (iconFrame != null) {
                        iconFrame.setVisibility(preference.getIcon() == null ? View.GONE : View.VISIBLE);
                    }
                }
                // Runs on every bind, so recycled rows get the padding again whatever layout they
                // came from.
                setPaddingRecursive(holder.itemView);
            }
        };
    }

    // Добавляем отступ вложенным ViewGroup
    private void setPaddingRecursive(View v) {
        // Each ViewGroup that has at least one child gets a start padding of 16 pixels and an end
        // padding of 0, keeping its top and bottom padding. Views that are not groups, and groups
        // with no children, are left unchanged.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0, size = vg.getChildCount(); i < size; i++) {
                setPaddingRecursive(vg.getChildAt(i));
                // Relative padding follows layout direction, so it is start and end rather than
                // left and right; older APIs fall back to plain left and right.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    vg.setPaddingRelative(16, vg.getPaddingTop(), 0, vg.getPaddingBottom());
                } else {
                    vg.setPadding(16, vg.getPaddingTop(), 0, vg.getPaddingBottom());
                }
            }
        }
    }

}
