/*
 * Shows a toast on the context given at construction: type "short" gives LENGTH_SHORT and any
 * other value gives LENGTH_LONG; a null type throws NullPointerException.
 */
package com.dortalix.dunk.operation;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {

	private Toast toast = null;
	private Context context = null;
	
	public ToastShow(Context con) {
        this.context = con;

	}
	
	public void setToastContent(String str, String type) {
        if (type.equals("short")) {
        	toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		}
        else {
        	toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		}
        toast.show();
	}
	
}
