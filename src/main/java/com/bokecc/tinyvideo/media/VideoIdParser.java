/*
 * Names cached files by the URL's videoId query parameter, so URLs differing only in other
 * parameters share one file.
 */
package com.bokecc.tinyvideo.media;

import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

/**
 * 其实也就是作为http请求的唯一标识
 */
public class VideoIdParser implements FileNameGenerator {

    @Override
    public String generate(String url) {
        Uri uri = Uri.parse(url);
        String videoId=uri.getQueryParameter("videoId");
        return videoId;
    }
}
