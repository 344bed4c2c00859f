/*
 * Holds one process-wide HttpProxyCacheServer built from a CacheConfig. init must run before
 * getProxy, which otherwise returns null, and calling init again replaces the server. CacheConfig
 * is a settings holder whose setters return the same object so calls can be chained.
 */
package com.bokecc.tinyvideo.cache;

import android.app.Application;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.a.c;

import java.io.File;

public class VideoCacheManager {

    private static HttpProxyCacheServer proxy;

    public static void init(Application application, CacheConfig config) {
        // Built from the application context, so the server holds no reference to an activity.
        proxy = new HttpProxyCacheServer.Builder(application.getApplicationContext())
                .cacheDirectory(config.getDirectory())
                .maxCacheFilesCount(config.getMaxFilesCount())
                .maxCacheSize(config.getMaxSize())
                .a(config.getNameGenerator())
                .build();
    }

    public static HttpProxyCacheServer getProxy() {
        return proxy;
    }

    /**
     * Fields left unset keep Java defaults (a null directory, zero count and zero size) and are
     * passed to the builder as they are.
     */
    public static class CacheConfig {

        private File directory;

        private int maxFilesCount;

        private long maxSize;

        private c nameGenerator;

        public File getDirectory() {
            return directory;
        }

        public CacheConfig setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public int getMaxFilesCount() {
            return maxFilesCount;
        }

        public CacheConfig setMaxFilesCount(int maxFilesCount) {
            this.maxFilesCount = maxFilesCount;
            return this;
        }

        public long getMaxSize() {
            return maxSize;
        }

        public CacheConfig setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public c getNameGenerator() {
            return nameGenerator;
        }

        public CacheConfig setNameGenerator(c nameGenerator) {
            this.nameGenerator = nameGenerator;
            return this;
        }
    }
}
