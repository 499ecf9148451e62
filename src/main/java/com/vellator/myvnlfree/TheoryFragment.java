/*
 * Fragment that shows up to three HTML texts, passed in its arguments, as rich text with tappable
 * links. onCreate copies the strings from the arguments, and onCreateView finds the three text
 * views and a progress bar. onStart converts the HTML on a worker thread, waits a second, then
 * hands the results to the UI thread. A text that is absent hides its view instead of leaving it
 * empty.
 */
package com.vellator.myvnlfree;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

public class TheoryFragment extends Fragment {
    /**
     * Null when the matching argument was not supplied; the one-argument newInstance leaves the
     * second and third texts null.
     */
    private String text1Html;
    private String text2Html;
    private String text3Html;

    private TextView text1View;
    private TextView text2View;
    private TextView text3View;
    private ProgressBar progressBar;

    /**
     * These keys must match the ones read back in onCreate(Bundle).
     */
    public static TheoryFragment newInstance(String textHtml1, String textHtml2, String textHtml3) {
        TheoryFragment theoryFragment = new TheoryFragment();

        Bundle args = new Bundle();
        args.putString("STRING_TEXT", textHtml1);
        args.putString("STRING_TEXT_2", textHtml2);
        args.putString("STRING_TEXT_3", textHtml3);
        theoryFragment.setArguments(args);

        return theoryFragment;
    }

    /**
     * Only the first text is set, so the other two views end up hidden.
     */
    public static TheoryFragment newInstance(String textHtml1) {
        TheoryFragment theoryFragment = new TheoryFragment();

        Bundle args = new Bundle();
        args.putString("STRING_TEXT", textHtml1);
        theoryFragment.setArguments(args);

        return theoryFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty first view means the texts have not been set yet; once they are set, later
        // onStart calls skip the reload.
        if (text1View.getText().length() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            // Html.fromHtml runs off the main thread, and only the finished Spanned objects cross
            // back to it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        final Spanned spanned1;
                        final Spanned spanned2;
                        final Spanned spanned3;
                        // FROM_HTML_SEPARATOR_LINE_BREAK_LIST, available from API 24, separates
                        // list items with single line breaks; older versions use the one-argument
                        // call.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            spanned1 = Html.fromHtml(text1Html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
                            spanned2 = text2Html != null ? Html.fromHtml(text2Html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST) : null;
                            spanned3 = text3Html != null ? Html.fromHtml(text3Html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST) : null;
                        }
                        else {
                            spanned1 = Html.fromHtml(text1Html);
                            spanned2 = text2Html != null ? Html.fromHtml(text2Html) : null;
                            spanned3 = text3Html != null ? Html.fromHtml(text3Html) : null;
                        }

                        try
                        {
                            // Fixed one-second pause before the texts appear, during which the
                            // progress bar stays visible.
                            TimeUnit.MILLISECONDS.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            // Интересно когда-то такое случится?
                        }

                        // getActivity returns null once the fragment is detached; the resulting
                        // exception is swallowed by the outer catch, so nothing is shown.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (spanned1 != null)
                                    text1View.setText(spanned1);
                                else
                                    text1View.setVisibility(View.GONE);
                                if (spanned2 != null)
                                    text2View.setText(spanned2);
                                else
                                    text2View.setVisibility(View.GONE);
                                if (spanned3 != null)
                                    text3View.setText(spanned3);
                                else
                                    text3View.setVisibility(View.GONE);
                                // INVISIBLE keeps the bar's space in the layout, unlike GONE.
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                    catch (Exception ignored)
                    {

                    }
                }
            }).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_theory, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBarTheory);
        text1View = (TextView) v.findViewById(R.id.tvTheoryText1);
        text2View = (TextView) v.findViewById(R.id.tvTheoryText2);
        text3View = (TextView) v.findViewById(R.id.tvTheoryText3);

        // LinkMovementMethod makes links inside the spanned text respond to taps.
        text1View.setMovementMethod(LinkMovementMethod.getInstance());
        text2View.setMovementMethod(LinkMovementMethod.getInstance());
        text3View.setMovementMethod(LinkMovementMethod.getInstance());

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView and onStart, so the strings are in place when the
        // worker thread reads them; without arguments all three stay null.
        if (getArguments() != null)
        {
            text1Html = getArguments().getString("STRING_TEXT");
            text2Html = getArguments().getString("STRING_TEXT_2");
            text3Html = getArguments().getString("STRING_TEXT_3");
        }
    }
}
