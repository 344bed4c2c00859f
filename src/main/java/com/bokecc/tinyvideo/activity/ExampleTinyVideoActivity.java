/*
 * Hosts an ExampleFragment and hands it a song item, an Active and source tags. These come from
 * intent extras when a serialized "tinymp3" item is present, otherwise from a deep-link URI whose
 * scheme matches the tangdouscheme string resource.
 */
package com.bokecc.tinyvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.fragment.ExampleFragment;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

/**
 * 同款视频
 */
public class ExampleTinyVideoActivity extends BaseActivity {

    /**
     * Set only for a matching deep link with ACTION_VIEW; it decides whether back opens the main
     * screen.
     */
    private boolean fromViewAction = false;
    private String queryType = "0"; //0表示进首页，1表示进某个帖子
    private boolean fromSplash;
    private String mp3Id = "0";
    public ActiveModel.Active mActive;
    public TinyMp3ItemModel mTinyMp3ItemModel; //打开tinymp3内页
    private String keyword;
    private String source;
    private String clientModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_video);
        fromSplash = getIntent().getBooleanExtra("KEY_PARAM_IS_FROM_SPLASH", false);
        mTinyMp3ItemModel = (TinyMp3ItemModel)getIntent().getSerializableExtra("tinymp3");
        mActive = (ActiveModel.Active)getIntent().getSerializableExtra("active");
        source = getIntent().getStringExtra("source");
        clientModule = getIntent().getStringExtra("client_module");
        ExampleFragment fragmen = ExampleFragment.newInstance();
        // With an item from the extras, the extras' source and client module tag the fragment and
        // sourceTag is left empty.
        if(mTinyMp3ItemModel != null){
            fragmen.keyword  = source;
            fragmen.extra   = clientModule;
            fragmen.sourceTag   ="";        	
        }else{        	      	
        	// If the scheme does not match, the item stays null and the fragment gets no mp3 item.
        	parseSchemeIntent(fragmen);
        }
        fragmen.mp3Item = mTinyMp3ItemModel;
        fragmen.active = mActive;
        // commitAllowingStateLoss lets the transaction go through even if the activity state has
        // already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_more, fragmen).commitAllowingStateLoss();
        
    }

    protected void parseSchemeIntent(ExampleFragment videoFragmen){
        try{
            String action = getIntent().getScheme();
            String scheme = getResources().getString(R.string.tangdouscheme);
            if (!TextUtils.isEmpty(action) && action.equals(scheme)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // getQueryParameter returns null for a missing key, so queryType can become
                    // null; onBackPressed checks emptiness before comparing.
                    queryType = uri.getQueryParameter("type");
                    mp3Id = uri.getQueryParameter("mp3id");
                    mTinyMp3ItemModel = new TinyMp3ItemModel();
                    mTinyMp3ItemModel.setId(mp3Id);
                    mTinyMp3ItemModel.setFromType("FROM_TYPE_H5");
                    keyword = uri.getQueryParameter("keyword");
                    source = uri.getQueryParameter("source");
                    clientModule = uri.getQueryParameter("client_module");
                    videoFragmen.keyword  = source;
                    videoFragmen.extra   = clientModule;
                    videoFragmen.sourceTag   =keyword;
                    if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                        fromViewAction = true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        // && binds tighter than ||, so a splash start alone is enough; otherwise a VIEW deep link
        // with type "0" is needed, while type "1" just finishes.
        if (fromViewAction && !TextUtils.isEmpty(queryType) && queryType.equals("0")
                || fromSplash) {
            IntentUtils.openMainActivityForScheme(this, fromViewAction);
        } 
        finish();
    }
}
