/*
 * Wraps one ProgressDialog for a context. setProgressDialogContent sets the text, stops outside
 * touches from cancelling it and shows it. setProgressDialogDismiss closes it only while it is
 * showing, so a second call does nothing.
 */
package com.dortalix.dunk.operation;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogShow {
	
	private ProgressDialog progressDialog = null;
	
	public ProgressDialogShow(Context con) {
		this.progressDialog = new ProgressDialog(con);
	}
	
	public void setProgressDialogContent(String str) {
		this.progressDialog.setMessage(str);
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.show();
	}
	
	public void setProgressDialogDismiss() {
		if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
}
