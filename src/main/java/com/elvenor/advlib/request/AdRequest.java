/*
 * A caller's handle on one ad slot. It queues slot requests and show or click reports onto its
 * factory's queue, and the factory worker writes tracking URLs into it and hands results back
 * through deliver. Because one worker takes items in order, a report queued after a slot request
 * is processed after that request's reply has been parsed.
 */
package com.elvenor.advlib.request;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest
{
    private AdImageLoader.ResultListener listener = null;
    private AdFactoryThread factory;
    private Activity activity;
    private JSONObject params;
    /**
     * Written by the parsers and read by sendReport, both on the factory worker thread.
     */
    protected String impressionUrl = null;
    protected String clickUrl = null;


    public AdRequest(Activity theActivity, AdFactoryThread theFactory, JSONObject jsonParams)
    {
        activity = theActivity;
        factory = theFactory;
        params = jsonParams;

    }

    public void setListener(AdImageLoader.ResultListener theListener)
	{
        listener = theListener;
	}

    /**
     * Runs on the factory worker thread; a listener must be set before a result arrives.
     */
    protected void deliver(AdResult result)
    {
        if (result == null){
            Log.e("ADRequest", "Factory did not do any jobs!");
        }
        else{
            listener.onResult(result);
        }
    }

    protected void setImpressionUrl(String url)
    {
        impressionUrl = url;
    }

    protected void setClickUrl(String url)
    {
        clickUrl = url;
    }

    /**
     * Adds or replaces "adslot" on this request's own params and serializes at that moment, so a
     * later call does not change a body that is already queued.
     */
    public void sendAdSlotRequest(String id, int type, int height, int width)
    {
        try {
            JSONObject adSpace = new JSONObject();
            adSpace.put("id", id);
            adSpace.put("type", type);
            adSpace.put("height", height);
            adSpace.put("width", width);
            String json = params.put("adslot", adSpace).toString();

            Pair httpReq = Pair.create(json, this);
            factory.adQueue.offer(httpReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues only the tag; the impression URL is read when the worker reaches it, so calling this
     * before any reply for this request is parsed leaves the worker with no URL to fetch.
     */
    public void reportShow()
    {
        Pair report = Pair.create("onShow", this);
        factory.adQueue.offer(report);
    }

    public void reportClick()
    {
        Pair report = Pair.create("onClick", this);
        factory.adQueue.offer(report);
    }
}
