/*
 * Sends one blocking POST as soon as it is constructed and keeps the outcome. The constructor runs
 * getData, which builds the body with getEntity, executes it on a fresh client and stores the
 * response bytes only for status 200. Callers then read returnHttpConnected and returnB; neither
 * sends another request. params must be non-null, since getEntity iterates it.
 */
package com.dortalix.dunk.operation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpPostReturn {
	private String url = null;
	private List<NameValuePair> params = null;
	private byte[] b;
	private boolean isHttpConnected = false;

	public HttpPostReturn(String str, List<NameValuePair> params) {
		this.url = str;
		this.params = params;
		getData();
	}

	private void getData() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(this.url);
			httpPost.setEntity(getEntity());
			HttpResponse httpResponse = httpClient
					.execute(httpPost);
			// Any other status leaves b null and the flag false.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				this.b = EntityUtils.toByteArray(httpResponse.getEntity());
				this.isHttpConnected = true;
			} else {
				this.isHttpConnected = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * A UTF-8 form, or a multipart body once a value is the path of an existing file: that pair
	 * then goes as the file itself.
	 */
	private HttpEntity getEntity() throws IOException {
		MultipartEntityBuilder multipart = MultipartEntityBuilder.create();
		boolean hasFile = false;
		for (NameValuePair pair : this.params) {
			// A null value becomes the text "null". Only a value naming an existing regular file
			// is sent as a file.
			File file = new File(String.valueOf(pair.getValue()));
			if (file.isFile()) {
				multipart.addBinaryBody(pair.getName(), file);
				hasFile = true;
			} else {
				multipart.addTextBody(pair.getName(), String.valueOf(pair.getValue()),
						ContentType.create("text/plain", "UTF-8"));
			}
		}
		// Without a file, the builder's text parts are dropped and a plain URL-encoded UTF-8 form
		// is sent instead.
		return hasFile ? multipart.build() : new UrlEncodedFormEntity(this.params, "UTF-8");
	}

	public boolean returnHttpConnected() {
		return this.isHttpConnected;
	}

	public byte[] returnB() {
		return this.b;
	}
}
