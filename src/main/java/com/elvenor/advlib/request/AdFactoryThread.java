/*
 * Gathers device, app and network details once when constructed, packs them into JSON sections,
 * and runs one background worker that drains a queue of pending work. Callers get AdRequest
 * objects from createAdRequest, and those objects push pairs onto adQueue. The worker either POSTs
 * a JSON body to the ad endpoint and turns the reply into an AdResult, or fetches an impression or
 * click tracking URL. Parsed ads and request failures go back through AdRequest.deliver on the
 * worker thread. Parsing stores tracking URLs on the AdRequest, so a show or click report has a
 * URL only after that request's ad reply has been parsed.
 */
package com.elvenor.advlib.request;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.NotActiveException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdFactoryThread extends Thread
{
    /**
     * Sent as the user_agent value inside the browser section of every slot request, not as an
     * HTTP header.
     */
    private final String userAgent = "adsdkPOW/1.0 Spider";
    private final int mediaType = 1;
    private final int clientType = 3;
    private final String clientVersion = "0.14b1";
    private final String apiUrl = "https://api.ads.example/v3/json";
    private final String backupApiUrl = "http://203.0.113.34:8898/v3/json";
    private final String packageTag = "adsdk.dex";
    private final String notAvailable = "<n/a>";
    private Activity activity;
    private Class<?> adClass = null;
    /**
     * Endpoint that every slot request is POSTed to; reports go to the per-request tracking URLs
     * instead.
     */
    private String currentUrl = apiUrl;
    private Thread workerThread;
    private JSONObject mediaJson, appJson;
    private JSONObject browserJson, clientJson;
    private JSONObject deviceJson, networkJson;
    /**
     * Loop condition for run; the shown code never clears it, so run keeps looping.
     */
    private boolean running = true;
    /**
     * Shared between producers (the AdRequest methods, on any thread) and the single consumer,
     * run. Each pair's first is either a JSON slot-request body or the tag "onShow" or "onClick",
     * and second is the request that receives the outcome. One thread handles the items strictly
     * in arrival order.
     */
    protected BlockingDeque<Pair<String, AdRequest>> adQueue;
    private final int pageIndex = 1;


    private String packageName = null;
    private String imei = null;
    private String androidId = null;
    private String brand = null;
    private String model = null;
    private String osVersion = null;
    /**
     * 2 is also the value detectNetworkType falls back to when it finds no known connection type.
     */
    private int networkType = 2;        // default unknown
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * When true, the parsers download every image URL on the worker thread before delivering, so
     * results arrive later but with bitmaps filled in.
     */
    private boolean loadBitmaps = false;

    /**
     * Needs a live Activity, because device, screen and network details are read from it right
     * away. The step order matters: buildJsonParams copies fields that collectDeviceInfo fills,
     * and the worker starts last so that the queue and JSON sections exist before run reads them.
     * If building the JSON throws, the worker is never started and queued items wait unprocessed.
     */
    public AdFactoryThread(Activity theActivity){
        try {
            mediaJson = new JSONObject();
            appJson = new JSONObject();
            browserJson = new JSONObject();
            clientJson = new JSONObject();
            deviceJson = new JSONObject();
            networkJson = new JSONObject();
            adQueue = new LinkedBlockingDeque<Pair<String, AdRequest>>();
            activity = theActivity;

            collectDeviceInfo();
            buildJsonParams();

            // The worker is a separate Thread that wraps this object as its Runnable, so run
            // executes on the thread named "AdFactory" while this Thread object itself is never
            // started.
            workerThread = new Thread(this, "AdFactory");
            workerThread.start();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call makes a new top-level object, so the "adslot" key that sendAdSlotRequest adds
     * stays per request, but the five section objects nested in it are the same shared instances
     * for every request. Returns null if assembling the object throws JSONException.
     */
    public AdRequest createAdRequest()
    {
        AdRequest req = null;
        try {
            JSONObject params = new JSONObject().put("media", mediaJson).put("browser", browserJson).put("client", clientJson)
                    .put("device", deviceJson).put("network", networkJson);
            req = new AdRequest(activity, this, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return req;
    }

    /**
     * Values are read only once here, so a later network change, screen size change or permission
     * grant does not show up in requests from this factory.
     */
    private void collectDeviceInfo()
    {
        // Called first so that imei holds either the telephony device id or the ANDROID_ID
        // fallback before buildJsonParams reads it.
        acquireDeviceId();
        packageName = activity.getPackageName();
        screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        brand = android.os.Build.BRAND;
        model = android.os.Build.MODEL;
        osVersion = android.os.Build.VERSION.RELEASE;

        networkType = detectNetworkType();

    }

    private static AlertDialog permissionDialog = null;
    /**
     * A second route to the phone-state permission: the positive button of a dialog using this
     * listener asks for READ_PHONE_STATE with request code 16.
     */
    DialogInterface.OnClickListener permissionDialogListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == AlertDialog.BUTTON_POSITIVE) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 16);
            }
        }
    };

    /**
     * Static, so the runtime prompt in acquireDeviceId is raised at most once per process across
     * all factories; the shown code only ever sets it to true.
     */
    public static boolean permissionRequested = false;
    /**
     * Returns true only when the device id came from TelephonyManager. On API 23 and later it
     * first stores ANDROID_ID in both androidId and imei as a fallback. Without READ_PHONE_STATE
     * it asks for the permission and returns false, keeping the fallback, because the grant
     * arrives asynchronously and is not seen by this call. Below API 23 the permission is granted
     * at install, so the device id is read directly.
     */
    private boolean acquireDeviceId()
    {
        boolean result = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            imei = androidId;
            Log.i("getImeiAndDeviceSerial", "device android id could be \"" + imei + "\" for fail safe");

            Log.i("AdFactory", "Starts to acquire permissions");
            int permissionCheck = PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED){
                if (!permissionRequested) {
                    // The Activity's onRequestPermissionsResult receives this request code to
                    // identify the prompt.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 64222);
                    permissionRequested = true;
                }
            } else {
                imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                result = true;
                Log.i("getImeiAndDeviceSerial", "user grant(above marshmallow), imei is \"" + imei + "\"");
            }
        } else {
            imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            result = true;
            Log.i("getImeiAndDeviceSerial", "user grant, imei is \"" + imei + "\"");

        }

        return result;
    }

    /**
     * Maps the active connection to a code. Wi-Fi gives 1. Mobile gives 3 for GPRS, 1xRTT or GSM,
     * 4 for the UMTS, EVDO, HSPA and TD-SCDMA group, and 5 for LTE. No active network, any other
     * connection type, or a mobile subtype outside these lists gives 2. Example: mobile on
     * NETWORK_TYPE_HSDPA yields 4, while mobile on NETWORK_TYPE_EDGE keeps the initial 2.
     */
    private int detectNetworkType()
    {
        int netType = 2;
        ConnectivityManager manager =
                (ConnectivityManager) activity.getSystemService(
                        activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Read before checking whether any network is active, but used only in the mobile branch.
        int subType = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();

        if (info == null) {
            netType = 2;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = 1;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Subtypes without a case leave netType at the 2 it was initialised with.
                    switch (subType)
                    {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            netType = 3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            netType = 4;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = 5;
                            break;
                    }
                    break;
                default:
                    netType = 2;
                    break;

            }
        }

        return netType;
    }

    /**
     * Fills the shared section objects that createAdRequest nests into each request, so it must
     * run after collectDeviceInfo. org.json's put removes a key when given a null value, so a null
     * imei, brand, model or os_version leaves that key out rather than sending null.
     */
    private void buildJsonParams() throws JSONException {
        appJson.put("package_name", packageName);
        // app is nested inside media, so the package name goes out as media.app.package_name.
        mediaJson.put("type", 1).put("app", appJson);

        browserJson.put("user_agent", userAgent);

        clientJson.put("type", clientType).put("client_version", clientVersion);

        deviceJson.put("id_imei", imei);
        deviceJson.put("height", screenHeight);
        deviceJson.put("width", screenWidth);
        deviceJson.put("brand", brand);
        deviceJson.put("model", model);
        deviceJson.put("os_version", osVersion);
        deviceJson.put("os_type", 1);

        networkJson.put("type", networkType);
    }

    /**
     * The parsers read this at parse time, so a change applies to every reply parsed afterwards,
     * including replies to requests queued earlier.
     */
    public void setLoadBitmaps(boolean enable)
    {
        loadBitmaps = enable;
    }

    /**
     * Sends pair.first as the POST body and returns the reply body. Status 204 becomes
     * NotActiveException, which run reports as an error result like the others, and 400, 404 and
     * -1 become IOException. Any other status falls to default, where getInputStream throws
     * IOException for error statuses, so those also end as IOException.
     */
    private String postRequest(Pair<String, AdRequest> httpRequest) throws IOException
    {
        URL postUrl = new URL(currentUrl);
        HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
        int resp_code;
        String response = null;
        try {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // getBytes encodes the body with the platform default charset.
            connection.getOutputStream().write(httpRequest.first.getBytes());
            connection.getOutputStream().flush();
            connection.getOutputStream().close();

            resp_code = connection.getResponseCode();
            // Case labels are matched by value, so placing default first does not change which
            // branch runs.
            switch (resp_code)
            {
                default:
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line = "";
                    StringBuilder sb = new StringBuilder();

                    // readLine drops line terminators, so a multi-line reply is joined into a
                    // single line; JSON parsing is unaffected.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    response = sb.toString();
                    break;

                case 204:
                    throw new NotActiveException("No more ADs from pool");

                case 400:
                    throw new IOException("Illegal request in form identity");

                case 404:
                    throw new IOException("Illegal path");

                case -1:
                    throw new IOException("Invalid response status");
            }
        } finally {
            // Runs on both the normal and the throwing path, so the connection is released either
            // way.
            connection.disconnect();
        }

        return response;
    }

    /**
     * Fires a GET at a tracking URL. A non-200 status is only logged, so the listener hears
     * nothing. A failure to connect or to read the status throws IOException, which run turns into
     * an error result for the listener.
     */
    private void sendReport(String target) throws MalformedURLException, IOException
    {
        URL www = new URL(target);
        URLConnection conn = www.openConnection();
        conn.connect();

        HttpURLConnection httpConn = (HttpURLConnection)conn;
        try {
            switch (httpConn.getResponseCode()){
                case 200:
                    break;
                default:
                    Log.e("Factory", "Report shown failed! req = " + target + ", error code = " + String.valueOf(httpConn.getResponseCode()));
                    break;
            }
        } finally {
            httpConn.disconnect();
        }
    }

    /**
     * Each optional key is read only if present, so a missing key leaves the AdResult default. The
     * image list is url first, then ext_urls in order. Example: url "a" with ext_urls ["b","c"]
     * gives imageUrls ["a","b","c"] and, with loadBitmaps on, three downloads. ext_urls is used
     * only when url is present.
     */
    private AdResult parseTextIconAd(String json, int width, AdRequest request) throws JSONException
    {
        JSONObject adAttrs = new JSONObject(json);
        AdResult result = new AdResult();
        if (adAttrs.has("title")){
            result.title = adAttrs.getString("title");
        }
        if (adAttrs.has("desc")){
            result.description = adAttrs.getString("desc");
        }

        JSONArray extUrls = null;
        if (adAttrs.has("ext_urls")){
            // An ext_urls value that is not an array is ignored here, so the result keeps just the
            // main url.
            try {
                extUrls = adAttrs.getJSONArray("ext_urls");
            }catch (JSONException ex){  }
        }
        if (adAttrs.has("duration")){
            result.duration = adAttrs.getInt("duration");
        }
        if (adAttrs.has("c_url")){
            result.contentUrl = adAttrs.getString("c_url");
        }
        if (adAttrs.has("url")){
            if (extUrls == null){
                result.imageUrls = new String[1];
                result.imageUrls[0] = adAttrs.getString("url");
            }
            else{
                result.imageUrls = new String[1+extUrls.length()];
                result.imageUrls[0] = adAttrs.getString("url");
                for (int j=0; j < extUrls.length(); j++){
                    result.imageUrls[j+1] = (String) extUrls.get(j);
                }
            }

            if (loadBitmaps){
                // Runs before width and height are read; loadBitmaps fills and returns the same
                // object.
                result = AdImageLoader.loadBitmaps(result);
            }
        }

        if (adAttrs.has("width")){
            result.width = adAttrs.getInt("width");
        }
        if (adAttrs.has("height")){
            result.height = adAttrs.getInt("height");
        }
        // The imp value is parsed as JSON array text and only its first URL is kept. An empty
        // array makes getString(0) throw, which turns the whole ad into an error result.
        if (adAttrs.has("imp")){
            JSONArray array = new JSONArray(adAttrs.getString("imp"));
            request.setImpressionUrl(array.getString(0));
        }
        if (adAttrs.has("clk")){
            JSONArray array = new JSONArray(adAttrs.getString("clk"));
            request.setClickUrl(array.getString(0));
        }

        return result;
    }

    /**
     * Uses the same optional-key handling as parseTextIconAd, but for a single image with no
     * title, description, duration or ext_urls. With loadBitmaps on, the one bitmap may be null if
     * all three download attempts fail.
     */
    private AdResult parseImageAd(String json, int width, AdRequest request) throws JSONException
    {
        JSONObject adAttrs = new JSONObject(json);
        AdResult result = new AdResult();
        if (adAttrs.has("c_url")){
            result.contentUrl = adAttrs.getString("c_url");
        }
        if (adAttrs.has("url")){
            result.imageUrls = new String[1];
            result.imageUrls[0] = adAttrs.getString("url");

            if (loadBitmaps){
                result.bitmaps = new Bitmap[1];
                result.bitmaps[0] = AdImageLoader.downloadBitmap(adAttrs.getString("url"));
            }
        }

        if (adAttrs.has("width")){
            result.width = adAttrs.getInt("width");
        }
        if (adAttrs.has("height")){
            result.height = adAttrs.getInt("height");
        }
        // The tracking URLs are stored on the request so that later reportShow and reportClick
        // calls on it can use them.
        if (adAttrs.has("imp")){
            JSONArray array = new JSONArray(adAttrs.getString("imp"));
            request.setImpressionUrl(array.getString(0));
        }
        if (adAttrs.has("clk")){
            JSONArray array = new JSONArray(adAttrs.getString("clk"));
            request.setClickUrl(array.getString(0));
        }

        return result;
    }

    private AdResult parseVideoAd(String json, int width, AdRequest request) throws JSONException
    {
        return null;
    }

    /**
     * Blocks on the queue and handles one item at a time. Items whose first string is null or
     * empty, or whose request is null, are dropped silently. NotActiveException, JSONException and
     * IOException failures, which cover server rejections, missing keys and unsupported types, are
     * delivered as an AdResult carrying only errorMessage. An interrupt is only logged, and the
     * loop continues.
     */
    @Override
    public void run() {
        while (running)
        {
            AdResult result;
            Pair<String, AdRequest> httpRequest = null;

            try {
                httpRequest = adQueue.take();
                if ((httpRequest.first != null) && (httpRequest.first.length() > 0)) {
                    if (httpRequest.second != null) {
                            // Slot bodies are JSONObject text and so begin with '{', which keeps
                            // them apart from the 'o' of the report tags; any other tag starting
                            // with 'o' does nothing.
                            if (httpRequest.first.charAt(0) == 'o') {
                                // it's a report
                                if (httpRequest.first.equals("onShow")) {
                                    sendReport(httpRequest.second.impressionUrl);
                                } else if (httpRequest.first.equals("onClick")) {
                                    sendReport(httpRequest.second.clickUrl);
                                }
                            } else {
                                // it's a http post request
                                String respJson = postRequest(httpRequest);
                                JSONObject jsonResp = new JSONObject(respJson);
                                // getBoolean throws if success is absent, and that is also
                                // delivered as an error.
                                if (jsonResp.getBoolean("success")) {
                                    JSONObject ads = jsonResp.getJSONObject("ads");
                                    int materialType, nativeType;
                                    materialType = ads.getInt("material_type");
                                    switch (materialType) {
                                        // The HTML text is carried in description, since AdResult
                                        // has no separate field used for it.
                                        case 0: // html snippet
                                            result = new AdResult();
                                            result.materialType = 0;
                                            result.description = ads.getString("html_snippet");
                                            break;
                                        case 1: // native
                                            JSONObject nativeMaterial = ads.getJSONObject("native_material");
                                            nativeType = nativeMaterial.getInt("type");
                                            switch (nativeType) {
                                                // Native types 1 and 3 share the text and icon
                                                // parser.
                                                case 1:
                                                case 3:
                                                    result = parseTextIconAd(nativeMaterial.getString("text_icon_snippet"), 0, httpRequest.second);
                                                    break;
                                                case 2:
                                                    result = parseImageAd(nativeMaterial.getString("image_snippet"), 0, httpRequest.second);
                                                    break;
                                                case 4:
                                                    result = parseVideoAd(nativeMaterial.getString("video_snippet"), 0, httpRequest.second);
                                                    break;
                                                default:
                                                    result = null;
                                                    break;
                                            }
                                            // A null from the default branch or from any parser
                                            // becomes an error result here, so nativeType is set
                                            // only on a real result.
                                            if (result == null) {
                                                throw new JSONException("unsupported native type");
                                            }
                                            result.nativeType = nativeType;
                                            result.materialType = 1;
                                            break;
                                        default:
                                            throw new JSONException("unsupported material type");
                                    }

                                    // Cleared on success so the listener can tell success from
                                    // failure by checking errorMessage for null.
                                    result.errorMessage = null;
                                    httpRequest.second.deliver(result);
                                } else {
                                    throw new JSONException("server internal error");
                                }
                            }

                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }catch (NotActiveException e) {
                e.printStackTrace();
                if (httpRequest != null) {
                    result = new AdResult();
                    result.errorMessage = e.getMessage();
                    httpRequest.second.deliver(result);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (httpRequest != null) {
                    result = new AdResult();
                    result.errorMessage = e.getMessage();
                    httpRequest.second.deliver(result);
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (httpRequest != null) {
                    result = new AdResult();
                    result.errorMessage = e.getMessage();
                    httpRequest.second.deliver(result);
                }
            }

        }
    }

}
