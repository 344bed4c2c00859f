package com.bokecc.dance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * The official account's conversation: the viewer's feedback so far (message&ac=txdfeed) and a box
 * to send more (message&ac=txdfeed_add).
 */
public class IxdaTiaGuanfangActivity extends BaseActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.title)).setText("官方客服");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        contentEdit = (EditText) findViewById(R.id.edt_content);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        loadFeedback();
    }

    private void loadFeedback() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getFeedback(1), new SimpleResultCallback<ArrayList<Feedback>>() {
            @Override
            public void onSuccess(ArrayList<Feedback> list, ResultCallback.PageInfo pageInfo) throws Exception {
                rows.clear();
                if (list != null) {
                    for (Feedback feedback : list) {
                        rows.add(feedback.time + "\n" + feedback.content);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
            }
        });
    }

    private void send() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.getInstance().show(this, "请填写反馈内容");
            return;
        }
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().sendFeedback(content), new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                contentEdit.setText("");
                loadFeedback();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().show(IxdaTiaGuanfangActivity.this, message);
            }
        });
    }
}
