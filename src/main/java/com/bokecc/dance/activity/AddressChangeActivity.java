package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the address of the team passed as "teaminfo" (gcw_team&ac=save_address) and returns the
 * new address under "address".
 */
public class AddressChangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_change);
        final TeamInfo teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
        ((TextView) findViewById(R.id.title)).setText("舞队地址");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText addressEdit = (EditText) findViewById(R.id.edt_address);
        if (teamInfo != null && !TextUtils.isEmpty(teamInfo.address)) {
            addressEdit.setText(teamInfo.address);
        }
        TextView saveText = (TextView) findViewById(R.id.tvfinish);
        saveText.setText("保存");
        saveText.setVisibility(View.VISIBLE);
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String address = addressEdit.getText().toString().trim();
                if (TextUtils.isEmpty(address) || teamInfo == null) {
                    ToastUtils.getInstance().show(AddressChangeActivity.this, "请输入地址");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("teamid", teamInfo.teamid);
                map.put("address", address);
                RpcClient2.getInstance().request(AddressChangeActivity.this, RpcClient2.getBasicService2().saveTeamAddress(map),
                        new SimpleResultCallback<Object>() {
                            @Override
                            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                                Intent intent = new Intent();
                                intent.putExtra("address", address);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onFailure(String msg, int code) throws Exception {
                                ToastUtils.getInstance().show(AddressChangeActivity.this, msg);
                            }
                        });
            }
        });
    }
}
