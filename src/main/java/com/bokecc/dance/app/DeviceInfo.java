/*
 * Gathers device, SIM, network and identity details and keeps each one in a public static field,
 * so later calls skip the system lookup. Most getters follow one pattern. They return the cached
 * field if it is non-empty. Otherwise they query TelephonyManager, ConnectivityManager,
 * WifiManager, Settings.Secure or the default SharedPreferences, put "UNKNOWN" in place of a
 * missing value, and store the result. Because "UNKNOWN" is itself non-empty, several getters keep
 * that fallback for the rest of the process, while getImei retries while it holds "UNKNOWN".
 * deviceId and guid are saved in preferences so they stay stable across restarts. The user agent
 * comes from preferences or a WebView and is shared between getUserAgent and loadUserAgent.
 */
package com.bokecc.dance.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceInfo {
    /**
     * Evaluated once at class load, so it uses whatever external storage root the system reports
     * then, with "/bokecc/" appended.
     */
    public static final String storageDir = Environment
            .getExternalStorageDirectory()
            + "/bokecc/";
    public static String appName = "squaredance";
    public static String channelName = "";
    public static String extraValue = "";

    /**
     * 手机设备ID
     */
    public static String deviceId = "UNKNOWN";

    public static String appVersion = "0.0.0";

    // 手机设备(Android)
    public static String deviceModel = Build.MODEL;

    public static boolean initialized = false;

    public static long timestamp = 0;

    public static String extraInfo = "";

    public static boolean networkChecked;
    /**
     * Only a true result is remembered. Once PreferenceUtils.isHasLivePermission returns true, the
     * flag stays true and the preference is never read again, while a false result is checked
     * again on every call.
     */
    public static boolean isNetworkReady() {
        if (!networkChecked)
            networkChecked = PreferenceUtils.isHasLivePermission(GlobalApplication.getAppContext());
        return networkChecked;
    }
    public static int netType;
    public static boolean optionFlag;
    public static boolean stateFlag;
    public static boolean modeFlag;
    /**
     * Reads the raw ANDROID_ID from Settings.Secure and returns its AppUtils.md5 form. The method
     * is synchronized on the DeviceInfo class, so concurrent callers run it one at a time.
     */
    public static synchronized String getAndroidId(Context context){
        ContentResolver cr = context.getContentResolver();
        return  AppUtils.md5(Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID));
    }
    /**
     * Resolves deviceId in order: first the "DeviceID" preference, then the hashed ANDROID_ID from
     * getAndroidId. The hashed value is saved, so later launches reuse it even if ANDROID_ID
     * changes. Only when both are null does the static field become "UNKNOWN". Call this before
     * reading DeviceInfo.deviceId, which otherwise keeps its initial "UNKNOWN".
     */
    public static void initDeviceId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String deviceId = sharedPref.getString("DeviceID", null);
        if (deviceId == null) {
            deviceId = getAndroidId(context);
            if (deviceId != null) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("DeviceID", deviceId);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after this call already sees the new ID.
                editor.apply();
            }
        }
        // This assigns the static field; the local deviceId above shadows it inside the method.
        if (deviceId != null) {
            DeviceInfo.deviceId = deviceId;
        } else {
            DeviceInfo.deviceId = "UNKNOWN";
        }
    }

    public static String imei = null;

    /**
     * Returns the cached imei unless it is empty or "UNKNOWN". A device that first answered
     * "UNKNOWN", for example before READ_PHONE_STATE was granted, is therefore asked again on the
     * next call.
     */
    public static String getImei(Context context) {
        if (DeviceInfo.imei != null && !TextUtils.isEmpty(DeviceInfo.imei) && !"UNKNOWN".equals(DeviceInfo.imei)) {
            return DeviceInfo.imei;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // checkSelfPermission returns 0 (PERMISSION_GRANTED) only when the permission is
            // granted. Any other value caches "UNKNOWN" and returns without touching
            // TelephonyManager.
            if ( ActivityCompat.checkSelfPermission(context,android.Manifest.permission.READ_PHONE_STATE)!=0 ) {
                DeviceInfo.imei = "UNKNOWN";
                return DeviceInfo.imei;
            }
            // When the telephony ID is null, the raw, unhashed ANDROID_ID is used instead, which
            // differs from the md5 form that initDeviceId stores.
            if(tm.getDeviceId() != null){
                DeviceInfo.imei = tm.getDeviceId();
            }else {
                DeviceInfo.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(DeviceInfo.imei)) {
                DeviceInfo.imei = "UNKNOWN";
            }
            return DeviceInfo.imei;
        }
    }

    public static String androidId = null;

    /**
     * Caches the raw ANDROID_ID. Unlike getImei, a stored "UNKNOWN" is non-empty and is therefore
     * kept for the rest of the process.
     */
    public static String getAndroidIdCached(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.androidId)) {
            return DeviceInfo.androidId;
        } else {
            DeviceInfo.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(DeviceInfo.androidId)) {
                DeviceInfo.androidId = "UNKNOWN";
            }
            return DeviceInfo.androidId;
        }
    }

    public static String subscriberId = null;

    /**
     * Without READ_PHONE_STATE it returns an empty string and caches nothing, so the permission is
     * checked again next time. With the permission the subscriber ID is cached, but a null or
     * empty answer is retried on the next call and may be returned as null.
     */
    public static String getSubscriberId(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.subscriberId)) {
            return DeviceInfo.subscriberId;
        } else {
            if ( ActivityCompat.checkSelfPermission(context,android.Manifest.permission.READ_PHONE_STATE)!=0 )
                return "";
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            DeviceInfo.subscriberId = telephonyManager.getSubscriberId();
            return DeviceInfo.subscriberId;
        }
    }

    /**
     * 生成新ID
     */
    public static String generateRandomId() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // UUID.toString gives 36 characters with hyphens at indices 8, 13, 18 and 23, and the five
        // substrings skip exactly those. So "123e4567-e89b-12d3-a456-426614174000" becomes the 32
        // hex characters "123e4567e89b12d3a456426614174000".
        String deviceId = uuidStr.substring(0, 8) + uuidStr.substring(9, 13) + uuidStr.substring(14, 18) + uuidStr.substring(19, 23) + uuidStr.substring(24);
        return deviceId;
    }


    /**
     * 获取SIM卡运营商编号
     * @return 1:移动运营商，2:联通运营商，3:电信运营商，0:其他
     */
    private static String getSimOperatorCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // Maps the SIM operator string to a one-character code; a null operator and any code not
        // listed below both give "0".
        String operatorCode = "0";
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    //中国移动
                    operatorCode = "1";
                    break;
                case "46001":
                    //中国联通
                    operatorCode = "2";
                    break;
                case "46003":
                    //中国电信
                    operatorCode = "3";
                    break;
                default:
                    operatorCode = "0";
                    break;
            }
        }
        if (TextUtils.isEmpty(operatorCode))
            operatorCode = "0";

        return operatorCode;
    }

    private static String cachedSimOperator;

    /**
     * Caches the raw SIM operator string. When it is missing, getRawSimOperator answers "UNKNOWN",
     * which is non-empty and so is kept until the process ends.
     */
    public static String getSimOperator(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.cachedSimOperator)) {
            return DeviceInfo.cachedSimOperator;
        } else {
            DeviceInfo.cachedSimOperator = getRawSimOperator(context);
            return DeviceInfo.cachedSimOperator;
        }
    }
    private static String getRawSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        if (TextUtils.isEmpty(simOperator))
            return "UNKNOWN";
        else
            return simOperator;
    }

    private static String cachedCarrier;
    /**
     * 获取手机运营商名称
     * @return 运营商名称
     */
    private static String getCarrierName(Context context) {
        // Maps the SIM operator string to a short carrier label, with "UNKNOWN" for null or
        // unlisted operators; getNetworkCarrier uses it as its fallback.
        String providersName = "UNKNOWN";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    //中国移动
                    providersName = "移动";
                    break;
                case "46001":
                    //中国联通
                    providersName = "联通";
                    break;
                case "46003":
                    //中国电信
                    providersName = "电信";
                    break;
                default:
                    providersName = "UNKNOWN";
                    break;
            }
        }
        if (TextUtils.isEmpty(providersName))
            providersName = "UNKNOWN";

        return providersName;
    }

    /**
     * 获取运营商名称
     * @return 运营商名称
     */
    public static String getNetworkCarrier(Context context) {
        // The first result, "UNKNOWN" included, is cached, so a later change of network or SIM
        // does not change what this returns.
        if (!TextUtils.isEmpty(DeviceInfo.cachedCarrier)) {
            return DeviceInfo.cachedCarrier;
        }
        String carrierName = "UNKNOWN";
        String activeType = getActiveNetworkType(context);
        List<String> networkTypes = getAllNetworkNames(context);
        // With no active network, or on Wi-Fi, the carrier is guessed from the names of the other
        // networks. On a mobile connection the active network's extra info is matched directly.
        if (activeType == null || activeType.equals("WIFI")) {
            // More than one entry means a name other than "WIFI" is present. For ["WIFI",
            // "cmnet"], remove leaves ["cmnet"] and the first entry maps to the mobile label. If
            // "WIFI" is absent, remove does nothing and the first entry is used as is.
            // getAllNetworkNames drops nulls, so the switch never sees null.
            if (networkTypes.size() > 1) {
                networkTypes.remove("WIFI");
                String networkType = networkTypes.get(0);
                switch (networkType) {
                    case "cmnet":
                    case "cmwap":
                        carrierName = "移动";
                        break;
                    case "uninet":
                    case "uniwap":
                    case "3gnet":
                    case "3gwap":
                        carrierName = "联通";
                        break;
                    case "ctnet":
                    case "ctwap":
                        carrierName = "电信";
                        break;
                    default:
                        carrierName = "UNKNOWN";
                        break;
                }
            } else {
                // With one entry or none, no mobile network name is available, so the SIM operator
                // decides.
                carrierName = getCarrierName(context);
            }
        } else {
            // activeType is non-null here. Matching is exact and case-sensitive, and because there
            // is no default, an unlisted name leaves carrierName at "UNKNOWN".
            switch (activeType) {
                case "cmnet":
                case "cmwap":
                    carrierName = "移动";
                    break;
                case "3gnet":
                case "3gwap":
                case "uninet":
                case "uniwap":
                    carrierName = "联通";
                    break;
                case "ctnet":
                case "ctwap":
                    carrierName = "电信";
                    break;
            }
        }
        DeviceInfo.cachedCarrier = carrierName;
        return DeviceInfo.cachedCarrier;
    }

    /**
     * 获取运营商名称+运营商编号
     * @return 运营商名称+运营商编号
     */
    public static String getOperatorNameWithCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // Returns the carrier label with the operator code appended, so the 46001 case yields its
        // label followed by "46001". Null or unlisted operators give "UNKNOWN".
        String providersName = "UNKNOWN";
        if (operator != null) {
            switch (operator) {
                case "46000":
                    //中国移动
                    providersName = "移动46000";
                    break;
                case "46002":
                    //中国移动
                    providersName = "移动46002";
                    break;
                case "46007":
                    //中国移动
                    providersName = "移动46007";
                    break;
                case "46001":
                    //中国联通
                    providersName = "联通46001";
                    break;
                case "46003":
                    //中国电信
                    providersName = "电信46003";
                    break;
                case "46004":
                    providersName = "wifi46004";
                    break;
                default:
                    providersName = "UNKNOWN";
                    break;
            }
        }
        if (TextUtils.isEmpty(providersName)) {
            providersName = "wifi46004";
        }

        return providersName;
    }

    /**
     * 获取运营商代码
     * @return 运营商代码
     */
    public static String getOperatorCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // Listed operators map to the last two digits of their code, except "46004", which maps to
        // "wifi46004". A null operator yields "UNKNOWN", while a non-null unlisted one, including
        // an empty string, falls to the default "00".
        String providersCode = "UNKNOWN";
        if (operator != null) {
            switch (operator) {
                case "46000":
                    //中国移动
                    providersCode = "00";
                    break;
                case "46002":
                    //中国移动
                    providersCode = "02";
                    break;
                case "46007":
                    //中国移动
                    providersCode = "07";
                    break;
                case "46020":
                    providersCode = "20";
                    break;
                case "46001":
                    //中国联通
                    providersCode = "01";
                    break;
                case "46006":
                    providersCode = "06";
                    break;
                case "46003":
                    //中国电信
                    providersCode = "03";
                    break;
                case "46005":
                    providersCode = "05";
                    break;
                case "46004":
                    providersCode = "wifi46004";
                    break;
                case "46013":
                    providersCode = "13";
                    break;
                case "46014":
                    providersCode = "14";
                    break;
                default:
                    providersCode = "00";
                    break;
            }
        }
        if (TextUtils.isEmpty(providersCode)) {
            providersCode = "00";
        }

        return providersCode;
    }

    private static String cachedOperatorCode;

    /**
     * Caches the one-character result of getSimOperatorCode ("0" to "3"), not the two-digit form
     * of getOperatorCode. Since that result is never empty, the first value is kept for the
     * process.
     */
    public static String getOperatorCodeCached(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.cachedOperatorCode)) {
            return DeviceInfo.cachedOperatorCode;
        } else {
            DeviceInfo.cachedOperatorCode = getSimOperatorCode(context);
            return DeviceInfo.cachedOperatorCode;
        }
    }

    /**
     * 获取运营商名称
     * @return 运营商名称
     */
    public static String getChinaCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        // Null and unlisted operators get the same label as the 46000 group rather than "UNKNOWN",
        // so this never reports an unknown carrier.
        String providersName = "中国移动";
        if (operator != null) {
            switch (operator) {
                case "46000":
                case "46002":
                case "46007":
                    //中国移动
                    providersName = "中国移动";
                    break;
                case "46001":
                    //中国联通
                    providersName = "中国联通";
                    break;
                case "46003":
                    //中国电信
                    providersName = "中国电信";
                    break;
                default:
                    providersName = "中国移动";
                    break;
            }
        }
        if (TextUtils.isEmpty(providersName))
            providersName = "0";

        return providersName;
    }

    /**
     * 获取全部的联网方式
     * @return 联网方式
     */
    public static List<String> getAllNetworkNames(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        // Wi-Fi entries are recorded by their type name "WIFI" and others by getExtraInfo. Null
        // names are skipped and duplicates dropped, so the list keeps first-seen order with each
        // name once. A null array gives an empty list.
        List<String> types = new ArrayList<>();
        if (null != networkInfos) {
            for (NetworkInfo networkInfo : networkInfos) {
                String typeString;
                if (networkInfo.getTypeName().equals("WIFI")) {
                    typeString = networkInfo.getTypeName();
                } else {
                    typeString = networkInfo.getExtraInfo();
                }
                if (typeString != null && !types.contains(typeString)) {
                    types.add(typeString);
                }
            }
        }
        return types;
    }

    /**
     * 获取当前正在使用的联网方式
     * @return 当前联网方式
     */
    public static String getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns null when there is no active network or it is not available, and "WIFI" on
        // Wi-Fi. Otherwise it returns the network's extra info, which may itself be null.
        String extraInfo = null;
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getTypeName().equals("WIFI")) {
                extraInfo = networkInfo.getTypeName();
            } else {
                extraInfo = networkInfo.getExtraInfo();
            }
        }
        return extraInfo;
    }

    public static String macAddress = null;

    /**
     * Strips colons before caching, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff". An empty
     * lookup caches "UNKNOWN" for the process.
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.macAddress)) {
            return DeviceInfo.macAddress;
        } else {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DeviceInfo.macAddress = wifi.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(DeviceInfo.macAddress))
                DeviceInfo.macAddress = "UNKNOWN";
            else
                DeviceInfo.macAddress = DeviceInfo.macAddress.replace(":", "");
            return DeviceInfo.macAddress;
        }
    }

    public static String macAddressRaw = null;
    /**
     * Same lookup as getMacAddress but keeps the colons, with its own cache.
     */
    public static String getMacAddressRaw(Context context) {
        // Filled independently of macAddress, so calling one getter does not fill the other's
        // cache, and an empty lookup likewise caches "UNKNOWN".
        if (!TextUtils.isEmpty(DeviceInfo.macAddressRaw)) {
            return DeviceInfo.macAddressRaw;
        } else {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            DeviceInfo.macAddressRaw = wifi.getConnectionInfo().getMacAddress();
            if (TextUtils.isEmpty(DeviceInfo.macAddressRaw))
                DeviceInfo.macAddressRaw = "UNKNOWN";
            return DeviceInfo.macAddressRaw;
        }
    }

    public static String guid = null;

    /**
     * Checks the in-memory guid first, then the "guid" preference, and otherwise generates and
     * saves a new one. The value therefore stays the same across restarts until the app's
     * preferences are cleared, and it needs no hardware identifier or permission.
     */
    public static String getGuid(Context context){
        if (!TextUtils.isEmpty(DeviceInfo.guid)) {
            return DeviceInfo.guid;
        }else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String guid = sharedPref.getString("guid", null);
            if(TextUtils.isEmpty(guid)){
                guid = generateGuid();
                if (!TextUtils.isEmpty(guid)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putString("guid", guid);
                    editor.apply();
                }
            }
            if (guid != null) {
                DeviceInfo.guid = guid;
            } else {
                DeviceInfo.guid = "UNKNOWN";
            }
            return DeviceInfo.guid;
        }
    }

    /**
     * 生成新guid
     */
    public static String generateGuid() {
        UUID uuid = UUID.randomUUID();
        String uuidStr = uuid.toString();
        // Same 32-character, hyphen-free layout as generateRandomId, taken from a fresh random
        // UUID.
        String deviceId = uuidStr.substring(0, 8) + uuidStr.substring(9, 13) + uuidStr.substring(14, 18) + uuidStr.substring(19, 23) + uuidStr.substring(24);
        return deviceId;
    }

    private static String userAgent = "";

    /**
     * Loads lazily from preferences through the global application context. An empty result is not
     * remembered, so the preference is read again on each call until a value has been stored.
     */
    public static String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = PreferenceUtils.getUserAgent(GlobalApplication.getAppContext());
        }
        return userAgent;
    }

    /**
     * Returns userAgent as it is at call time. When it is empty the lookup is only posted, so this
     * call returns the old value and the field is filled later, when the Runnable runs.
     */
    public static String loadUserAgent(final Context context) {
        if (!TextUtils.isEmpty(DeviceInfo.userAgent)) {
        } else {
            try {
                // new Handler() binds to the calling thread's Looper and throws on a thread
                // without one. The catch below then only prints the stack trace, and userAgent
                // stays unchanged.
                Handler mHandler = new Handler();
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(PreferenceUtils.getUserAgent(context))) {
                            // The WebView is created inside the posted Runnable, so it runs on the
                            // Handler's thread. Its default settings supply the user-agent string,
                            // which is saved so later launches skip creating a WebView.
                            WebView webview = new WebView(context);
                            webview.layout(0, 0, 0, 0);
                            userAgent = webview.getSettings().getUserAgentString();
                            PreferenceUtils.setUserAgent(context, userAgent);
                        } else {
                            userAgent = PreferenceUtils.getUserAgent(context);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return userAgent;
    }
}
