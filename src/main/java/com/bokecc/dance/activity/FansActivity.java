package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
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
import com.ixdatia.datasdk.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fans ("fan" true) or the followed users of the user "suid", a page at a time from
 * message&ac=fans or message&ac=follow; a user opens their space.
 */
public class FansActivity extends BaseActivity {
    private final List<UserModel> users = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private boolean fan;
    private String suid;
    private int page = 1;
    private boolean loading;
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        fan = getIntent().getBooleanExtra("fan", false);
        suid = getIntent().getStringExtra("suid");
        ((TextView) findViewById(R.id.title)).setText(fan ? "粉丝" : "关注");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentUtils.openUserProfile(FansActivity.this, users.get(position).id, 0);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1
                        && !loading && !noMore) {
                    loadUsers();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        loadUsers();
    }

    private void loadUsers() {
        loading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("ac", fan ? "fans" : "follow");
        map.put("suid", suid);
        map.put("page", page);
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getFansList(map), new SimpleResultCallback<List<UserModel>>() {
            @Override
            public void onSuccess(List<UserModel> list, ResultCallback.PageInfo pageInfo) throws Exception {
                loading = false;
                if (list == null || list.isEmpty()) {
                    noMore = true;
                    return;
                }
                for (UserModel user : list) {
                    users.add(user);
                    names.add(user.name);
                }
                adapter.notifyDataSetChanged();
                page++;
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                loading = false;
            }
        });
    }
}
