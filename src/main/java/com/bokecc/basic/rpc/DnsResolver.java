/*
 * Singleton that picks the API endpoint. It returns the configured base URL when one is set.
 * Otherwise it queries each backup host over HTTP for a JSON list of IPs and builds the URL from
 * the first IP, falling back to a fixed default when no host gives a usable answer. The static
 * retrying flag carries state between fetchDnsModel and the loop in getApiUrl, and each
 * getInstance call sets it back to true. Each chosen URL is also written into DeviceInfo together
 * with the time it was picked.
 */
package com.bokecc.basic.rpc;

import android.util.Log;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.DNSModel;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述 域名解析功能工具类监
 * 本类是一个使用单例设计模式
 *
 */
public class DnsResolver extends RpcClient {

	private static DnsResolver instance;
	/**
	 * True means there is no usable answer yet. fetchDnsModel sets it to false only after a
	 * response parses, and that ends the loop in getApiUrl.
	 */
	private static boolean retrying = true;// 防止域名异常解析,默认true

	private DnsResolver() {
		if (mContext == null) {
			mContext = GlobalApplication.getAppContext();
		}
	}

	public static DnsResolver getInstance() {
		retrying = true;
		if (instance == null) {
			instance = new DnsResolver();
		}
		return instance;
	}

	private long startTime = 0;

	/**
	 * Does one GET with redirects disabled and five-second connect and read timeouts. It returns
	 * null on a status of 400 or above, on a parse failure or on any exception, setting retrying
	 * each time; the finally block disconnects the connection.
	 */
	private DNSModel fetchDnsModel(String url) {
		DNSModel dnsModel = null;
		HttpURLConnection conn = null;
		try {
			conn = openHttpConnection(new URL(url));
			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestProperty("Content-Type", "text/plain");
			conn.setRequestProperty("charset", "utf-8");
			conn.connect();

			if (conn.getResponseCode() >= 400) {// 响应错误
				retrying = true;
				return dnsModel;
			}
			InputStream is = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			String line;
			StringBuilder sb = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			String response = sb.toString();

			try {
				Gson gson = new Gson();
				dnsModel = gson.fromJson(response, DNSModel.class);
			} catch (Exception e) {
				e.printStackTrace();
				retrying = true;
				LogUtils.log("DNSUtils : ", "e  json :" + e.getLocalizedMessage());
				return dnsModel;
			}

			// 访问成功
			retrying = false;
			LogUtils.info("DNSUtils : ", "" + dnsModel.toString());
		} catch (IOException e) {
			retrying = true;
			e.printStackTrace();
			LogUtils.log("DNSUtils : ", "e  io :" + e.getLocalizedMessage());
		} catch (Exception e) {
			retrying = true;
			e.printStackTrace();
			LogUtils.log("DNSUtils : ", "e  1 :" + e.getLocalizedMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return dnsModel;
	}

	/**
	 *  选择可用的IP,组装请求地址.
	 */
	public String getApiUrl() {
		if (getConfiguredBaseUrl() != null) {
			return getConfiguredBaseUrl() + "api.php?";
		}
		startTime = System.currentTimeMillis();
		String baseUrlIp = "";

		DNSModel dnsModel = null;
		int i = 0;
		// Walks the hosts in order and stops when a fetch parses or when i reaches the host count.
		// With one host, a failed first fetch leaves i at 1, so the next pass breaks with retrying
		// still true.
		while (retrying) {
			Log.e("DNSUtils", "i : " + i);
			if (i == RpcConfig.backupHosts.length) {
				retrying = true;
				break;
			}
			String url = RpcConfig.backupHosts[i++];
			dnsModel = fetchDnsModel(url);
			if (dnsModel == null) {// null异常
				retrying = true;
				continue;
			}

			if (dnsModel.errno != 0) {// 服务异常
				retrying = true;
				Log.e("DNSUtils", "dnsModel.erromsg : " + dnsModel.erromsg);
				continue;
			}
		}

		// If retrying is still true, every host failed, so the default is used even when a last
		// model was parsed with a nonzero errno. A parsed model with no IPs also falls back.
		if (dnsModel == null || retrying || dnsModel.ips == null || dnsModel.ips.length == 0) {// 异常时返回默认地址
			Log.e("DNSUtils", "Base.URL_HOST : https://aa.appsite.example:12308/api.php? time : "
					+ (System.currentTimeMillis() - startTime));
			DeviceInfo.timestamp = System.currentTimeMillis();
			DeviceInfo.extraInfo = "https://aa.appsite.example:12308/api.php?";
			baseUrlIp = "https://aa.appsite.example:12308/api.php?";
			return baseUrlIp;
		}

		baseUrlIp = UrlUtils.buildUrl(dnsModel.ips[0] + ":12308/api.php?");

		LogUtils.log("DNSUtils", "baseUrlIp : " + baseUrlIp + " time : " + (System.currentTimeMillis() - startTime));
		DeviceInfo.timestamp = System.currentTimeMillis();
		DeviceInfo.extraInfo = baseUrlIp;

		return baseUrlIp;
	}

	/**
	 *  获取域名.
	 */
	public static String refreshApiUrl() {
		// Clears DeviceInfo and goes through getInstance, which resets retrying, so the lookup
		// runs again instead of reusing the last outcome, unless a base URL is configured.
		DeviceInfo.extraInfo = "";
		DeviceInfo.timestamp = 0;
		return getInstance().getApiUrl();
	}
}
