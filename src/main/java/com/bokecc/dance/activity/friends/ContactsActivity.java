package com.bokecc.dance.activity.friends;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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
 * Friends from the address book: the phone numbers are sent to follow&ac=rand_list and the users
 * it returns are listed with follow buttons. Without the contacts permission it asks for it.
 */
public class ContactsActivity extends BaseActivity {
    private final List<RecommendFollowModel> users = new ArrayList<>();
    private FollowRecommendAdapter<RecommendFollowModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ((TextView) findViewById(R.id.title)).setText("通讯录好友");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new FollowRecommendAdapter<>(this, R.layout.item_history_recommend, users);
        adapter.setFromPage("通讯录好友");
        listView.setAdapter(adapter);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadFriends();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFriends();
        }
    }

    private String readPhones() {
        List<String> phones = new ArrayList<>();
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                if (!TextUtils.isEmpty(number)) {
                    phones.add(number.replaceAll("[^0-9+]", ""));
                }
            }
            cursor.close();
        }
        return TextUtils.join(",", phones);
    }

    private void loadFriends() {
        ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService().getAttentionRecommend(readPhones())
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
