package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bokecc.dance.app.GlobalApplication;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

/**
 * Loads images into views through Glide. A placeholder or error id of 0 or less means none, and a
 * width or height of 0 or less keeps the view's own size. Loads for an activity that is already
 * finishing are dropped.
 */
public class ImageLoader {

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static RequestManager with(Context context) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        try {
            return Glide.with(context);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static RequestManager with(ImageView view) {
        return view == null ? null : with(view.getContext());
    }

    private static <T> DrawableRequestBuilder<T> options(DrawableRequestBuilder<T> builder, int placeholder,
                                                         int error, int width, int height) {
        if (placeholder > 0) {
            builder = builder.placeholder(placeholder);
        }
        if (error > 0) {
            builder = builder.error(error);
        }
        if (width > 0 && height > 0) {
            builder = builder.override(width, height);
        }
        return builder;
    }

    public static void loadImage(String url, ImageView view, int placeholder, int error, int width, int height) {
        RequestManager manager = with(view);
        if (manager != null) {
            options(manager.load(url), placeholder, error, width, height).into(view);
        }
    }

    public static void loadImage(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, placeholder, error, 0, 0);
    }

    public static void loadImage(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, placeholder, 0, 0);
    }

    public static void loadImage(String url, ImageView view) {
        loadImage(url, view, 0, 0, 0, 0);
    }

    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        RequestManager manager = with(context);
        if (manager != null) {
            options(manager.load(url), placeholder, placeholder, 0, 0).into(view);
        }
    }

    /**
     * Shows a thumbnail of the given size multiplier first.
     */
    public static void loadImage(String url, ImageView view, float thumbnail) {
        RequestManager manager = with(view);
        if (manager != null) {
            manager.load(url).thumbnail(thumbnail).into(view);
        }
    }

    public static void loadWithThumbnail(String url, ImageView view, float thumbnail) {
        loadImage(url, view, thumbnail);
    }

    public static void loadWithThumbnail(int resId, ImageView view, float thumbnail) {
        loadImageResource(resId, view, thumbnail);
    }

    public static void loadImageResource(int resId, ImageView view, float thumbnail) {
        RequestManager manager = with(view);
        if (manager != null) {
            manager.load(resId).thumbnail(thumbnail).into(view);
        }
    }

    public static void loadDrawable(int resId, ImageView view) {
        RequestManager manager = with(view);
        if (manager != null) {
            manager.load(resId).into(view);
        }
    }

    public static void displayResource(int resId, ImageView view, int width, int height) {
        RequestManager manager = with(view);
        if (manager != null) {
            options(manager.load(resId), 0, 0, width, height).into(view);
        }
    }

    public static void load(String path, ImageView view, int placeholder) {
        loadImage(path, view, placeholder, placeholder, 0, 0);
    }

    public static void loadLocalImage(Context context, File file, ImageView view) {
        RequestManager manager = with(context);
        if (manager != null) {
            manager.load(file).centerCrop().into(view);
        }
    }

    public static void display(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, placeholder, error, 0, 0);
    }

    public static void display(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void displayAd(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void displaySimple(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, placeholder, error, 0, 0);
    }

    public static void displayImage(String url, ImageView view) {
        loadImage(url, view, 0, 0, 0, 0);
    }

    public static void displayImage(Context context, String url, ImageView view) {
        loadImage(context, url, view, 0);
    }

    public static void displayImage(String url, ImageView view, int width, int height) {
        loadImage(url, view, 0, 0, width, height);
    }

    public static void displayImage(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void loadImageSized(String url, ImageView view, int width, int height) {
        loadImage(url, view, 0, 0, width, height);
    }

    public static void loadImageWithSize(String url, ImageView view, int width, int height) {
        loadImage(url, view, 0, 0, width, height);
    }

    public static void loadImageWithSize(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void loadImageResized(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void loadAvatar(String url, ImageView view, int placeholder, int error, int width, int height) {
        loadImage(url, view, placeholder, error, width, height);
    }

    public static void loadImageWithoutSize(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, placeholder, error, 0, 0);
    }

    public static void loadImageWithPlaceholder(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, placeholder, 0, 0);
    }

    public static void loadWithPlaceholder(String url, ImageView view, int placeholder) {
        loadImage(url, view, placeholder, placeholder, 0, 0);
    }

    public static void loadVoiceAdImage(String url, ImageView view, int placeholder, int error) {
        loadImage(url, view, placeholder, error, 0, 0);
    }

    public static void loadImageFitXY(String url, ImageView view, int placeholder, int error) {
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(url, view, placeholder, error, 0, 0);
    }

    /**
     * Decodes to exactly width x height, cropping the centre.
     */
    public static void loadBitmapWithSize(String url, ImageView view, int placeholder, int error, int width, int height) {
        RequestManager manager = with(view);
        if (manager != null) {
            options(manager.load(url), placeholder, error, width, height).centerCrop().into(view);
        }
    }

    public static void loadCircleImage(String url, ImageView view, int placeholder, int error) {
        RequestManager manager = with(view);
        if (manager != null) {
            options(manager.load(url), placeholder, error, 0, 0)
                    .bitmapTransform(new AvatarTransformation(view.getContext())).into(view);
        }
    }

    public static void loadRoundImage(String url, ImageView view, int placeholder, int error) {
        loadCircleImage(url, view, placeholder, error);
    }

    /**
     * Plays an animated GIF; other images show still.
     */
    public static void loadGif(String url, ImageView view) {
        RequestManager manager = with(view);
        if (manager != null && !TextUtils.isEmpty(url)) {
            manager.load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        }
    }

    public static void loadAnimatedImage(String url, ImageView view, int width, int height) {
        RequestManager manager = with(view);
        if (manager != null && !TextUtils.isEmpty(url)) {
            options(manager.load(url), 0, 0, width, height).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(view);
        }
    }

    /**
     * Decodes the image at width x height and hands the bitmap to the callback on the main thread;
     * nothing is handed on failure.
     */
    public static void loadBitmap(String url, int width, int height, final BitmapCallback callback) {
        Context context = GlobalApplication.getAppContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (callback != null) {
                    callback.onBitmapLoaded(resource);
                }
            }
        });
    }
}
