/*
 * Builds a JSON ad request for a single ad slot, posts it to a fixed ad union URL, and returns the
 * raw response text. requestAd calls buildRequestJson, which fills a TouTiaoRequestModel with an
 * API version, user agent, optional IP, and app info taken from appId and the package. It also
 * adds device details from DeviceInfo, Build and ScreenUtils, a random request id, and one ad slot
 * accepting 640x360. Connect timeouts and RPC errors are printed and swallowed, so the caller gets
 * an empty string on those failures.
 */
package com.bokecc.dance.ads.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.TouTiaoRequestModel;
import com.bokecc.basic.utils.ScreenUtils;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

public class TouTiaoAdRequest {

    private Context context;
    private String appId;
    private String adSlotId;


    /**
     * context may be null, in which case an empty body is posted; appId and adSlotId are copied
     * into the request as given.
     */
    public TouTiaoAdRequest(Context context, String appId, String adSlotId) {
        this.context = context;
        this.appId = appId;
        this.adSlotId = adSlotId;
    }

    /**
     * The response is returned directly from the post call; an empty string means no body or a
     * caught timeout or RPC failure.
     */
    public String requestAd() {
        String result = "";
        try {
            result = RpcHelper.getInstance(GlobalApplication.getAppContext())
                              .postJson("https://i.snssdk.com/api/ad/union/get_ads_json/", buildRequestJson());
            Log.d("NEWHTTPAD", "tt result  : " + result);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildRequestJson() {
        // Without a context nothing can be read from resources or the device, so the body is
        // empty.
        if (context == null) {
            return "";
        }

        TouTiaoRequestModel bean = new TouTiaoRequestModel();
        //当前版本
        bean.setApi_version("1.5");
        //ua
        bean.setUa(DeviceInfo.getUserAgent());
        //当前ip
        String ip = PreferenceUtils.getLoginIp(context);
        // The IP field is left unset rather than sent empty when no login IP has been saved.
        if (!TextUtils.isEmpty(ip)) {
            bean.setIp(ip);
        }

        //流量来源类型
        bean.setSource_type("app");

        //应用信息
        TouTiaoRequestModel.AppBean app = new TouTiaoRequestModel.AppBean();
        app.setAppid(appId);
        app.setPackage_name(context.getString(R.string.app_name));
        // This call replaces the value set on the previous line, so package_name ends up holding
        // the package name, not the app label.
        app.setPackage_name(context.getPackageName());
        bean.setApp(app);

        //设备信息
        TouTiaoRequestModel.DeviceBean device = new TouTiaoRequestModel.DeviceBean();

        //联网方式
        int connectType = 0;
        // connectType stays 0 if the helper's value is not numeric; for example, a non-digit
        // string is sent as 0.
        try {
            connectType = Integer.valueOf(NetWorkHelper.getConnectionType(context));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        device.setConn_type(connectType);
        device.setImei(DeviceInfo.getImei(context));
        device.setMac(DeviceInfo.getMacAddressRaw(context));
        device.setModel(Build.MODEL);
        device.setAndroid_id(DeviceInfo.getAndroidId(context));
        // The uuid field is filled from the device GUID, separate from the IMEI and Android id
        // above.
        device.setUuid(DeviceInfo.getGuid(context));
        //设备生产商
        device.setVendor(Build.MANUFACTURER);
        //屏幕高度
        device.setScreen_height(ScreenUtils.getScreenHeight(context));
        //屏幕宽度
        device.setScreen_width(ScreenUtils.getScreenWidth(context));
        //操作系统类型
        device.setOs(1);
        //操作系统版本
        device.setOs_version(Build.VERSION.RELEASE);

        bean.setDevice(device);
        //每个请求的唯一ID
        bean.setRequest_id(DeviceInfo.generateRandomId());

        //广告请求位置id（1个）
        TouTiaoRequestModel.AdslotsBean adslotsBean = new TouTiaoRequestModel.AdslotsBean();
        // Exactly one slot is requested, identified by the adSlotId passed to the constructor.
        adslotsBean.setId(adSlotId);
        //广告类型
        adslotsBean.setAdtype(5);
        //广告出现位置
        adslotsBean.setPos(3);

        // The slot is added to the list before its accepted size is set; this still works because
        // the list holds the same object, so the later setter is seen when serializing.
        ArrayList<TouTiaoRequestModel.AdslotsBean> adslots = new ArrayList<>();
        adslots.add(adslotsBean);
        bean.setAdslots(adslots);

        //接受的广告尺寸
        TouTiaoRequestModel.AdslotsBean.AcceptedSizeBean acceptedSizeBean = new TouTiaoRequestModel.AdslotsBean
                .AcceptedSizeBean();
        // A single accepted size of 640x360 is offered, matching a 16:9 player.
        acceptedSizeBean.setHeight(360);
        acceptedSizeBean.setWidth(640);

        ArrayList<TouTiaoRequestModel.AdslotsBean.AcceptedSizeBean> acceptedSizeBeen = new
                ArrayList<TouTiaoRequestModel.AdslotsBean.AcceptedSizeBean>();

        acceptedSizeBeen.add(acceptedSizeBean);
        adslotsBean.setAccepted_size(acceptedSizeBeen);

        // Serialization goes through a static helper on the model class.
        return TouTiaoRequestModel.toJson(bean);
    }
}
