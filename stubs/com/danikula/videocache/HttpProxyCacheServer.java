// Stand-in for the danikula video cache proxy: no proxy server; a URL whose file is in the cache directory maps to that file, any other URL to itself.
package com.danikula.videocache;

import android.content.Context;

import com.danikula.videocache.a.c;

import java.io.File;

public class HttpProxyCacheServer {

    private final File mDirectory;
    private final c mNameGenerator;
    private long mCacheLimit;

    private HttpProxyCacheServer(File directory, c nameGenerator) {
        mDirectory = directory;
        mNameGenerator = nameGenerator;
    }

    private File cacheFile(String url) {
        String name = mNameGenerator != null ? mNameGenerator.generate(url) : null;
        return mDirectory == null || name == null ? null : new File(mDirectory, name);
    }

    public boolean isCached(String url) {
        File file = cacheFile(url);
        return file != null && file.isFile();
    }

    public String getProxyUrl(String url) {
        return isCached(url) ? "file://" + cacheFile(url).getAbsolutePath() : url;
    }

    /** The number of bytes to cache ahead for the next URL. */
    public void a(long bytes) {
        mCacheLimit = bytes;
    }

    public static class Builder {

        private File mDirectory;
        private c mNameGenerator;

        public Builder(Context context) {
            mDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            if (directory != null) mDirectory = directory;
            return this;
        }

        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder maxCacheSize(long size) {
            return this;
        }

        /** Sets the file name generator. */
        public Builder a(c nameGenerator) {
            mNameGenerator = nameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(mDirectory, mNameGenerator);
        }
    }
}
