/*
 * A bottom-anchored dialog showing a list of string sections plus a cancel control, built by a
 * fluent Builder from the dialog_popup layout. getDialogView creates a new dialog and pins its
 * window to the bottom centre. It fills a ListView through PopupDialogSectionAdapter with the
 * sections and index given to setSections. It dismisses the dialog after any item tap, once the
 * caller's item listener has run. show refuses a null context or a finishing Activity before
 * building.
 */
package com.elnenia.xd.merchant.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnenia.xd.merchant.R;

public class CustomPopupDialog extends Dialog {


    public CustomPopupDialog(Context context) {
        // Uses the popup_dialog style. Builder.getDialogView supplies the list and the cancel
        // control.
        super(context, R.style.popup_dialog);
    }

    /**
     * Dialog的中部显示item列表
     *
     */
    public static class Builder {
        private CustomPopupDialog dialog;
        private Context context;
        /**
         * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
         * called.
         */
        private boolean isCancelable = true;
        private int contentGravity = Gravity.CENTER;
        /**
         * Applies only to the content's layout params. The window's own gravity is set separately
         * to bottom centre in getDialogView.
         */
        private int dialogGravity = Gravity.BOTTOM;
        private DialogInterface.OnDismissListener onDismissListener;
        private View dialogView;

        private AdapterView.OnItemClickListener mOnItemClickListener;

        private boolean isSystemDialog = false;

        private String[] mSections;

        /**
         * Passed unchanged to PopupDialogSectionAdapter together with mSections. It stays -1 if
         * setSections is never called.
         */
        private int mSectionIndex = -1;

        private ListView mListView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.isCancelable = cancelable;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener l) {
            this.onDismissListener = l;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener l) {
            this.mOnItemClickListener = l;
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

        public Builder setDialogSystem(boolean systemDialog) {
            this.isSystemDialog = systemDialog;
            return this;
        }

        public void dismiss() {
            if (dialog != null)
                dialog.dismiss();
        }

        /**
         * Must be called before show. Otherwise the adapter receives null sections and -1.
         */
        public Builder setSections(String[] sections, int sectionIndex) {
            mSectionIndex = sectionIndex;
            mSections = sections;
            return this;
        }

        /**
         * Creates a new dialog on every call and returns the inflated root. The item and cancel
         * handlers read the dialog field at click time.
         */
        @SuppressLint("InflateParams")
        public View getDialogView() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new CustomPopupDialog(context);
            dialog.setCancelable(isCancelable);

            // 这里的View的宽度一直都是充满屏幕，所以LayoutParams的width总是MATCH_PARENT，实际宽度由dialog_popup的布局自己控制
            dialogView = inflater.inflate(R.layout.dialog_popup, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = dialogGravity;
            // ADJUST_RESIZE resizes the window when a keyboard appears, and STATE_HIDDEN keeps the
            // keyboard hidden when the dialog opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            dialog.addContentView(dialogView, params);
            WindowManager.LayoutParams localLayoutParams = dialog.getWindow().getAttributes();
            // Always bottom centre, whatever setGravity was given, since that value only goes into
            // the content params.
            localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            // Reports the changed attributes back to the dialog so the new gravity is applied to
            // its window.
            dialog.onWindowAttributesChanged(localLayoutParams);
            // Set before show(), so the window is added with the system alert type, which needs
            // the overlay permission.
            if (isSystemDialog) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }

            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }

            // The cancel control only dismisses and never calls the item listener.
            dialogView.findViewById(R.id.dialog_pupup_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            mListView = (ListView) dialogView.findViewById(R.id.dialog_popup_section);
            mListView.setAdapter(new PopupDialogSectionAdapter(context, mSections, mSectionIndex));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Log.d("tag", "onItem Click = " + position);
                    // The caller's listener gets the raw position in the list. Mapping it back to
                    // a section is up to the caller.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(adapterView, view, position, id);
                    }
                    // This is Builder.dismiss, which closes the latest dialog. It runs after the
                    // item listener, so the listener sees the dialog still open.
                    dismiss();
                }
            });

            // set the content message
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = contentGravity;

            dialog.setContentView(dialogView);
            return dialogView;
        }

        /**
         * Returns silently for a null context or a finishing Activity. Non-Activity contexts pass
         * and proceed to build.
         */
        public void show() {
            // TODO or this context is not a Activity's context ,check it. or
            // this context is ApplicationContext?
            if (context == null
                    || (context instanceof Activity && ((Activity) context).isFinishing()))
                return;
            // Each call builds a new list and dialog, so a changed selection index takes effect
            // only on the next show.
            getDialogView();
            dialog.show();
        }
    }
}
