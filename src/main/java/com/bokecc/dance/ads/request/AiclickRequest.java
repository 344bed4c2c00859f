/*
 * Requests an ad for one slot by posting a JSON body to a fixed endpoint and returns the raw
 * response text. buildBody fills an AiclicashRequestModel with media, slot, client, device and
 * network sections taken from the context, DeviceInfo and stored preferences, then serialises it.
 * fetchAd sends the body through the shared RpcHelper. On a timeout or RPC failure it returns an
 * empty string, so callers see an empty result as no ad.
 */
package com.bokecc.dance.ads.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.AiclicashRequestModel;

import org.apache.http.conn.ConnectTimeoutException;

public class AiclickRequest {
    private Context context;
    private String slotId;

    public AiclickRequest(Context ctx, String slotId) {
        this.context = ctx;
        this.slotId = slotId;
    }

    public String fetchAd() {
        try {
            String url = "https://api.elvenor.com/v3/json";
            String result = RpcHelper.getInstance(GlobalApplication.getAppContext()).postJson(url, buildBody());
            // The response is logged and returned unparsed, leaving parsing to the caller.
            Log.d("NEWHTTPAD", "tt result  : " + result);
            return result;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (RpcException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String buildBody() {
        // A null context yields an empty body, which fetchAd still posts.
        String body = "";
        if (context == null) {
            return body;
        }
        AiclicashRequestModel request = new AiclicashRequestModel();
        AiclicashRequestModel.MediaBean media = new AiclicashRequestModel.MediaBean();
        media.setType(1);
        AiclicashRequestModel.MediaBean.AppBean app = new AiclicashRequestModel.MediaBean.AppBean();
        app.setPackage_name(context.getPackageName());
        media.setApp(app);
        AiclicashRequestModel.MediaBean.BrowserBean browser = new AiclicashRequestModel.MediaBean.BrowserBean();
        browser.setUser_agent(DeviceInfo.getUserAgent());
        media.setBrowser(browser);
        request.setMedia(media);

        AiclicashRequestModel.AdslotBean slot = new AiclicashRequestModel.AdslotBean();
        // The slot always asks for 640 by 360, whatever the device screen; the real screen size is
        // sent in the device section.
        slot.setHeight(360);
        slot.setWidth(640);
        slot.setType(1);
        slot.setId(slotId);
        request.setAdslot(slot);

        AiclicashRequestModel.ClientBean client = new AiclicashRequestModel.ClientBean();
        client.setType(3);
        client.setVersion(DeviceInfo.appVersion);
        request.setClient(client);

        AiclicashRequestModel.DeviceBean device = new AiclicashRequestModel.DeviceBean();
        device.setHeight(AppUtils2.getScreenHeight(context));
        device.setWidth(AppUtils2.getScreenWidth(context));
        device.setId_imei(DeviceInfo.getImei(context));
        device.setBrand(Build.BRAND);
        device.setModel(Build.MODEL);
        device.setOs_type(1);
        device.setOs_version(Build.VERSION.RELEASE);
        request.setDevice(device);

        AiclicashRequestModel.NetworkBean network = new AiclicashRequestModel.NetworkBean();
        network.setType(NetWorkHelper.getNetworkType(context));
        // The IP is sent only when a stored login IP exists; otherwise the field stays unset.
        String ip = PreferenceUtils.getLoginIp(context);
        if (!TextUtils.isEmpty(ip)) {
            network.setIp(ip);
        }
        request.setNetwork(network);

        body = AiclicashRequestModel.toJson(request);
        return body;
    }
}
