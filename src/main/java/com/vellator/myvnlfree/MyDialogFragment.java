/*
 * A configurable dialog whose title, subtitle, message, two buttons and optional check box are set
 * through setters before it is shown. onCreateView inflates the layout, bindViews looks up the
 * views, and applyContent makes visible only the parts whose values are set. onStart then sizes
 * the window. Apart from setMessage, the setters only store values, so calls made after the view
 * exists take effect only the next time onCreateView runs.
 */
package com.vellator.myvnlfree;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyDialogFragment extends androidx.fragment.app.DialogFragment {

    private Button positiveButton;
    private Button negativeButton;
    private LinearLayout header;
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private CheckBox checkBox;

    /**
     * Both flags are read only during setup: showCheckBox in bindViews and fullScreen in onStart.
     */
    private boolean showCheckBox = false;
    private boolean fullScreen = false;

    private View.OnClickListener positiveListener = null;
    private View.OnClickListener negativeListener = null;
    private String title = null;
    private String subtitle = null;
    private String message = null;
    private Spanned spannedMessage = null;
    private String positiveText = null;
    private String negativeText = null;
    /**
     * Passed to TextView.setTextSize(float), which takes scaled pixels.
     */
    private int subtitleTextSize = 18;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the style is in place before the dialog is built. STYLE_NO_TITLE
        // drops the platform title bar, leaving the layout's header as the only title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_dialog, container, false);
        bindViews(view);
        applyContent();
        setHasOptionsMenu(true);
        return view;
    }

    private void bindViews(View view){
        positiveButton = (Button) view.findViewById(R.id.positiveButtonFirstDialog);
        negativeButton = (Button) view.findViewById(R.id.neagtiveButtonFirstDialog);
        header = (LinearLayout) view.findViewById(R.id.HeaderFirstDialog);
        messageView = (TextView) view.findViewById(R.id.textViewMessageFirstDialog);
        titleView = (TextView) view.findViewById(R.id.textViewTitleFirtsFragment);
        subtitleView = (TextView) view.findViewById(R.id.textViewSubTitileFirstDialog);
        // The check box is looked up only when requested. Otherwise checkBox stays null, so
        // isCheckBoxChecked needs showCheckBox to be set before the view is created.
        if(showCheckBox) {
            checkBox = (CheckBox) view.findViewById(R.id.checkBoxRunFirstDialog);
            checkBox.setVisibility(View.VISIBLE);
        }
    }
    private void applyContent(){
        if(title != null){
            titleView.setText(title);
            header.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
        }
        if(subtitle != null){
            subtitleView.setTextSize(subtitleTextSize);
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }
        // When both kinds of message are set, the plain String wins; setMessage(Spanned) keeps the
        // same priority.
        if(message != null || spannedMessage != null){
            CharSequence text;
            if(message != null) text = message;
            else text= spannedMessage;
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);

        }
        // A button appears only when a listener was given, and its text is shown as stored, even
        // if that is null.
        if(positiveListener != null){
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(positiveListener);
            positiveButton.setVisibility(View.VISIBLE);
        }
        if(negativeListener != null){
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
            negativeButton.setVisibility(View.VISIBLE);
        }
    }
    // размеры окна диалога: на весь экран или по содержимому
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is embedded as a plain view, and sizing is
        // then skipped. Width is always the full screen; only the height switches between full
        // screen and wrapping the content.
        if(dialog != null){
            Window window = dialog.getWindow();
            if(fullScreen) window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            else window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    public void setPositiveButton(String text, View.OnClickListener listener){
        positiveText = text;
        positiveListener = listener;
    }
    public void setNegativeButton(String text, View.OnClickListener listener){
        negativeText = text;
        negativeListener = listener;
    }
    /**
     * Unlike the other setters, this also updates a message view that is already bound, so the
     * text can change while the dialog is open.
     */
    public void setMessage(String message){
        this.message = message;
        if(messageView != null){
            messageView.setText(message);
        }
    }
    public void setMessage(Spanned message){
        this.spannedMessage = message;
        if(messageView != null && this.message == null){
            messageView.setText(spannedMessage);
        }
    }
    public void setTitleText(String title) {
        this.title = title;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }
    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }
    /**
     * Precondition: the view was created with showCheckBox true; otherwise checkBox was never
     * assigned.
     */
    public boolean isCheckBoxChecked() {
        return checkBox.isChecked();
    }
}
