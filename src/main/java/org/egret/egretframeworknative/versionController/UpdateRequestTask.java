/*
 * Sends postData once as a form-encoded POST to the address VersionController.b(url) returns,
 * unless skipRequest is set. getResponseCode() makes the request complete, but its value is
 * discarded and any failure is only printed.
 */
package org.egret.egretframeworknative.versionController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class UpdateRequestTask implements Runnable {

	final boolean skipRequest;
	final String url;
	final String postData;

	UpdateRequestTask(final boolean skipRequest, final String url, final String postData){
		this.skipRequest = skipRequest;
		this.url = url;
		this.postData = postData;
	}

	@Override
	public void run() {
		if(this.skipRequest)
			return;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection)new URL(VersionController.b(url)).openConnection();
			// Only the connect step is limited to 5000 ms; no read timeout is set.
			con.setConnectTimeout(5000);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setRequestProperty("Content-Length", String.valueOf(postData.length()));
			con.setDoOutput(true);
			final OutputStream os = con.getOutputStream();
			os.write(postData.getBytes());
			os.close();

			con.getResponseCode();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is released whether the request succeeded or failed.
			if (con != null)
				con.disconnect();
		}
	}

}
