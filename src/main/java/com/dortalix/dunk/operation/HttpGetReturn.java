/*
 * Performs one blocking HTTP GET as soon as it is constructed and keeps the outcome: the body
 * bytes and a flag that is true only for status 200. Callers check returnHttpConnected before
 * returnB, and Loading builds it on a worker thread.
 */
package com.dortalix.dunk.operation;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetReturn {

	private String url = null;
	private byte[] b;
	private boolean isHttpConnected = false;

	public HttpGetReturn(String str) {
		this.url = str;
		getData();
	}

	public void getData() {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(this.url);
			HttpResponse httpResponse = httpClient
					.execute(httpGet);
			// Any other status, or an IOException, leaves b null and the flag false.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				this.b = EntityUtils.toByteArray(httpResponse.getEntity());
				this.isHttpConnected = true;
			} else {
				this.isHttpConnected = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the connection, also when a reply other than 200 was left unread.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public boolean returnHttpConnected() {
		return this.isHttpConnected;
	}

	public byte[] returnB() {
		return this.b;
	}

	public void clear() {

	}

}
