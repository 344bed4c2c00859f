package com.bokecc.basic.utils.xml;

import android.util.Xml;

import com.bokecc.basic.utils.xml.engin.Ad;
import com.bokecc.basic.utils.xml.engin.Creative;
import com.bokecc.basic.utils.xml.engin.Linear;
import com.bokecc.basic.utils.xml.engin.MediaFile;
import com.bokecc.basic.utils.xml.engin.Tracking;
import com.bokecc.basic.utils.xml.engin.VAST;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads a VAST XML document into the engin model.
 */
public class VastUtil {

    public static VAST parseStringVast(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        VAST vast = new VAST();
        Ad ad = null;
        Linear linear = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("Ad".equals(name)) {
                ad = new Ad();
                vast.getAd().add(ad);
            } else if (ad == null) {
                continue;
            } else if ("AdTitle".equals(name)) {
                ad.getInLine().adTitle = text(parser);
            } else if ("Impression".equals(name)) {
                ad.getInLine().getImpression().add(text(parser));
            } else if ("Creative".equals(name)) {
                linear = null;
                ad.getInLine().getCreatives().getCreative().add(new Creative());
            } else if ("Linear".equals(name)) {
                linear = new Linear();
                java.util.List<Creative> creatives = ad.getInLine().getCreatives().getCreative();
                if (creatives.isEmpty()) {
                    creatives.add(new Creative());
                }
                creatives.get(creatives.size() - 1).linear = linear;
            } else if (linear == null) {
                continue;
            } else if ("Duration".equals(name)) {
                linear.duration = text(parser);
            } else if ("MediaFile".equals(name)) {
                MediaFile file = new MediaFile();
                file.value = text(parser);
                linear.getMediaFiles().getMediaFile().add(file);
            } else if ("Tracking".equals(name)) {
                Tracking tracking = new Tracking();
                tracking.event = parser.getAttributeValue(null, "event");
                tracking.value = text(parser);
                linear.getTrackingEvents().getTracking().add(tracking);
            } else if ("ClickThrough".equals(name)) {
                linear.getVideoClicks().clickThrough = text(parser);
            } else if ("ClickTracking".equals(name)) {
                linear.getVideoClicks().clickTracking = text(parser);
            }
        }
        return vast;
    }

    private static String text(XmlPullParser parser) throws Exception {
        String text = parser.nextText();
        return text == null ? null : text.trim();
    }
}
