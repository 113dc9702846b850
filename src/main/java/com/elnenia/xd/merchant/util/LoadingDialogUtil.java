/*
 * Keeps at most one loading dialog at a time in a static field: each show closes any dialog still
 * open before creating a new one, and dismiss closes it and clears the field.
 */
package com.elnenia.xd.merchant.util;

import android.content.Context;

import com.elnenia.xd.merchant.R;
import com.elnenia.xd.merchant.ui.dialog.LoadingDialog;

public class LoadingDialogUtil {
	
	private static LoadingDialog mLoadingDialog;
	
	public static void showLoadingDialog(Context context) {
		showLoadingDialog(context, context.getString(R.string.loading_dialog_default_text));
	}
	
	public static void showLoadingDialog(Context context, String msg) {
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
		mLoadingDialog = new LoadingDialog(context);
        mLoadingDialog.setTitle(msg);
        // Not cancelable, so the back key cannot close it. Callers must close it with
        // dismissLoadingDialog.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
	}
	
	public static void dismissLoadingDialog() {
		// Does nothing when no dialog is open, so it can be called more than once.
		if(mLoadingDialog != null){
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}

}
