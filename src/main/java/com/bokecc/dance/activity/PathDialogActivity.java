package com.bokecc.dance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.SdCardScanner;
import com.bokecc.basic.utils.StorageStats;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks where downloads go: the phone storage (the first storage found, flag "0") or an SD card
 * (flag "1"). The storages come from the same scan SetActivity ran, as its SdScanFlag records.
 */
public class PathDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_dialog);
        final List<String> paths = new ArrayList<>();
        if ("1".equals(PreferenceUtils.getSdScanFlag(this))) {
            paths.addAll(SdCardScanner.findStoragePaths());
        } else {
            for (StorageStats.StorageInfo info : StorageStats.listSdCards()) {
                paths.add(info.path);
            }
        }
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            labels.add((i == 0 ? "手机存储" : "SD卡存储") + "\n" + paths.get(i));
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PreferenceUtils.setDownloadPathFlag(position == 0 ? "0" : "1");
                PreferenceUtils.setDownloadPath(paths.get(position));
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
