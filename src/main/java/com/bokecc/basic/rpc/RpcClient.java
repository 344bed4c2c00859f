package com.bokecc.basic.rpc;

import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.QueryStringBuilder;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Account;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 基础的http请求: GET <api url>?<公共参数>&<接口参数>, 上传, 以及第三方地址的请求.
 * 服务器地址可由系统属性 api.base.url 设置(如 http://127.0.0.1:8080/), 设置后不做 HTTP-DNS 解析.
 */
public class RpcClient {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	protected Context mContext;

	public RpcClient() {
	}

	public static String getConfiguredBaseUrl() {
		String base = System.getProperty(RpcConfig.baseUrlProperty);
		return TextUtils.isEmpty(base) ? null : base;
	}

	public static String getBaseUrl() {
		String base = getConfiguredBaseUrl();
		if (base != null) {
			return base;
		}
		if (!TextUtils.isEmpty(DeviceInfo.extraInfo)) {
			return DeviceInfo.extraInfo.replace("api.php?", "");
		}
		return RpcConfig.defaultBaseUrl;
	}

	public static Map<String, String> getCommonParamMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("diu", DeviceInfo.deviceId);
		map.put("version", DeviceInfo.appVersion);
		map.put("channel", DeviceInfo.channelName);
		Account account = AccountUtil.getAccount();
		if (account != null) {
			map.put("uid", account.id);
			map.put("token", account.token);
		}
		if (GlobalApplication.mLocationData != null) {
			map.put("_lon", String.valueOf(GlobalApplication.mLocationData.lon));
			map.put("_lat", String.valueOf(GlobalApplication.mLocationData.lat));
		}
		return map;
	}

	public static String getCommonQuery() {
		QueryStringBuilder builder = new QueryStringBuilder();
		for (Map.Entry<String, String> entry : getCommonParamMap().entrySet()) {
			builder.appendParam(entry.getKey(), entry.getValue());
		}
		return "&" + builder.getQuery();
	}

	public static boolean isSuccessCode(String response) {
		try {
			return !"0".equals(new JSONObject(response).optString("code"));
		} catch (Exception e) {
			return true;
		}
	}

	public static void parseServerError(String response, ApiException exception) {
		try {
			JSONObject json = new JSONObject(response);
			exception.setCode(json.optInt("code", -1));
			exception.setMsg(json.optString("msg"));
		} catch (Exception e) {
			exception.setMsg(response);
		}
	}

	public HttpURLConnection openHttpConnection(URL url) throws IOException {
		return (HttpURLConnection) url.openConnection();
	}

	private String getApiUrl() {
		if (getConfiguredBaseUrl() == null && !TextUtils.isEmpty(DeviceInfo.extraInfo)) {
			return DeviceInfo.extraInfo;
		}
		return DnsResolver.getInstance().getApiUrl();
	}

	private static QueryStringBuilder buildQuery(List<BasicNameValuePair> params, boolean common) {
		QueryStringBuilder builder = new QueryStringBuilder();
		if (common) {
			for (Map.Entry<String, String> entry : getCommonParamMap().entrySet()) {
				if (!containsName(params, entry.getKey())) {
					builder.appendParam(entry.getKey(), entry.getValue());
				}
			}
		}
		for (BasicNameValuePair pair : params) {
			builder.appendParam(pair.getName(), pair.getValue());
		}
		return builder;
	}

	private static boolean containsName(List<BasicNameValuePair> params, String name) {
		for (BasicNameValuePair pair : params) {
			if (name.equals(pair.getName())) {
				return true;
			}
		}
		return false;
	}

	public String requestGet(List<BasicNameValuePair> params) throws ApiException, RpcException, ConnectTimeoutException {
		return sendRequest(getApiUrl(), buildQuery(params, true), "GET", CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	public String requestAdView(List<BasicNameValuePair> params, String urlPrefix) throws ApiException, RpcException, ConnectTimeoutException {
		return sendRequest(urlPrefix, buildQuery(params, false), "GET", CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	public String requestWlk(List<BasicNameValuePair> params) throws ApiException, RpcException, ConnectTimeoutException {
		return "";
	}

	public String reportWlkUrl(List<BasicNameValuePair> params) throws ApiException, RpcException, ConnectTimeoutException {
		return "";
	}

	public String httpGet(String url, int flag) throws ConnectTimeoutException, RpcException {
		return execute(url, "GET", null, null, CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	public String postJson(String url, String json) throws ConnectTimeoutException, RpcException {
		return execute(url, "POST", "application/json; charset=utf-8", new StringEntityWriter(json), CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	public String sendRequest(String url, QueryStringBuilder query, String method, int connectTimeout, int readTimeout)
			throws ConnectTimeoutException, RpcException {
		String q = query == null ? "" : query.getQuery();
		if ("POST".equals(method)) {
			return execute(url, method, "application/x-www-form-urlencoded", new StringEntityWriter(q), connectTimeout, readTimeout);
		}
		String full = url;
		if (!TextUtils.isEmpty(q)) {
			full = url + (url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?") + q;
		}
		return execute(full, method, null, null, connectTimeout, readTimeout);
	}

	public String uploadMultipart(final ProgressMultipartEntity entity, List<BasicNameValuePair> params)
			throws ConnectTimeoutException, RpcException {
		String url = getApiUrl();
		String q = buildQuery(params, true).getQuery();
		url = url + (url.endsWith("?") ? "" : "&") + q;
		return execute(url, "POST", entity.getContentType().getValue(), new EntityWriter() {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				entity.writeTo(out);
			}
		}, CONNECT_TIMEOUT, READ_TIMEOUT * 4);
	}

	private interface EntityWriter {
		void writeTo(OutputStream out) throws IOException;
	}

	private static class StringEntityWriter implements EntityWriter {
		private final String mBody;

		StringEntityWriter(String body) {
			mBody = body == null ? "" : body;
		}

		@Override
		public void writeTo(OutputStream out) throws IOException {
			out.write(mBody.getBytes("UTF-8"));
		}
	}

	private String execute(String url, String method, String contentType, EntityWriter body, int connectTimeout, int readTimeout)
			throws ConnectTimeoutException, RpcException {
		HttpURLConnection conn = null;
		try {
			conn = openHttpConnection(new URL(url));
			conn.setRequestMethod(method);
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 400) {
				throw new RpcException(status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} catch (IOException e) {
			throw new RpcException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
