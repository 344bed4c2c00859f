/*
 * Fetches one video feed ad on a background task and publishes it to the MMU feed framework.
 * startRequestAd reads the app and slot ids from the JSON config and schedules BaiduAdRequestTask.
 * When that task finishes on the main thread, it parses the response into a model and passes it to
 * handleResponse. handleResponse reads the VAST XML of the first bid, puts the video fields into a
 * map, and registers the map with a BaiduInfoReporter before signalling success. The reporter
 * sends the impression URLs and the "start" tracking URLs on the first attach, and sends the click
 * tracker on every click. The adapter-level fields mImpression and adShown are shared between
 * handleResponse and every reporter.
 */
package com.bokecc.dance.ads.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alimama.config.custom.MMUFeedCustomAdapter;
import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.xml.VastUtil;
import com.bokecc.basic.utils.xml.engin.Ad;
import com.bokecc.basic.utils.xml.engin.Creative;
import com.bokecc.basic.utils.xml.engin.Linear;
import com.bokecc.basic.utils.xml.engin.MediaFile;
import com.bokecc.basic.utils.xml.engin.Tracking;
import com.bokecc.basic.utils.xml.engin.VAST;
import com.bokecc.dance.ads.request.BaiduRequest;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.models.BaiduVideoResponseModel;
import com.bokecc.dance.task.TaskExecutor;

import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class BaiduFeedAdapter extends MMUFeedCustomAdapter {

	private static final String TAG = BaiduFeedAdapter.class.getSimpleName();
	private Activity activity;
	/**
	 * Set by the first onAttachAdView of any reporter and never reset here, so impression tracking
	 * fires once per adapter instance.
	 */
	private boolean adShown;

	public BaiduFeedAdapter(Activity activity) {
		this.activity = activity;
		adShown = false;
	}

	/**
	 * When activity is null (after destroy), nothing is scheduled and no failure is reported, so
	 * the request simply ends.
	 */
	private void requestData(String appId, String impId){
        if (activity != null) {
            TaskExecutor.execute(new BaiduAdRequestTask(), appId, impId);
        }
    }

	@Override
	public void startRequestAd() {
		// getAPPID must hold a JSON object with string keys "appid" and "impid". Malformed JSON or
		// a missing key throws JSONException, which is reported as a failed request.
		try {
			JSONObject config = new JSONObject(getAPPID());
            String appId = config.getString("appid");
            String impId = config.getString("impid");
            requestData(appId, impId);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	/**
	 * Runs on the main thread through onPostExecute. Only the first bid, first Ad, first creative
	 * and first media file are read. A missing or empty level anywhere in that chain throws, and
	 * the catch turns it into a failure.
	 */
	private void handleResponse(BaiduVideoResponseModel model) {
		HashMap<String, Object> ad = new HashMap<String, Object>();
		try {
			if (model != null && model.getBid() != null){
				// An empty bid list, a null bid list or a null model is reported as a failure.
				if (model.getBid().size() == 0) {
					notifyMMUAdRequestAdFail();
					return;
				}
				// The bid's admvideo field carries VAST XML as a string, which is parsed here.
				VAST v = VastUtil.parseStringVast(model.getBid().get(0).getAdmvideo());
				Linear linear = v.getAd().get(0).getInLine().getCreatives().getCreative().get(0).getLinear();
				// Stored on the adapter rather than in the reporter, so a later response replaces
				// the list that earlier reporters will send.
				mImpression = v.getAd().get(0).getInLine().getImpression();
				if (v != null) {
					String videoUrl = linear.getMediaFiles().getMediaFile().get(0).getValue();
					// The linear duration is converted by DateUtils.durationSeconds and kept as a
					// decimal string.
					String videoTime = DateUtils.durationSeconds(linear.getDuration()) + "";//视频时长
					List<Tracking> tracking = linear.getTrackingEvents().getTracking();
					String sub_title = v.getAd().get(0).getInLine().getAdTitle();
					LogUtils.log("BaiduVideoFeedAdapter", "mp4Uri : " + videoUrl);
					ad.put("ration_name", "百度视频");
					ad.put("video_url", videoUrl);
					ad.put("video_time", videoTime);
					// Unlike the other keys, click_type holds the whole Tracking list object
					// rather than a string.
					ad.put("click_type", tracking);
					ad.put("sub_title", sub_title);
					// The map and its reporter are registered before success is signalled.
					addMMUAdInfo(ad, new BaiduInfoReporter(linear));
					notifyMMUAdRequestAdSuccess();

				} else {
					notifyMMUAdRequestAdFail();
				}
			} else {
				notifyMMUAdRequestAdFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	/**
	 * Created once per parsed ad. It keeps the Linear so that tracking and click URLs can be read
	 * when the framework calls back.
	 */
	public class BaiduInfoReporter implements MMUAdInfoStateReporter{
		ViewGroup container;
		Linear linear;

		public BaiduInfoReporter(Linear linear) {
			this.linear = linear;
		}


		@Override
		public void onAttachAdView(ViewGroup adView) {
			if (!adShown) {
				adShown = true;
				LogUtils.log(TAG, "NEWHTTPAD onAttachAdView");
				// A null view leaves container unchanged instead of clearing it.
				if (null != adView) {
					container = adView;
				}
				try {
					// Each impression URL gets its own fire-and-forget GET. Tracking events are
					// then filtered by an exact, case-sensitive match on "start", and other events
					// are not sent here.
					if (mImpression != null && mImpression.size() > 0) {
						for (int i = 0; i < mImpression.size(); i++) {
							LogUtils.log("视频广告上报", "mImpression  ：" + mImpression.get(i));
							TaskExecutor.execute(new BaiduImpressionTask(), mImpression.get(i));
						}
					}
					// If this throws, the remaining URLs are skipped, and because adShown is
					// already true, nothing is retried on a later attach.
					List<Tracking> tracking =  linear.getTrackingEvents().getTracking();
					if (tracking != null && tracking.size() > 0) {
						for (int i = 0; i < tracking.size(); i++) {
							String event = tracking.get(i).getEvent();
							if ("start".equals(event)) {
								LogUtils.log("视频广告上报", "Tracking  start ：" + tracking.get(i).getValue());
								TaskExecutor.execute(new BaiduImpressionTask(), tracking.get(i).getValue());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onClickAd() {
			// Not guarded by adShown, so every click sends the click tracker and opens the
			// click-through URL in a web view. A null VideoClicks throws, is caught, and nothing
			// opens.
			if (linear != null) {
				LogUtils.log(TAG, "NEWHTTPAD onClickAd");
				try {
					String clickTriackerUrl = linear.getVideoClicks().getClickTracking();
					String clickUrl = linear.getVideoClicks().getClickThrough();
					TaskExecutor.execute(new BaiduImpressionTask(), clickTriackerUrl);

					IntentUtils.openWebView(activity, "", clickUrl, "");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDestroy() {
			container = null;
		}
	}

	/**
	 * Finishes the adapter's activity and drops the reference, so later requestData calls schedule
	 * nothing.
	 */
	public void destroy() {
		if (null != activity) {
			if (activity instanceof Activity) {
				activity.finish();
			}
			activity = null;
		}
	}

    /**
     * A non-static inner class that reads activity from the background thread and calls the outer
     * notify and handle methods from onPostExecute.
     */
    private class BaiduAdRequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchBaiduAd(params);
        }

        protected String fetchBaiduAd(String... params) {
            String appId = params[0];
            String impId = params[1];
            BaiduRequest request = new BaiduRequest(activity, appId, impId);
            return request.fetchAd();
        }

        @Override
        protected void onPostExecute(String response) {
            onResult(response);
            super.onPostExecute(response);
        }

        protected void onResult(String response) {
            // A null or empty response from BaiduRequest.fetchAd counts as a failure without any
            // parsing.
            if (TextUtils.isEmpty(response)) {
                notifyMMUAdRequestAdFail();
            } else {
				// A null model from fromGson is handled by handleResponse as a failure.
				BaiduVideoResponseModel model = BaiduVideoResponseModel.fromGson(response);
                handleResponse(model);
            }
        }
    }

    private List<String> mImpression;

	/**
	 * Sends a GET and ignores the result. ConnectTimeoutException and RpcException are caught and
	 * yield "", while other exceptions are not caught here.
	 */
	private static class BaiduImpressionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return fetchImpression(params);
		}

		protected String fetchImpression(String... params) {
			String url = params[0];
			try {
				String response = RpcHelper.getInstance(GlobalApplication.getAppContext()).httpGet(url, 0);
				return response;

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (RpcException e) {
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			onResult(result);
			super.onPostExecute(result);
		}

		protected void onResult(String result) {
		}

	}
}
