/*
 * Static request settings shared across the app: the backup hosts used for IP lookup, the default
 * and configurable base URL, schemes, media hosts and counters. The fields are public and
 * non-final, so any code may change them at runtime.
 */
package com.bokecc.basic.rpc;

/**
 *  APP的RPC接口基础配置.
 *
 */
public class RpcConfig {

	public static boolean debugEnabled = false;
	public static String[] backupHosts = new String[] {
			"http://203.0.113.10/api.appsite.example/a"
	};

	public static String baseUrlProperty = "api.base.url";
	public static String defaultBaseUrl = "https://aa.appsite.example:12308/";

	public static int retryCount = 0;
	public static int failCount = 0;
	public static String httpScheme = "http://";
	public static String httpsScheme = "https://";
	public static String imageHost = "https://aimg.appsite.example";
	public static String audioHost = "https://amp3.appsite.example";
	public static String wxChatTag = "wx_chat";
	public static String defaultValue = "0";
	public static boolean flag = false;


}
