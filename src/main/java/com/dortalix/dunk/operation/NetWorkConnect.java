/*
 * Captures the active network at construction; returnNet reports whether it was connected then,
 * false when there was none, so each new check needs a fresh instance.
 */
package com.dortalix.dunk.operation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkConnect {

	private ConnectivityManager cm = null;
	private NetworkInfo networkInfo = null;
	
	public NetWorkConnect(Context con) {
        cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = cm.getActiveNetworkInfo();
	}
	
	public boolean returnNet() {
		return this.networkInfo == null ? false : this.networkInfo.isConnected();
		
	}

}
