package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Profileinfo;

/**
 * More about the user "suid" (user&ac=space_user): name, signature, place, team and counts.
 */
public class UserProfileMoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile_more);
        ((TextView) findViewById(R.id.title)).setText("个人资料");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getSpaceUserByUid(getIntent().getStringExtra("suid")),
                new SimpleResultCallback<Profileinfo>() {
                    @Override
                    public void onSuccess(Profileinfo info, ResultCallback.PageInfo pageInfo) throws Exception {
                        if (info == null) {
                            return;
                        }
                        ((TextView) findViewById(R.id.tv_user_name)).setText(info.name);
                        ((TextView) findViewById(R.id.tv_signature)).setText(TextUtils.isEmpty(info.signature) ? "" : info.signature);
                        ((TextView) findViewById(R.id.tv_location)).setText(
                                (info.province == null ? "" : info.province) + " " + (info.city == null ? "" : info.city));
                        ((TextView) findViewById(R.id.tv_team)).setText(info.team_name == null ? "" : info.team_name);
                        ((TextView) findViewById(R.id.followers)).setText(info.fans_num);
                        ((TextView) findViewById(R.id.following)).setText(info.follow_num);
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                    }
                });
    }
}
