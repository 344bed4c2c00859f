/*
 * Shows a share panel and hands its settings to ShareToFriendUtil. onCreate reads intent extras,
 * then parseSchemeIntent, applies a default title, and starts loading a thumbnail before finding
 * the views, styling the window and creating the util. The thumbnail arrives asynchronously, so
 * both the load callbacks and initShareUtil pass it to the util, and whichever runs later supplies
 * the image it ends up with. Cancel and back may first open the main screen when the page came
 * from a viewed deep link with a link, and finish adds a slide-out for the playing-URL style.
 */
package com.bokecc.dance.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.basic.pay.ShareToFriendUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Share panel configured from intent extras or from a ixdatia-scheme deep link. Deep-link values
 * win because they are parsed afterwards.
 */
public class ShareActivity extends AppCompatActivity{

	private String targetUrl,title,content,shareUrl,vid;
	
	private Context context;
	private Bitmap bitmap = null;
	public ShareToFriendUtil mShareFriendUtil;

	/**
	 * Static reference set in onCreate and cleared in releaseAndFinish.
	 */
	public static ShareActivity mShareActivity;
	private String activityTitle;
	private LinearLayout windowLayout;
	private TextView cancelText;
	private int shareType = 0;
	/**
	 * Set only by parseSchemeIntent; together with type "0" it makes closing open the main screen.
	 */
	private boolean hasCloseHandler = false;
	/**
	 * Defaults to "0", but a deep link overwrites it with its type parameter, which is null when
	 * absent.
	 */
	private String type = "0";
	private String lite;
	private View topLineView;
	private View bottomView;
	private View shareToFriendView;
    private View shareToFriendBottomView;
	private String utmType;
	private String playingUrl;
	// 小程序分享
	private String shareAppId, sharePagePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mShareActivity = this;
		context = this.getApplicationContext();
		targetUrl = this.getIntent().getStringExtra("targetUrl");
		shareUrl = this.getIntent().getStringExtra("shareurl");
		content = this.getIntent().getStringExtra("sharecontent");
		vid = this.getIntent().getStringExtra("vid");
		title = this.getIntent().getStringExtra("title");
		activityTitle = this.getIntent().getStringExtra("activity_title");
        shareType = getIntent().getIntExtra("share_type", 0);
        utmType = getIntent().getStringExtra("utm_type");
		lite = this.getIntent().getStringExtra("lite");
		playingUrl = getIntent().getStringExtra("playingUrl");
		shareAppId = getIntent().getStringExtra("shareAppId");
		sharePagePath = getIntent().getStringExtra("sharePagePath");
		boolean youzanMall = this.getIntent().getBooleanExtra("youzan", false);

        parseSchemeIntent();

        // Applied after the deep link too, so a link without a title still gets the default.
        if (TextUtils.isEmpty(title)) title = "舞乐";

		// The youzan flag loads shareUrl unchanged through Glide; otherwise a non-empty shareUrl
		// is formatted and loaded through ImageLoader, and an empty one falls back to a stored
		// default image URL without loading a bitmap.
		if (youzanMall) {
			Glide.with(getApplicationContext()).load(shareUrl)
					.asBitmap().into(new SimpleTarget<Bitmap>(100, 100) {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					bitmap = resource;
					// The util does not exist yet if the image loads before initShareUtil; in that
					// case initShareUtil passes the stored bitmap instead.
					if (mShareFriendUtil != null) {
						mShareFriendUtil.setThumbnail(bitmap, shareUrl);
					}
				}
			});
		} else if (!TextUtils.isEmpty(shareUrl)) {
			shareUrl = UrlUtils.formatUrl(shareUrl);
			ImageLoader.loadBitmap(UrlUtils.getImageUrl(shareUrl), 100, 100, new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap1) {
					bitmap = bitmap1;
					if (mShareFriendUtil != null) {
						mShareFriendUtil.setThumbnail(bitmap, shareUrl);
					}
				}
			});
		} else {
			// No bitmap is loaded on this path, so the util receives a null bitmap with this URL.
			shareUrl = UrlUtils.getImageUrl(PreferenceUtils.getShareImageUrl(context));
		}
		// initView must run first, since setupWindowStyle and initShareUtil use the views it looks
		// up.
		initView();
		setupWindowStyle();
		initShareUtil();
	}

	public void initView(){
		TextView tipTitle = (TextView) this.findViewById(R.id.tipTitle);
		if(!TextUtils.isEmpty(activityTitle)){
			tipTitle.setText(activityTitle);
		}

		cancelText = (TextView) this.findViewById(R.id.tvcancle);
		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean tag = hasCloseHandler;
				// Uses the non-short-circuit &, so both sides are evaluated; the main screen opens
				// only for type "0" with hasCloseHandler set, which intent extras alone never set.
				if((!TextUtils.isEmpty(type) && type.equals("0")) &tag){
					IntentUtils.openMainActivityForScheme(ShareActivity.this, hasCloseHandler);
				}
				finish();
			}
		});
		shareToFriendView= this.findViewById(R.id.shareToFriend);
        shareToFriendBottomView = this.findViewById(R.id.shareToFriendBottom);
		bottomView = this.findViewById(R.id.v_bottom);
		topLineView = this.findViewById(R.id.v_top_line);
		windowLayout = (LinearLayout) this.findViewById(R.id.window);
	}

	/**
	 * Both branches turn the panel into a full-width sheet at the bottom that shows the bottom
	 * share row; a non-empty playingUrl takes precedence, and utm type "4" also hides the download
	 * button. Otherwise the layout's default style stays.
	 */
	private void setupWindowStyle(){
		if(!TextUtils.isEmpty(playingUrl)){
            shareToFriendBottomView.setVisibility(View.VISIBLE);
            shareToFriendView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			topLineView.setVisibility(View.GONE);
			cancelText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			cancelText.setTextColor(ContextCompat.getColor(this, R.color.c_333333));
			((LinearLayout.LayoutParams) cancelText.getLayoutParams()).leftMargin = 0;
			((LinearLayout.LayoutParams) cancelText.getLayoutParams()).rightMargin = 0;
			windowLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fafafa));
			getWindow().getAttributes().gravity = Gravity.BOTTOM;
			getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
			overridePendingTransition(R.anim.slide_in_up,0);
        } else if (TextUtils.equals("4", utmType)){
			shareToFriendBottomView.setVisibility(View.VISIBLE);
			shareToFriendView.setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
			topLineView.setVisibility(View.GONE);
			this.findViewById(R.id.tv_bottom_download).setVisibility(View.INVISIBLE);
			cancelText.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
			cancelText.setTextColor(ContextCompat.getColor(this, R.color.c_333333));
			((LinearLayout.LayoutParams) cancelText.getLayoutParams()).leftMargin = 0;
			((LinearLayout.LayoutParams) cancelText.getLayoutParams()).rightMargin = 0;
			windowLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c_fafafa));
			getWindow().getAttributes().gravity = Gravity.BOTTOM;
			getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
			overridePendingTransition(R.anim.slide_in_up,0);
		}
	}
	
	private void initShareUtil(){
        // Receives the final values after any deep-link override; the share listener below closes
        // the panel after a share click.
        mShareFriendUtil = new ShareToFriendUtil(this, shareToFriendView, shareType, utmType);
        mShareFriendUtil.setMiniProgram(shareAppId, sharePagePath);
        mShareFriendUtil.bindBottomButtons(shareToFriendBottomView);
        mShareFriendUtil.setLite(lite);
        mShareFriendUtil.setShareInfo(content, targetUrl, title, vid, playingUrl);
        mShareFriendUtil.setThumbnail(bitmap, shareUrl);
		mShareFriendUtil.setShareListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
    protected void onDestroy() { 
	    super.onDestroy();
        releaseAndFinish();
    }
	
	@Override
    public void onBackPressed() {
        // 退出入口（通过返回键）
	    boolean tag = hasCloseHandler;
        if((!TextUtils.isEmpty(type) && type.equals("0")) &tag){
			IntentUtils.openMainActivityForScheme(ShareActivity.this, hasCloseHandler);
		}
        this.finish();
    }
    
	private void releaseAndFinish() {
		if (mShareActivity != null) {
            mShareActivity = null;
		}
        this.finish();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results only to the util; super is not called.
		if (mShareFriendUtil != null) {
			mShareFriendUtil.onActivityResult(requestCode, resultCode, data);
		}
	}

    /**
     * Acts only when the intent's scheme equals the tangdouscheme string and carries data. Every
     * field it reads is overwritten, becoming null when that query parameter is absent. The page
     * parameter is Base64-decoded into the mini-program path; a missing or undecodable value
     * leaves the path empty. hasCloseHandler is set only for an ACTION_VIEW intent with a
     * non-empty link.
     */
    private void parseSchemeIntent() {
        Intent intent = getIntent();
        String action = intent.getScheme();
        String scheme = getResources().getString(R.string.tangdouscheme);
        if (!TextUtils.isEmpty(action)) {
            if (action.equals(scheme)) {
                Uri dataUri = intent.getData();
                if (dataUri != null) {
                    title = dataUri.getQueryParameter("title");
                    type = dataUri.getQueryParameter("type");
                    shareUrl= dataUri.getQueryParameter("icon");
                    content = dataUri.getQueryParameter("desc");
                    targetUrl = dataUri.getQueryParameter("link");
                    playingUrl = dataUri.getQueryParameter("playingUrl");
                    String shareAppId = dataUri.getQueryParameter("meta_name");
                    String page = dataUri.getQueryParameter("page");
                    String sharePagePath = "";
                    if (!TextUtils.isEmpty(page)) {
                        try {
                            byte[] data = page.getBytes("UTF-8");
                            sharePagePath = new String(Base64.decode(data, Base64.DEFAULT));
                            LogUtils.debug("", sharePagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    this.shareAppId = shareAppId;
                    this.sharePagePath = sharePagePath;
                    if (!TextUtils.isEmpty(targetUrl) && Intent.ACTION_VIEW.equals(intent.getAction())){     
                        hasCloseHandler = true;
                    }
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs the slide-out with the slide-in set by setupWindowStyle for the playing-URL style;
        // the utm "4" style gets no exit animation.
        if(!TextUtils.isEmpty(playingUrl)){
			overridePendingTransition(0, R.anim.slide_out_down);
		}
    }
}
