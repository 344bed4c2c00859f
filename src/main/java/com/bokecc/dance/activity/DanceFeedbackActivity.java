package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Feedbackmessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's feedback threads (txdfeed&ac=message_list); a thread opens its conversation.
 */
public class DanceFeedbackActivity extends BaseActivity {
    private final List<Feedbackmessage> messages = new ArrayList<>();
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dance_feedback);
        ((TextView) findViewById(R.id.title)).setText("意见反馈");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Feedbackmessage message = messages.get(position);
                IntentUtils.openFeedbackMessageDetail(DanceFeedbackActivity.this, "意见反馈", message.type,
                        String.valueOf(position), message.id);
            }
        });
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getDanceFeedbackMessage(1), new SimpleResultCallback<ArrayList<Feedbackmessage>>() {
            @Override
            public void onSuccess(ArrayList<Feedbackmessage> list, ResultCallback.PageInfo pageInfo) throws Exception {
                if (list != null) {
                    for (Feedbackmessage message : list) {
                        messages.add(message);
                        rows.add(message.time + "\n" + message.content);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
            }
        });
    }
}
