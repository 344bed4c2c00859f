/*
 * Posts an ad request for one adId to a fixed endpoint and returns the raw response, or an empty
 * string on a timeout or RPC failure. buildBody fills an HTRequestModel device section with the
 * app version, device identifiers and their MD5 hashes, and network, OS, hardware, location,
 * carrier and screen details. Each value is read through the application context; the stored
 * context is only checked for null.
 */
package com.bokecc.dance.ads.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.Md5Util;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.HTRequestModel;

import org.apache.http.conn.ConnectTimeoutException;

public class HtRequest {
    private Context context;
    private String adId;

    public HtRequest(Context ctx, String adId) {
        this.context = ctx;
        this.adId = adId;
    }

    public String fetchAd() {
        try {
            String result = RpcHelper.getInstance(GlobalApplication.getAppContext()).postJson("https://api.22lianmeng.com/api/getAd", buildBody());
            Log.d("NEWHTTPAD","rg result  : " +  result);
            return result;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildBody() {
        String body = "";
        if (context == null) {
            // A null stored context yields an empty body, which fetchAd still posts, even though
            // none of the fields below use that context.
            return body;
        }
        HTRequestModel request = new HTRequestModel();
        request.setAdId(adId);
        HTRequestModel.DeviceInfoBean device = new HTRequestModel.DeviceInfoBean();
        device.setAppVersion(DeviceInfo.appVersion);
        device.setDeId(DeviceInfo.getAndroidIdCached(GlobalApplication.getAppContext()));
        // Each identifier is sent both raw and as its MD5 hash.
        device.setDeIdMd5(Md5Util.md5(DeviceInfo.getAndroidIdCached(GlobalApplication.getAppContext())));
        device.setDeImei(DeviceInfo.getImei(GlobalApplication.getAppContext()));
        device.setDeImeiMd5(Md5Util.md5(DeviceInfo.getImei(GlobalApplication.getAppContext())));
        device.setDeImsi(DeviceInfo.getSubscriberId(GlobalApplication.getAppContext()));
        device.setDeNetworkConnectionType(NetWorkHelper.getConnectionType(GlobalApplication.getAppContext()));
        // The carrier name is added only when the connection type code equals 3; for any other
        // type it stays unset.
        if (NetWorkHelper.getConnectionType(GlobalApplication.getAppContext()) == 3) {
            device.setDeNetworkConnectionTypeC(NetWorkHelper.getCarrierName(GlobalApplication.getAppContext()));
        }
        device.setDeIp(PreferenceUtils.getLoginIp(GlobalApplication.getAppContext()));
        device.setDeMac(DeviceInfo.getMacAddressRaw(GlobalApplication.getAppContext()));
        device.setDeOs("android");
        device.setDeVersion(Build.VERSION.RELEASE);
        device.setDeMake(Build.MANUFACTURER);
        device.setDeBrand(Build.BRAND);
        device.setDeModel(Build.MODEL);
        if (GlobalApplication.mLocationData != null) {
            device.setDeLongitude(String.valueOf(GlobalApplication.mLocationData.lon));
            device.setDeLatitude(String.valueOf(GlobalApplication.mLocationData.lat));
        }
        // The country fields are fixed strings, while the operator code is read from the device.
        device.setDeMcc("460");
        device.setDeIso("cn");
        device.setDeMnc(DeviceInfo.getOperatorCode(GlobalApplication.getAppContext()));
        device.setDeCn(DeviceInfo.getChinaCarrierName(GlobalApplication.getAppContext()));
        // Height comes first, so a screen 1080 wide and 1920 tall gives "1920x1080"; width and
        // height are also sent separately as strings.
        device.setDeScreenResolution(AppUtils2.getScreenHeight(GlobalApplication.getAppContext()) + "x" + AppUtils2.getScreenWidth(GlobalApplication.getAppContext()));
        device.setDeWidth(AppUtils2.getScreenWidth(GlobalApplication.getAppContext()) + "");
        device.setDeHeight(AppUtils2.getScreenHeight(GlobalApplication.getAppContext()) + "");
        // Tablets report type 3 and all other devices type 1.
        device.setDeType(AppUtils2.isTablet(GlobalApplication.getAppContext()) ? 3 : 1);
        request.setDeviceInfo(device);
        body = request.toJson(request);
        return body;
    }
}
