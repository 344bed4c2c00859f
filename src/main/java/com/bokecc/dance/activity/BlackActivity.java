package com.bokecc.dance.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.BlackList;

import java.util.ArrayList;
import java.util.List;

/**
 * The viewer's blacklist (user&ac=user_black_list). Tapping a user offers to take them off it
 * (user&ac=del_user_black).
 */
public class BlackActivity extends BaseActivity {
    private final List<BlackList> blacks = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black);
        ((TextView) findViewById(R.id.title)).setText("黑名单");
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
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final BlackList black = blacks.get(position);
                DialogHelper.createGeneralDialog(BlackActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeBlack(black);
                    }
                }, null, null, "将" + names.get(position) + "移出黑名单？", "确定", "取消");
            }
        });
        loadBlackList();
    }

    private void loadBlackList() {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getBlackList(), new SimpleResultCallback<List<BlackList>>() {
            @Override
            public void onSuccess(List<BlackList> list, ResultCallback.PageInfo pageInfo) throws Exception {
                blacks.clear();
                names.clear();
                if (list != null) {
                    for (BlackList black : list) {
                        blacks.add(black);
                        names.add(black.name);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().show(BlackActivity.this, message);
            }
        });
    }

    private void removeBlack(final BlackList black) {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().delBlackList(black.uid), new SimpleResultCallback<Object>() {
            @Override
            public void onSuccess(Object o, ResultCallback.PageInfo pageInfo) throws Exception {
                int index = blacks.indexOf(black);
                if (index >= 0) {
                    blacks.remove(index);
                    names.remove(index);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int code) throws Exception {
                ToastUtils.getInstance().show(BlackActivity.this, message);
            }
        });
    }
}
