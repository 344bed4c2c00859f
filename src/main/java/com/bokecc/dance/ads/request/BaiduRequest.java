/*
 * Builds a video ad request, posts it to an endpoint whose URL carries sspId, and returns the raw
 * response, or an empty string on a timeout or RPC failure. buildBody assembles a
 * BaiduVideoRequestModel with a random request id and app details. It adds a single video
 * impression keyed by impId and an empty user. The device section comes from DeviceInfo, the
 * network helpers, stored preferences and the shared location, and the whole model is serialised
 * to JSON.
 */
package com.bokecc.dance.ads.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.BaiduVideoRequestModel;

import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

public class BaiduRequest {
    private Context context;
    private String sspId;
    private String impId;

    /**
     * Kept as a field and starts null, so a failed parse on a later build leaves the value from an
     * earlier successful build.
     */
    private Integer carrier;

    public BaiduRequest(Context ctx, String sspId, String impId) {
        this.context = ctx;
        this.sspId = sspId;
        this.impId = impId;
    }

    public String fetchAd() {
        try {
            String url = "https://ad.v.baidu.com/ad/pandora?sspid=" + sspId;
            String result = RpcHelper.getInstance(GlobalApplication.getAppContext()).postJson(url, buildBody());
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
        // A null context yields an empty body, which fetchAd still posts.
        if (context == null) {
            return body;
        }
        BaiduVideoRequestModel request = new BaiduVideoRequestModel();
        // A fresh UUID on every call gives each request its own id.
        request.setId(UUID.randomUUID().toString());
        BaiduVideoRequestModel.AppBean app = new BaiduVideoRequestModel.AppBean();
        app.setName(context.getResources().getString(R.string.app_name));
        app.setVer(DeviceInfo.appVersion);
        app.setBundle(context.getPackageName());
        request.setApp(app);

        ArrayList<BaiduVideoRequestModel.ImpBean> impList = new ArrayList<>();
        BaiduVideoRequestModel.ImpBean imp = new BaiduVideoRequestModel.ImpBean();
        imp.setId(impId);
        BaiduVideoRequestModel.ImpBean.VideoBean video = new BaiduVideoRequestModel.ImpBean.VideoBean();
        // Defaults to 15 when the stored KEY_VIDEO_AD_SHOW_TIME is missing or not a number. The
        // same value sets both the minimum and the maximum duration, so a stored "30" asks for
        // exactly 30.
        int adShowTime = 15;
        try {
            adShowTime = Integer.valueOf(PreferenceUtils.getValue(GlobalApplication.getAppContext(),
                    "KEY_VIDEO_AD_SHOW_TIME"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        video.setMaxduration(adShowTime);
        video.setMinduration(adShowTime);
        video.setW(640);
        video.setH(360);
        ArrayList<String> videos = new ArrayList<>();
        videos.add("video/mp4");
        videos.add("video/x-ms-wmv");
        videos.add("video/x-flv");
        video.setMimes(videos);
        imp.setVideo(video);
        impList.add(imp);
        request.setImp(impList);
        // Marks the request as live rather than test.
        request.setTest(false);
        BaiduVideoRequestModel.UserBean user = new BaiduVideoRequestModel.UserBean();
        user.setId("");
        request.setUser(user);
        BaiduVideoRequestModel.DeviceBean device = new BaiduVideoRequestModel.DeviceBean();
        try {
            carrier = Integer.valueOf(DeviceInfo.getOperatorCodeCached(context));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        device.setCarrier(carrier);
        // Falls back to 0 when the connection type string is not numeric.
        int connectionType = 0;
        try {
            connectionType = Integer.valueOf(NetWorkHelper.getConnectionTypeString(context));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        device.setConnectiontype(connectionType);
        device.setDeviceType(4);
        device.setUa(DeviceInfo.getUserAgent());
        device.setH(AppUtils2.getScreenHeight(context));
        device.setW(AppUtils2.getScreenWidth(context));
        device.setDid(DeviceInfo.getImei(context));
        device.setMac(DeviceInfo.getMacAddressRaw(context));
        device.setModel(Build.MODEL);
        device.setMake(Build.MANUFACTURER);
        device.setIp(PreferenceUtils.getLoginIp(GlobalApplication.getAppContext()));
        // Geo is attached only once a location has been recorded; otherwise the request has no geo
        // section.
        if (GlobalApplication.mLocationData != null) {
            BaiduVideoRequestModel.DeviceBean.GeoBean geo = new BaiduVideoRequestModel.DeviceBean.GeoBean();
            geo.setLat(GlobalApplication.mLocationData.lat);
            geo.setLon(GlobalApplication.mLocationData.lon);
            device.setGeo(geo);
        }
        request.setDevice(device);
        body = request.toJson(request);
        return body;
    }
}
