package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.FollowRecommendAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.RecommendFollowModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/**
 * Shown after registering: users to follow (follow&ac=recommend), each with a follow button.
 * "Done" closes it with RESULT_OK.
 */
public class RegisterRecommendActivity extends BaseActivity {
    private List<RecommendFollowModel> users = new ArrayList<>();
    private FollowRecommendAdapter<RecommendFollowModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_recommend);
        ((TextView) findViewById(R.id.title)).setText("推荐关注");
        TextView doneText = (TextView) findViewById(R.id.tvfinish);
        doneText.setText("完成");
        doneText.setVisibility(View.VISIBLE);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_recommend);
        adapter = new FollowRecommendAdapter<>(this, R.layout.item_history_recommend, users);
        adapter.setFromPage("注册推荐");
        listView.setAdapter(adapter);
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getRegiterAttentionRecommend()
                .enqueue(new DnsFallbackCallBack<List<RecommendFollowModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<RecommendFollowModel>>> call, BaseModel<List<RecommendFollowModel>> model) {
                        if (model != null && model.getDatas() != null) {
                            users.addAll(model.getDatas());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onCFailure(Call<BaseModel<List<RecommendFollowModel>>> call, Throwable t) {
                    }
                });
    }
}
