/*
 * Builds a JSON ad request from app, device, network and location data, posts it to a fixed ad
 * server URL, and returns the raw response text. requestAd calls buildRequestJson, which fills an
 * RGRequestModel with a new random request id, a site bean from siteId, and one 640x360 banner
 * impression tagged with tagId. It also adds app info and device details read from DeviceInfo,
 * Build, NetWorkHelper, the saved login IP and the global location. Connect timeouts and RPC
 * errors are printed and swallowed, so the caller gets an empty string on those failures.
 */
package com.bokecc.dance.ads.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.RGRequestModel;

import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;

public class RgAdRequest {

    private Context context;
    private String siteId;
    private String tagId;



    /**
     * context may be null; buildRequestJson then returns an empty body. tagId must be a decimal
     * integer string, because it is parsed with Integer.valueOf when the body is built.
     */
    public RgAdRequest(Context context, String siteId, String tagId) {
        this.context = context;
        this.siteId = siteId;
        this.tagId = tagId;
    }

    /**
     * The response is returned directly from the post call, so the result is only known once the
     * call has finished.
     */
    public String requestAd() {

        // Starts empty so that either caught exception path returns "" instead of null.
        String result = "";
        try {
            result = RpcHelper.getInstance(GlobalApplication.getAppContext())
                              .postJson("https://uat1.bfsspadserver.8le8le.com/common/adrequest", buildRequestJson());
            Log.d("NEWHTTPAD", "rg result  : " + result);

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        }

        return result;
    }

    private String buildRequestJson() {
        // With no context there is nothing to read resources or device data from, so an empty body
        // is posted.
        if (context == null) {
            return "";
        }

        RGRequestModel popularRequestModel = new RGRequestModel();
        // Each call draws a new UUID, so no two requests share an id; the impression below gets
        // its own separate UUID.
        popularRequestModel.setId(UUID.randomUUID().toString());
        popularRequestModel.setVersion(context.getString(R.string.rg_ver));

        RGRequestModel.SiteBean popularSite = new RGRequestModel.SiteBean();
        popularSite.setId(siteId);
        popularSite.setName(context.getString(R.string.rg_site_name));
        popularRequestModel.setSite(popularSite);


        RGRequestModel.ImpBean imp = new RGRequestModel.ImpBean();
        imp.setId(UUID.randomUUID().toString());
        // A non-numeric tagId throws NumberFormatException here, and requestAd catches only
        // timeout and RPC exceptions.
        imp.setTagid(Integer.valueOf(tagId));
        RGRequestModel.ImpBean.BannerBean banner = new RGRequestModel.ImpBean.BannerBean();
        // The banner size is fixed at 640x360, the same 16:9 shape the feed player uses.
        banner.setW(640);
        banner.setH(360);
        imp.setBanner(banner);

        popularRequestModel.setImp(imp);

        RGRequestModel.AppBean app = new RGRequestModel.AppBean();
        app.setId(context.getPackageName());
        app.setName(context.getString(R.string.app_name));
        app.setVer(DeviceInfo.appVersion);
        popularRequestModel.setApp(app);

        //设备信息
        RGRequestModel.DeviceBean device = new RGRequestModel.DeviceBean();
        device.setId(DeviceInfo.getImei(context));
        // The same IMEI value fills both the id and the dpid fields.
        device.setDpid(DeviceInfo.getImei(context));
        device.setMac(DeviceInfo.getMacAddressRaw(context));
        String make = Build.MANUFACTURER;
        String model = Build.MODEL;
        device.setModel(make + "-" + model);
        String osv = Build.VERSION.RELEASE;
        device.setOsv(osv);
        device.setDevicetype(3);
        // Only "2G", "3G" and "4G" map to 2, and "WIFI" maps to 1; any other network type leaves
        // the connection type unset on the model.
        String netType = NetWorkHelper.getNetworkType(context);
        //连接类型
        // 1-WIFI 2-蜂窝网络
        if ("2G".equals(netType) || "3G".equals(netType) || "4G"
                .equals(netType)) {
            device.setConnectiontype(2);
        } else if ("WIFI".equals(netType)) {
            device.setConnectiontype(1);
        }

        device.setCarrier(DeviceInfo.getOperatorCodeCached(context));
        //客户端的IP地址
        String ip = PreferenceUtils.getLoginIp(context);
        device.setIp(ip);
        device.setUa(DeviceInfo.getUserAgent());
        device.setOs("android");

        // The geo block is sent only when a global location is present, and lat/lon are sent as
        // strings.
        if (GlobalApplication.mLocationData != null) {
            //地理位置
            RGRequestModel.Geo geo = new RGRequestModel.Geo();
            geo.setLat(String.valueOf(GlobalApplication.mLocationData.lat));
            geo.setLon(String.valueOf(GlobalApplication.mLocationData.lon));
            device.setGeo(geo);
        }
        popularRequestModel.setDevice(device);
        // The model serializes itself; the instance is also passed in as the object to convert.
        return popularRequestModel.toJson(popularRequestModel);
    }
}
