/*
 * Shows a static help page. onAttach takes the host activity as the change listener, and
 * onCreateView uses it without a null check, so attachment must come first. The view then renders
 * an HTML string resource into a single TextView.
 */
package com.vellator.myvnlfree;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ReferenceFragment extends Fragment {
    VnlFragment.OnFragmentChangedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reference, container, false);
        MainActivity activity = (MainActivity) getActivity();
        // Passes a fixed title and the value 8 to the host's onFragmentChanged each time the view
        // is built, so a recreated view reports again.
        listener.onFragmentChanged("Справка", 8);

        TextView tv = (TextView) view.findViewById(R.id.textViewReference);
        // From API 24 the flag overload is used, which separates list items with single line
        // breaks; older releases only offer the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(getString(R.string.TextReference), Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
        } else {
            tv.setText(Html.fromHtml(getString(R.string.TextReference)));
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // This fails with ClassCastException unless the host implements
            // OnFragmentChangedListener.
            listener = (VnlFragment.OnFragmentChangedListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement onFragmentChangedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into the host's options menu callbacks.
        setHasOptionsMenu(true);
    }
}
