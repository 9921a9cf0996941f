/*
 * Makes sure the local plugin jar is current, then opens PaymentActivity, doing the work on a
 * background thread. It compares the MD5 of the current jar with a reference MD5 taken from the
 * bundled asset or from the update server. When they differ, it moves the Payment's paths to a
 * fresh session directory, then fills the new jar from the assets or the download URL. The outcome
 * is left in updateResult for UpdateResultToast, which is posted through the handler. start must
 * be called to show the progress dialog and launch run, which makes a single pass.
 */
package com.solmero.app.payment.conn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import com.solmero.app.payment.api.Payment;
import com.solmero.app.payment.config.PaymentConfig;
import com.solmero.app.payment.maker.PaymentActivity;
import com.solmero.app.payment.util.PaymentPrefs;
import com.solmero.app.payment.util.PaymentUtilsEx;
import com.solmero.app.payment.widget.ProgressDialog;
import com.solmero.app.payment.widget.ProgressScreenPre;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDexUpdata implements Runnable {

	Context context = null;
	/**
	 * clientMd5 is null when no local jar exists yet. serverMd5 is the reference hash, and
	 * downloadUrl is filled from the server reply. versionCode is always sent as "0".
	 */
	private String clientMd5 = null, serverMd5 = null, downloadUrl = "", versionCode = "0";
	/**
	 * Static, so every instance shares one dialog; dismissProgress can close it without an
	 * instance.
	 */
	private static ProgressDialog progressDialog;
	private boolean running = false;
	/**
	 * -1 until run finishes. After that, 0 means the refresh failed, 1 means the jar was
	 * refreshed, and 2 means no update was needed.
	 */
	public byte updateResult = -1;
	private Payment payment = null;
	private Handler handler = new UpdateHandler(this);
	private int loadPluginIndex;
	private String channelId;

	public PaymentDexUpdata(Context context, Payment payment) {
		this.context = context;
		this.payment = payment;
		// Hashes the jar at the Payment's current path, before checkUpdate might repoint it.
		this.clientMd5 = computeFileMd5(payment.dexInputFile);
	}

	/**
	 * Returns null for a null or non-regular file, or on any read error. The result is always 32
	 * lowercase hex digits.
	 */
	private String computeFileMd5(File file) {
		String ret = null;
		if (file == null)
			return ret;
		if (!file.isFile())
			return ret;
		MessageDigest digest;
		FileInputStream in;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		// The signum of 1 keeps the value positive, and %032x pads leading zeros. A digest
		// starting with byte 0x0a renders as "0a..." rather than dropping the zero.
		return String.format("%032x", bigInt);
	}

	/**
	 * Same hashing as computeFileMd5, and it also closes the stream it was given once reading
	 * ends.
	 */
	private String computeStreamMd5(InputStream in) {
		String ret = null;
		if (in == null)
			return ret;
		MessageDigest digest;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	private HttpClient createHttpClient(int connTimeout, int socketTimeout) {
		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, connTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		return client;
	}

	public static void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private List buildPostParams() {
		List pairs = new ArrayList();

		pairs.add(new BasicNameValuePair("channelCode", channelId));
		pairs.add(new BasicNameValuePair("versionCode", String.valueOf(versionCode)));

		PaymentUtilsEx.log("pairs:" + pairs.toString());

		return pairs;
	}

	/**
	 * Only a "ret" of "0001" counts as success. The filePath and md5Str of the first sdkVersions
	 * entry become downloadUrl and serverMd5. Empty text or bad JSON returns false and leaves both
	 * unchanged.
	 */
	private boolean parseUpdateResponse(String jsonStr) {
		try {
			if (jsonStr.length() > 0) {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if (jsonObject.optString("ret").equals("0001")) {
					JSONArray sdkVersions = jsonObject.optJSONArray("sdkVersions");
					JSONObject sdkObject = sdkVersions.getJSONObject(0);
					downloadUrl = sdkObject.optString("filePath");
					serverMd5 = sdkObject.optString("md5Str");
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Copies the bundled jar to the current dexInputFile with no hash check. closeStreams in
	 * finally closes the streams again, which has no further effect.
	 */
	private boolean copyDexFromAssets() {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getAssets().open("PaymentRealDex.jar");
			if (is != null) {
				os = new BufferedOutputStream(new FileOutputStream(payment.dexInputFile));
				int count;
				byte[] buffer = new byte[1024 * 80];
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
				os.flush();
				if (os != null)
					os.close();
				if (is != null)
					is.close();
				PaymentUtilsEx.log("downloadDexFromAssets");
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStreams(is, os);
		}
		return false;
	}

	/**
	 * An empty downloadUrl makes the URL constructor throw MalformedURLException, an IOException,
	 * so the method returns false.
	 */
	private boolean downloadDex() {
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(downloadUrl);
			URLConnection conn = url.openConnection();
			conn.setReadTimeout(60 * 1000);
			conn.setConnectTimeout(60 * 1000);
			conn.connect();
			is = conn.getInputStream();
			if (is != null) {
				os = new BufferedOutputStream(new FileOutputStream(payment.dexInputFile));
				int count;
				byte[] buffer = new byte[1024 * 80];
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
				}
				os.flush();
				if (os != null)
					os.close();
				if (is != null)
					is.close();
				PaymentUtilsEx.log("downloadDexFromUrl");
				// 下载的插件须与服务器给出的MD5一致，否则不保留
				if (serverMd5 == null || !serverMd5.equals(computeFileMd5(payment.dexInputFile))) {
					payment.dexInputFile.delete();
					return false;
				}
				return true;
			} else {
				return false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeStreams(is, os);
		}
	}

	private void closeStreams(InputStream is, OutputStream os) {
		try {
			if (is != null)
				is.close();
			if (os != null)
				os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With loadPluginIndex 1, the bundled asset's hash is the reference, and the server is asked
	 * only if the asset can't be read. Otherwise the server is always asked.
	 */
	private boolean checkUpdate() {
		if (loadPluginIndex == 1) {
			try {
				InputStream is = context.getAssets().open("PaymentRealDex.jar");
				serverMd5 = computeStreamMd5(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (serverMd5 == null) {
				String updateJson = postMessage(PaymentConfig.getUpdateUrl(), buildPostParams());
				if (updateJson != null && updateJson.trim().length() > 0) {
					PaymentUtilsEx.log("paymentUpdateString(" + updateJson.length() + "):" + updateJson);
					parseUpdateResponse(updateJson);
				}
			}
		} else {
			String updateJson = postMessage(PaymentConfig.getUpdateUrl(), buildPostParams());
			if (updateJson != null && updateJson.trim().length() > 0) {
				PaymentUtilsEx.log("paymentUpdateString(" + updateJson.length() + "):" + updateJson);
				parseUpdateResponse(updateJson);
			}
		}
		PaymentUtilsEx.log("clientJarMD5:" + clientMd5 + "\nserverJarMD5:" + serverMd5);
		// An update is needed when there is no local jar, or when both hashes are known and
		// differ. An unknown reference with an existing jar means no update.
		if (clientMd5 == null || (serverMd5 != null && !clientMd5.equals(serverMd5))) {// 更新
			PaymentPrefs sp = new PaymentPrefs(context);
			long sessionId = sp.getLong("time", 0);
			File inDir = context.getDir("index" + String.valueOf(sessionId), Context.MODE_PRIVATE);
			File outDir = context.getDir("outdex" + String.valueOf(sessionId), Context.MODE_PRIVATE);

			// The old session directories are emptied before new ones are created, so only one
			// plugin copy stays on disk.
			PaymentUtilsEx.clearDir(inDir);
			PaymentUtilsEx.clearDir(outDir);

			// The current time becomes the new session id. It is persisted so later Payment
			// instances pick up the new paths.
			sessionId = System.currentTimeMillis();
			payment.dexInputFile = new File(context.getDir("index" + String.valueOf(sessionId), Context.MODE_PRIVATE), "PaymentRealDex.jar");
			payment.dexOutputFile = context.getDir("outdex" + String.valueOf(sessionId), Context.MODE_PRIVATE);
			sp.putLong("time", sessionId);

			return true;
		}
		return false;
	}

	/**
	 * Returns the body only for HTTP 200. Any other status or any exception gives null, with
	 * 60-second connect and read timeouts. abort releases the connection either way.
	 */
	public String postMessage(String path, List list) {
		HttpPost httppost = new HttpPost(path);
		HttpClient client = null;
		HttpResponse response = null;
		String responseBody = null;
		httppost.addHeader("Accept", "application/json");
		try {
			httppost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			client = createHttpClient(1000 * 60, 1000 * 60);
			response = client.execute(httppost);
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine.getStatusCode() == 200) {
					responseBody = EntityUtils.toString(response.getEntity());
				}
			}
		} catch (Exception e) {
			PaymentUtilsEx.log("sendMessagePOST:Exception");
			responseBody = null;
		}
		if (httppost != null) {
			httppost.abort();
		}
		return responseBody;
	}

	public void setLoadPluginIndex(int loadPluginIndex) {
		this.loadPluginIndex = loadPluginIndex;
	}

	/**
	 * Creates the static dialog once and reuses it afterwards. It is non-cancelable and filled by
	 * a ProgressScreenPre, so the user must wait for the result.
	 */
	public void showProgress(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			int width = LinearLayout.LayoutParams.FILL_PARENT;
			int height = LinearLayout.LayoutParams.FILL_PARENT;
			ProgressScreenPre screenPre = new ProgressScreenPre(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			progressDialog.addContentView(screenPre, layoutParams);
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * The dialog is shown on the calling thread before the worker starts, so the work begins
	 * behind it.
	 */
	public void start(boolean run) {
		showProgress(context);
		running = true;
		new Thread(this).start();
	}

	@Override
	public void run() {
		// running is cleared at the end of the body, so this loop makes exactly one pass.
		while (running) {
			if (checkUpdate()) {// 更新
				// Index 1 prefers the bundled asset and falls back to downloading. Other values
				// try the download first and fall back to the asset.
				if (loadPluginIndex == 1) {
					if (!copyDexFromAssets()) {
						if (!downloadDex()) {
							updateResult = 0;
						} else {
							updateResult = 1;
						}
					} else {
						updateResult = 1;
					}
				} else {
					if (!downloadDex()) {
						if (!copyDexFromAssets()) {
							updateResult = 0;
						} else {
							updateResult = 1;
						}
					} else {
						updateResult = 1;
					}
				}
			} else {// 不更新
				updateResult = 2;
			}
			switch (updateResult) {
			// On failure, only the dialog is closed; the failure toast comes from
			// UpdateResultToast.
			case 0:
				dismissProgress();
				break;
			case 1:
			case 2:
				Intent intent = new Intent(context, PaymentActivity.class);
				Bundle bundle = new Bundle();
				// The Payment goes along as a Serializable extra, carrying the dex file paths
				// chosen by checkUpdate.
				bundle.putSerializable("payment", payment);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			}
			running = false;
			// Posted after updateResult is final, so the toast reads the outcome of this pass.
			handler.post(new UpdateResultToast(this));
		}
	}
}
