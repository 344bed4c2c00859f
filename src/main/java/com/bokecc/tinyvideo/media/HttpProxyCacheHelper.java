/*
 * Routes video playback through a local caching proxy whose files are named by the videoId query
 * parameter. initCache must run first; until VideoCacheManager.getProxy() returns a server,
 * lookups report nothing cached and URLs come back unchanged. Because names depend only on
 * videoId, cache checks use a fixed base URL with the id appended in place of the real video URL.
 */
package com.bokecc.tinyvideo.media;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.tinyvideo.cache.VideoCacheManager;
import com.danikula.videocache.HttpProxyCacheServer;

public class HttpProxyCacheHelper {

    public static void initCache(Context context) {
        // Caps the cache at 20 files and 1024*1024*1024 bytes (1 GiB), stored in the app's
        // external cache directory.
        VideoCacheManager.init((Application) GlobalApplication.getAppContext(), new VideoCacheManager.CacheConfig()
                .setDirectory(context.getExternalCacheDir())
                .setMaxFilesCount(20)
                .setMaxSize(1024L * 1024 * 1024) // 1G
                .setNameGenerator(new VideoIdParser()));
    }

    public static String getCachedPath(String videoid){

        String path=null;

        if (!TextUtils.isEmpty(videoid)){

            HttpProxyCacheServer httpProxyCacheServer = VideoCacheManager.getProxy();

            if (httpProxyCacheServer!=null){

                httpProxyCacheServer.isCached("http://video.example?videoId="+videoid);

                String localPath=httpProxyCacheServer.getProxyUrl("http://video.example?videoId="+videoid);

                Log.i("HttpProxyCacheServerUti","httpProxyCacheServer --path--"+localPath);

                if (!TextUtils.isEmpty(localPath)&&localPath.contains("file://")){

                    path=localPath;

                }

            }

        }

        return path;

    }

    /**
     * 把原始url转成代理url
     */
    public static String getProxyUrl(String originalUrl, String videoId) {
        HttpProxyCacheServer proxyServer = VideoCacheManager.getProxy();
        // A '?' is required because videoId is appended with '&': "...?k=1" with id 42 becomes
        // "...?k=1&videoId=42" before proxying.
        if (proxyServer != null && !TextUtils.isEmpty(originalUrl) && originalUrl.contains("?")) {
            return proxyServer.getProxyUrl(originalUrl + "&videoId=" + videoId);
        } else {
            return originalUrl;
        }
    }



    public static String getProxyUrlWithCacheLimit(long localByte,String originalUrl, String videoId){

        // A localByte of 0 behaves exactly like getProxyUrl; otherwise localByte is passed to the
        // proxy's a method before the URL is built.
        if (localByte == 0){
            return getProxyUrl(originalUrl,videoId);
        }else {
            String newurl;
            HttpProxyCacheServer proxyServer = VideoCacheManager.getProxy();
            if (proxyServer != null && !TextUtils.isEmpty(originalUrl) && originalUrl.contains("?")) {
                proxyServer.a(localByte);
                newurl = proxyServer.getProxyUrl(originalUrl + "&videoId=" + videoId);
            } else {
                newurl=originalUrl;
            }
            return newurl;
        }

    }

    /**
     * 通过videoId判断这个文件是否被缓存过
     */
    public static boolean isCached(String videoId) {
        boolean isCached = false;
        if (!TextUtils.isEmpty(videoId)) {
            HttpProxyCacheServer proxyServer = VideoCacheManager.getProxy();
            if (proxyServer != null && proxyServer.isCached("http://video.example?videoId=" + videoId)){
                isCached = true;
            }
        }
        return isCached;
    }

}
