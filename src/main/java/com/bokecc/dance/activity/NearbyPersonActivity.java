package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.NearbyPerson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Dancers near the viewer (user&ac=local_user); a user opens their space.
 */
public class NearbyPersonActivity extends BaseActivity {
    private final List<NearbyPerson> persons = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_person);
        ((TextView) findViewById(R.id.title)).setText("附近的人");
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
                IntentUtils.openUserProfile(NearbyPersonActivity.this, persons.get(position).id, 0);
            }
        });
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getNearby(1)
                .enqueue(new DnsFallbackCallBack<List<NearbyPerson>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<NearbyPerson>>> call, BaseModel<List<NearbyPerson>> model) {
                        if (model != null && model.getDatas() != null) {
                            for (NearbyPerson person : model.getDatas()) {
                                persons.add(person);
                                names.add(person.name);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<NearbyPerson>>> call, Throwable t) {
                    }
                });
    }
}
