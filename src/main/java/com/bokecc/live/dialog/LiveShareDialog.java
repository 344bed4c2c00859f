/*
 * Shows a bottom share panel. The title, description, link, image URL and an extra value are
 * collected through chained setters and handed to ShareToFriendUtil by setupShare. The setters
 * must run before setupShare, and setupShare must run after onCreate because it looks up the share
 * view in the layout. The thumbnail bitmap loads asynchronously at 100×100 and is passed to the
 * helper when it arrives.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.bokecc.basic.pay.ShareToFriendUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;

/**
 * 分享参数:标题,简介,跳转地址,缩略图片地址数据
 */
public class LiveShareDialog extends Dialog {

    /**
     * Created by setupShare and null until then.
     */
    public ShareToFriendUtil shareHelper;

    private String description;
    private String title;
    private String shareUrl;
    private String imageUrl;
    private String extra;
    private View shareView;
    private Activity activity;
    private Bitmap thumbnail = null;
    /**
     * Stays 0 and is passed to the helper as its mode.
     */
    private int shareMode = 0;

    public LiveShareDialog(Context context) {
        super(context, R.style.NewDialog);
        // Passing a Context that is not an Activity throws ClassCastException here.
        activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The setters only store values and return this for chaining. setupShare reads them, so set
     * them before it runs.
     */
    public LiveShareDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public LiveShareDialog setDescription(String description) {
        this.description = description;
        return this;
    }


    public LiveShareDialog setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }


    public LiveShareDialog setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
        return this;
    }


    public LiveShareDialog setExtra(String extra) {
        this.extra = extra;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_share);
        Window window = getWindow();
        ButterKnife.bind(this);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Dims the content behind the panel more strongly than the gift dialog does.
            layoutParams.dimAmount = 0.55f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // Turns a null or empty title into "" only as of onCreate. A title set afterwards is
            // kept as given.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }
        }
    }

    public void setupShare() {
        shareView = findViewById(R.id.shareToFriend);
        shareHelper = new ShareToFriendUtil(activity, shareView,
                shareMode, extra);
        shareHelper.setShareInfo(description, shareUrl, title, "");
        loadThumbnail();
        // Usually the bitmap is still null here because loading is asynchronous. imageUrl has
        // already been normalised by loadThumbnail, and the load callback supplies the bitmap
        // later.
        shareHelper.setThumbnail(thumbnail, imageUrl);
    }

    private void loadThumbnail() {
        if (!TextUtils.isEmpty(imageUrl)) {
            // Stores the formatted URL and loads from its full form.
            imageUrl = UrlUtils.formatUrl(imageUrl);
            ImageLoader.loadBitmap(UrlUtils.getFullUrl(imageUrl),100,100,new ImageLoader.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bm) {
                    thumbnail = bm;
                    // The helper exists by the time the load completes when this is called from
                    // setupShare.
                    if (shareHelper != null) {
                        shareHelper.setThumbnail(thumbnail, imageUrl);
                    }
                }
            });
        } else {
            // With no image URL, the saved share image URL from preferences is used as a full URL
            // and no bitmap is loaded, so thumbnail stays null.
            imageUrl = UrlUtils.getFullUrl(PreferenceUtils.getShareImageUrl(activity));
        }
    }
}
