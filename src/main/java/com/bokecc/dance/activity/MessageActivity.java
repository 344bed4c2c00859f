package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.MessageNormal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The viewer's messages, newest first, a page at a time. Listing them marks them read, so the
 * stored unread count is cleared.
 */
public class MessageActivity extends BaseActivity {
    private final List<MessageNormal> messages = new ArrayList<>();
    private MessageAdapter adapter;
    private int page = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ((TextView) findViewById(R.id.title)).setText("我的消息");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_team_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openMessageTeam(MessageActivity.this, 0);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && !loading && !noMore) {
                    loadMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadMessages();
    }

    private void loadMessages() {
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("ac", "my_message");
        map.put("page", page);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getMyMessage(map), new SimpleResultCallback<ArrayList<MessageNormal>>() {
            @Override
            public void onSuccess(ArrayList<MessageNormal> list, ResultCallback.PageInfo pageInfo) throws Exception {
                loading = false;
                if (list == null || list.isEmpty()) {
                    noMore = true;
                    return;
                }
                if (page == 1) {
                    PreferenceUtils.setAllMessageNum(getApplicationContext(), 0);
                }
                messages.addAll(list);
                adapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                loading = false;
            }
        });
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageActivity.this).inflate(R.layout.item_message, parent, false);
            }
            MessageNormal message = messages.get(position);
            ((TextView) convertView.findViewById(R.id.tv_content)).setText(message.content);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(message.time);
            return convertView;
        }
    }
}
