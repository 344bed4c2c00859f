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
import com.ixdatia.datasdk.model.Feedbackmessageinfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One feedback conversation (txdfeed&ac=message_info) with a box to reply
 * (txdfeed&ac=message_send). The thread id comes as "page", its type as "uid"; a reply sets
 * RESULT_OK.
 */
public class FeedbackMessageDetailActivity extends BaseActivity {
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText contentEdit;
    private String threadId;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        threadId = getIntent().getStringExtra("page");
        type = getIntent().getStringExtra("uid");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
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
        loadMessages();
    }

    private Map<String, Object> threadParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", threadId);
        map.put("type", type);
        return map;
    }

    private void loadMessages() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getDanceFeedbackMessageinfo(threadParams()),
                new SimpleResultCallback<ArrayList<Feedbackmessageinfo>>() {
                    @Override
                    public void onSuccess(ArrayList<Feedbackmessageinfo> list, ResultCallback.PageInfo pageInfo) throws Exception {
                        rows.clear();
                        if (list != null) {
                            for (Feedbackmessageinfo info : list) {
                                rows.add(info.time + "\n" + info.content);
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
        Map<String, Object> map = threadParams();
        map.put("content", content);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().sendDanceFeedback(map), new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                contentEdit.setText("");
                setResult(RESULT_OK);
                loadMessages();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().show(FeedbackMessageDetailActivity.this, message);
            }
        });
    }
}
