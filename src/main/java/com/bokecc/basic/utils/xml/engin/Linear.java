package com.bokecc.basic.utils.xml.engin;

import java.util.ArrayList;
import java.util.List;

/**
 * The video of a VAST creative: duration ("HH:mm:ss"), media files, tracking events and click
 * URLs.
 */
public class Linear {

    public String duration;
    public final MediaFiles mediaFiles = new MediaFiles();
    public final TrackingEvents trackingEvents = new TrackingEvents();
    public final VideoClicks videoClicks = new VideoClicks();

    public String getDuration() {
        return duration;
    }

    public MediaFiles getMediaFiles() {
        return mediaFiles;
    }

    public TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public static class MediaFiles {
        public final List<MediaFile> mediaFile = new ArrayList<>();

        public List<MediaFile> getMediaFile() {
            return mediaFile;
        }
    }

    public static class TrackingEvents {
        public final List<Tracking> tracking = new ArrayList<>();

        public List<Tracking> getTracking() {
            return tracking;
        }
    }

    public static class VideoClicks {
        public String clickThrough;
        public String clickTracking;

        public String getClickThrough() {
            return clickThrough;
        }

        public String getClickTracking() {
            return clickTracking;
        }
    }
}
