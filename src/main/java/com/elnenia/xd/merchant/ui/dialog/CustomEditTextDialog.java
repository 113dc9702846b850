/*
 * A themed dialog with a single text input, built by a fluent Builder from the dialog_edittext
 * layout. getDialogView creates a new dialog and fills the title and buttons. It then sets up the
 * input: optional numeric entry with decimals, a clear icon shown only while there is text,
 * prefilled text and a delayed soft-keyboard request. The positive button rejects empty input with
 * a toast and otherwise passes the text to onInputEditTextListener before dismissing. show refuses
 * a null context or a finishing Activity, and Builder.dismiss acts on the dialog built last.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenia.xd.merchant.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Only the LoadingDialog theme is set here. Builder.getDialogView adds the input, title and
 * buttons.
 */
public class CustomEditTextDialog extends Dialog implements DialogInterface {



    public CustomEditTextDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    /**
     * 带输入框的Dialog：有取消按钮，确定按钮，Title，输入框
     */
    public static class Builder {
        /**
         * Replaced on every getDialogView call. The click handlers read this field at click time,
         * so they act on the latest dialog.
         */
        private CustomEditTextDialog dialog;
        private Context context;
        /**
         * Becomes the initial text of the input field rather than a separate label. A non-null
         * value also turns on the hint and the keyboard request.
         */
        private String message;
        /**
         * Applied only when message is non-null and the hint is not empty.
         */
        private String hint;
        /**
         * When true, the input type becomes number with the decimal flag. For example, "12.5" can
         * be typed, but letters cannot.
         */
        private boolean mIsInputNumber = false;
        /**
         * Hidden while the field is empty and shown while it has text, by the text watcher set up
         * in getDialogView.
         */
        private ImageView mInputEditCloseImageView;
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

        /**
         * Assigned in getDialogView after the button handlers are created. The handlers read it
         * only when clicked, by which time it has been set.
         */
        private EditText mInputEditText;

        /**
         * Receives the raw text with no trimming, so whitespace-only input such as " " counts as
         * non-empty and is passed on.
         */
        private onInputEditTextListener mOnInputEditTextListener;

        private boolean isSystemDialog = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnInputEditTextListener(onInputEditTextListener l) {
            mOnInputEditTextListener = l;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource must be plain text for the String cast. A null context leaves the message
         * unchanged.
         */
        public Builder setMessage(int message) {
            if (context != null) {
                this.message = (String) context.getText(message);
            }
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setIsInputNumber(boolean isNumber) {
            this.mIsInputNumber = isNumber;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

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
            // Uses context without a null check and casts the text to String, so it needs a
            // non-null context and a plain-text resource.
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
            // The same preconditions apply as for setPositiveButton(int): a non-null context and a
            // plain-text resource.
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
         * When true, the window type is set to TYPE_SYSTEM_ALERT before showing, which requires
         * the system alert window permission.
         */
        public Builder setDialogSystem(boolean systemDialog) {
            this.isSystemDialog = systemDialog;
            return this;
        }

        /**
         * Does nothing before the first getDialogView call.
         */
        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();
        }

        /**
         * Fills a new dialog from the Builder fields and returns the inflated root view. show
         * calls this and then shows the dialog.
         */
        @SuppressLint("InflateParams")
        public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new CustomEditTextDialog(context);
            dialog.setCancelable(isCancelable);

            // 这里的View的宽度一直都是充满屏幕，所以LayoutParams的width总是MATCH_PARENT，实际宽度由dialog_edittext的布局自己控制
            dialogView = inflater.inflate(R.layout.dialog_edittext, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = dialogGravity;
            dialog.addContentView(dialogView, params);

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
            // A null text hides the button, but "" shows a blank button.
            if (positiveButtonText != null) {
                ensureButton.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    ensureButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The positive listener runs on every tap, before the input is
                            // checked. With empty input it still fires while the dialog stays
                            // open, so repeated taps call it again.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);

                            String msg = mInputEditText.getText().toString();
                            // An empty field shows a toast and skips the dismiss, so the user can
                            // correct the input.
                            if (TextUtils.isEmpty(msg)) {
                                Toast.makeText(context, "输入信息不能为空", Toast.LENGTH_LONG).show();
                            } else {
                                if (mOnInputEditTextListener != null) {
                                    mOnInputEditTextListener.onGetText(msg);
                                }
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Without a positive listener, the empty check runs only if a text listener is
                    // set. With neither listener, the dialog closes even on empty input.
                    ensureButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (mOnInputEditTextListener != null) {
                                String msg = mInputEditText.getText().toString();
                                if (TextUtils.isEmpty(msg)) {
                                    Toast.makeText(context, "输入信息不能为空", Toast.LENGTH_LONG).show();
                                    // Returning here keeps the dialog open after the toast.
                                    return;
                                }
                                mOnInputEditTextListener.onGetText(msg);
                            }
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                ensureButton.setVisibility(View.GONE);
            }
            // set the cancel button
            Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_alert_negative_button);
            // Cancel actions never read the input and never call the text listener.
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
            mInputEditText = (EditText) dialogView.findViewById(R.id.dialog_alert_edit);
            if (mIsInputNumber) {
                // The OR combines the number class with the decimal flag and replaces whatever
                // input type the layout set.
                mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }
            mInputEditCloseImageView = (ImageView) dialogView.findViewById(R.id.dialog_alert_edit_del);
            mInputEditCloseImageView.setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text triggers onTextChanged with empty text, which hides this
                    // icon again.
                    mInputEditText.setText("");
                }
            });
            // The watcher is added before setText(message) below, so prefilled text fires it and
            // shows the clear icon. For an empty field, the icon's initial visibility comes from
            // the layout.
            mInputEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        mInputEditCloseImageView.setVisibility(View.GONE);
                    } else {
                        mInputEditCloseImageView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The hint, prefilled text and keyboard request all depend on a non-null message.
            // setMessage("") still counts, giving the hint and the keyboard with an empty field.
            if (null != message) {
                if (!TextUtils.isEmpty(hint)) {
                    mInputEditText.setHint(hint);
                }
                mInputEditText.setText(message);
                // Places the caret after the prefilled text. For example, "42" puts the selection
                // at index 2.
                mInputEditText.setSelection(message.length());

                // show the soft keyboard after a short delay
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        InputMethodManager inputManager =
                                (InputMethodManager) mInputEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mInputEditText, 0);
                        timer.cancel();
                    }

                }, 300);
            } else if (contentView != null) {
                mInputEditText.setVisibility(View.GONE);
                dialogView.findViewById(R.id.dialog_split_line_vertical).setVisibility(View.GONE);
            }
            // The button divider is hidden whenever either button is hidden, so a single button
            // has no divider beside it.
            if (ensureButton.getVisibility() == View.GONE
                    || cancelButton.getVisibility() == View.GONE) {
                dialogView.findViewById(R.id.dialog_split_line_horizon).setVisibility(View.GONE);
            }
            dialog.setContentView(dialogView);
            return dialogView;
        }

        /**
         * Returns silently for a null context or a finishing Activity. Any other context goes on
         * to build and show.
         */
        public void show() {
            // TODO or this context is not a Activity's context ,check it. or
            // this context is ApplicationContext?
            if (context == null
                    || (context instanceof Activity && ((Activity) context).isFinishing()))
                return;
            // Builds a fresh dialog and input each time, so earlier text is not carried over
            // between shows.
            getDialogView();
            dialog.show();
        }
    }

    /**
     * Called by the positive button only with non-empty text, just before the dialog is dismissed.
     */
    public interface onInputEditTextListener {
        public void onGetText(String text);
    }
}
