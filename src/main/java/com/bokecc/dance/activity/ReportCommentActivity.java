package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the comment EXTRA_CID under the video EXTRA_VID with one chosen reason.
 */
public class ReportCommentActivity extends BaseActivity {
    private static final String[] REASONS = {"色情低俗", "政治敏感", "广告", "谩骂攻击", "其他"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        final String cid = getIntent().getStringExtra("EXTRA_CID");
        final String vid = getIntent().getStringExtra("EXTRA_VID");
        ((TextView) findViewById(R.id.title)).setText("举报");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final ListView listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, REASONS));
        findViewById(R.id.tvok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = listView.getCheckedItemPosition();
                if (position == ListView.INVALID_POSITION) {
                    ToastUtils.getInstance().show(ReportCommentActivity.this, "请选择举报原因");
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                if (!TextUtils.isEmpty(cid)) {
                    map.put("cid", cid);
                }
                map.put("vid", vid);
                map.put("content", REASONS[position]);
                RpcClient2.getInstance().request(ReportCommentActivity.this, RpcClient2.getBasicService2().reportComment(map),
                        new SimpleResultCallback<String>() {
                            @Override
                            public void onSuccess(String s, ResultCallback.PageInfo pageInfo) throws Exception {
                                ToastUtils.getInstance().show(ReportCommentActivity.this, "举报成功");
                                finish();
                            }

                            @Override
                            public void onFailure(String message, int code) throws Exception {
                                ToastUtils.getInstance().show(ReportCommentActivity.this, message);
                            }
                        });
            }
        });
    }
}
