/*
 * A themed dialog with a fluent Builder that collects a title, a message, up to two buttons,
 * gravity and flags, then builds the dialog from the dialog_alert layout. getDialogView creates a
 * new dialog on each call, fills the layout and hides each part that has no content. It wires each
 * shown button to call its stored listener, if any, and then dismiss the dialog. show checks that
 * the context can still host a window before building and showing, and Builder.dismiss acts on
 * whichever dialog was built last.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenia.xd.merchant.R;

/**
 * Only the LoadingDialog theme is set here. All content is added by Builder.getDialogView.
 */
public class CustomAlertDialog extends Dialog implements DialogInterface {


    public CustomAlertDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    /**
     * 标准AlertDialog：有取消按钮，确定按钮，Title，Msg内容
     */
    public static class Builder {
        /**
         * Replaced on every getDialogView call. The button handlers read this field when clicked,
         * so they act on the most recently built dialog.
         */
        private CustomAlertDialog dialog;
        private Context context;
        private String message;
        /**
         * Defaults to false, so unless setCancelable(true) is called, the back key and outside
         * taps do not close the dialog.
         */
        private boolean isCancelable;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private android.content.DialogInterface.OnClickListener positiveButtonClickListener;
        private android.content.DialogInterface.OnClickListener negativeButtonClickListener;
        private View contentView;
        private int contentGravity = Gravity.CENTER;
        private int dialogGravity = Gravity.CENTER;
        private OnDismissListener onDismissListener;
        private View dialogView;

        private boolean isSystemDialog = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The int is a string resource id. With a null context the message is left unchanged. The
         * cast to String requires the resource to be plain, unstyled text.
         */
        public Builder setMessage(int message) {
            if (context != null) {
                this.message = (String) context.getText(message);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        /**
         * The same rules as setMessage(int) apply: a null context leaves the title unchanged, and
         * the resource must be plain text for the cast to hold.
         */
        public Builder setTitle(int title) {
            if (context != null) {
                this.title = (String) context.getText(title);
            }
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            // Unlike the setTitle(int) and setMessage(int) overloads, this uses context without a
            // null check, so a non-null context is required.
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            // Needs a non-null context and plain-text resource, as with setPositiveButton(int).
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener l) {
            this.onDismissListener = l;
            return this;
        }

        public Builder setContentGravity(int g) {
            this.contentGravity = g;
            return this;
        }

        public Builder setGravity(int g) {
            this.dialogGravity = g;
            return this;
        }

        /**
         * When true, getDialogView gives the window the TYPE_SYSTEM_ALERT type. On Android that
         * requires the system alert window permission.
         */
        public Builder setDialogSystem(boolean systemDialog) {
            this.isSystemDialog = systemDialog;
            return this;
        }

        /**
         * Does nothing until getDialogView has created a dialog.
         */
        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();
        }

        /**
         * Builds a new dialog and fills it from the Builder fields. It returns the inflated root
         * view. show calls this and then shows the result.
         */
        @SuppressLint("InflateParams")
        public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new CustomAlertDialog(context);
            dialog.setCancelable(isCancelable);

            // 这里的View的宽度一直都是充满屏幕，所以LayoutParams的width总是MATCH_PARENT，实际宽度由dialog_alert的布局自己控制
            dialogView = inflater.inflate(R.layout.dialog_alert, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = dialogGravity;
            dialog.addContentView(dialogView, params);

            // Runs before show(), so the window is added with this type from the start.
            if (isSystemDialog) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            // set the Title
            if (TextUtils.isEmpty(title)) {
                dialogView.findViewById(R.id.dialog_alert_title).setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialog_split_line_vertical_title).setVisibility(View.GONE);
            } else {
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.dialog_alert_title);
                tvTitle.setText(title);
            }

            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            // set the confirm button
            Button ensureButton = (Button) dialogView.findViewById(R.id.dialog_alert_positive_button);
            // Only null hides the button. An empty string "" still shows it, with blank text.
            if (positiveButtonText != null) {
                ensureButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ensureButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener runs first and the dialog is always dismissed
                            // afterwards, so the listener cannot keep the dialog open.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    ensureButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                ensureButton.setVisibility(View.GONE);
            }
            // set the cancel button
            Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_alert_negative_button);
            if (negativeButtonText != null) {
                cancelButton.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            // set the content message
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = contentGravity;
            TextView messageTextView = (TextView) dialogView.findViewById(R.id.dialog_alert_msg);
            // A non-null message takes priority. The message view and its divider are hidden only
            // when message is null and a contentView was set. When both are null, the message view
            // stays visible with no text set here.
            if (message != null) {
                messageTextView.setText(message);
            } else if (contentView != null) {
                messageTextView.setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialog_split_line_vertical).setVisibility(View.GONE);
            }
            // The divider between the buttons is hidden whenever either button is hidden. For
            // example, setting only positive text gives one button and no divider.
            if (ensureButton.getVisibility() == View.GONE
                    || cancelButton.getVisibility() == View.GONE) {
                dialogView.findViewById(R.id.dialog_split_line_horizon).setVisibility(View.GONE);
            }
            dialog.setContentView(dialogView);
            return dialogView;
        }

        /**
         * Returns silently for a null context or an Activity that is finishing, so the dialog is
         * never attached to a window that is going away. Non-Activity contexts pass this check.
         */
        public void show() {
            // TODO or this context is not a Activity's context ,check it. or
            // this context is ApplicationContext?
            if (context == null
                    || (context instanceof Activity && ((Activity) context).isFinishing()))
                return;
            // Each call builds a new dialog, so calling show twice puts up two dialogs, and
            // Builder.dismiss reaches only the second.
            getDialogView();
            dialog.show();
        }
    }
}
