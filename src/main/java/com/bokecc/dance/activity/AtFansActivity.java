package com.bokecc.dance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Members;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks users to mention among those the viewer follows (message&ac=all_follow). "Done" returns
 * the checked ones as an ArrayList of Members under "atuser".
 */
public class AtFansActivity extends BaseActivity {
    private final ArrayList<Members> members = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_fans);
        ((TextView) findViewById(R.id.title)).setText("选择提醒的人");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView doneText = (TextView) findViewById(R.id.tvfinish);
        doneText.setText("完成");
        doneText.setVisibility(View.VISIBLE);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Members> checked = new ArrayList<>();
                SparseBooleanArray positions = listView.getCheckedItemPositions();
                for (int i = 0; i < members.size(); i++) {
                    if (positions.get(i)) {
                        members.get(i).isAt = true;
                        checked.add(members.get(i));
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("atuser", checked);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        Map<String, Object> map = new HashMap<>();
        map.put("suid", getIntent().getStringExtra("suid"));
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().atFans(map), new SimpleResultCallback<ArrayList<Members>>() {
            @Override
            public void onSuccess(ArrayList<Members> list, ResultCallback.PageInfo pageInfo) throws Exception {
                if (list != null) {
                    for (Members member : list) {
                        members.add(member);
                        names.add(member.getName());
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
