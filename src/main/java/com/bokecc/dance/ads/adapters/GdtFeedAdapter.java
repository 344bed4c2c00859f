/*
 * Loads one native ad from the GDT SDK and publishes its text and image URL to the MMU feed
 * framework. requestData overrides the BaseSlotAdapter hook and uses the context that the base
 * class holds. It builds a NativeAD with a listener and then asks for a single ad. Every listener
 * path ends in either a success or a failure notification, except status changes, which are
 * ignored. GdtInfoReporter passes the attached container to the SDK's exposure and click calls.
 */
package com.bokecc.dance.ads.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.alimama.listener.MMUAdInfoStateReporter;
import com.bokecc.dance.ads.BaseSlotAdapter;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;

import java.util.HashMap;
import java.util.List;

public class GdtFeedAdapter extends BaseSlotAdapter {

    public GdtFeedAdapter(Context context) {
        super(context);
    }

    @Override
    protected void requestData(String appId, String slotId) {
        NativeAD nativeAD = new NativeAD(context, appId, slotId, new NativeAD.NativeAdListener() {

            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                // Only the first ad is used. An empty list is reported as a failure, and a null
                // list would throw here outside the try.
                if (list.isEmpty()) {
                    notifyMMUAdRequestAdFail();
                    return;
                }
                NativeADDataRef ad = list.get(0);
                HashMap<String, Object> add = new HashMap<String, Object>();
                try {
                    add.put("ration_name", "广点通sdk");
                    // The map's "title" receives the SDK description, while "sub_title" receives
                    // the SDK title.
                    add.put("title", ad.getDesc());
                    add.put("sub_title", ad.getTitle());
                    // Pattern type 3 takes the first entry of the image list, while types 1 and 4
                    // take getImgUrl. Any other type leaves img_url unset but still reports
                    // success.
                    if (ad.getAdPatternType() == 3) {
                        GDTLogger.d("show three img ad.");
                        add.put("img_url", ad.getImgList().get(0));
                    } else if (ad.getAdPatternType() == 1) {
                        GDTLogger.d("show two img ad.");
                        add.put("img_url", ad.getImgUrl());
                    } else if (ad.getAdPatternType() == 4) {
                        GDTLogger.d("show one img ad.");
                        add.put("img_url", ad.getImgUrl());
                    }
                    addMMUAdInfo(add, new GdtInfoReporter(ad));
                    notifyMMUAdRequestAdSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyMMUAdRequestAdFail();
                }
            }

            @Override
            public void onADStatusChanged(NativeADDataRef arg0) {

            }

            @Override
            public void onADError(NativeADDataRef arg0, AdError arg1) {
                notifyMMUAdRequestAdFail();
            }

            @Override
            public void onNoAD(AdError arg0) {
                notifyMMUAdRequestAdFail();
            }

        });
        // The browser type and the download-confirm policy are set before loadAD(1), which
        // requests a single ad.
        nativeAD.setBrowserType(BrowserType.Default);
        nativeAD.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
        nativeAD.loadAD(1);

    }

    public class GdtInfoReporter implements MMUAdInfoStateReporter {
        ViewGroup container;
        NativeADDataRef nativeAdRef;

        public GdtInfoReporter(NativeADDataRef nativeAdRef) {
            this.nativeAdRef = nativeAdRef;
        }

        @Override
        public void onAttachAdView(ViewGroup adView) {
            container = adView;
            nativeAdRef.onExposured(container);
        }

        @Override
        public void onClickAd() {
            // Uses the container saved by onAttachAdView, so a click before any attach passes
            // null.
            nativeAdRef.onClicked(container);
        }

        @Override
        public void onDestroy() {
            container = null;
        }
    }

}
