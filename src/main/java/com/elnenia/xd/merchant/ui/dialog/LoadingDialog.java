/*
 * Shows a modal spinner dialog. The setTitle override routes its text to the message view under
 * the spinner, since the dialog has no title bar.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

/**
 * Untitled dialog with a spinner and a message. setTitle sets the message under the spinner.
 */
public class LoadingDialog extends Dialog {

    private TextView mTipText;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.loading_dialog);
        mTipText = (TextView) findViewById(R.id.tipTextView);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTipText.setText(title);
    }
}
