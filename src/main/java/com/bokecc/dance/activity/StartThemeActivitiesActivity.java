package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

/**
 * Starts a themed activity of one's own under the theme "id": a name and a description sent to
 * litevideo&ac=add_persion_active. Success closes with RESULT_OK.
 */
public class StartThemeActivitiesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_theme_activities);
        final String themeId = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.title)).setText("发起活动");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText nameEdit = (EditText) findViewById(R.id.edt_name);
        final EditText instrEdit = (EditText) findViewById(R.id.edt_content);
        findViewById(R.id.tvok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.getInstance().show(StartThemeActivitiesActivity.this, "请输入活动名称");
                    return;
                }
                ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                        .addPersonActive(name, instrEdit.getText().toString().trim(), themeId)
                        .enqueue(new DnsFallbackCallBack<ActiveModel>() {
                            @Override
                            public void onCResponse(Call<BaseModel<ActiveModel>> call, BaseModel<ActiveModel> model) {
                                ToastUtils.getInstance().show(StartThemeActivitiesActivity.this, "活动已发起");
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onCFailure(Call<BaseModel<ActiveModel>> call, Throwable t) {
                                ToastUtils.getInstance().show(StartThemeActivitiesActivity.this, "发起失败");
                            }
                        });
            }
        });
    }
}
