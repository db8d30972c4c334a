/*
 * Collects a content view and a message, then wraps the view in a title-less CustomDialog; the
 * message reaches the view only through apply, which create does not call.
 */
package com.zenralix.theme.ui.widgets;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.glotus.fbook.theme.R;

import ads.placement.CustomDialog;

/**
 * Builds a CustomDialog around a common_dialog_layout view.
 */
public class CustomDialogBuilder {
    private final Context context;
    private View view;
    private String message;

    public CustomDialogBuilder(Context context) {
        this.context = context;
    }

    public CustomDialogBuilder setView(View view) {
        this.view = view;
        return this;
    }

    public CustomDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Puts the message into the view's message line.
     */
    public void apply() {
        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
    }

    /**
     * setView must have been called first, because the view passed in becomes the dialog's whole
     * content.
     */
    public CustomDialog create() {
        CustomDialog dialog = new CustomDialog(context);
        // Android requires window features to be requested before any content is set, so this call
        // has to stay ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return dialog;
    }
}
