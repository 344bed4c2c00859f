package com.bokecc.dance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;

import java.io.File;

/**
 * Sends the downloaded file at "path" to a computer through an app that can take it (a chat
 * app's file transfer, mail, ...), chosen from the system share sheet.
 */
public class SendfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendfile);
        final File file = new File(getIntent().getStringExtra("path"));
        ((TextView) findViewById(R.id.title)).setText("发送到电脑");
        ((TextView) findViewById(R.id.tv_file_name)).setText(file.getName());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!file.exists()) {
                    ToastUtils.getInstance().show(SendfileActivity.this, "文件已经不存在");
                    return;
                }
                Uri uri = FileProvider.getUriForFile(SendfileActivity.this, "com.bokecc.tinyvideo.fileprovider", file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "发送到电脑"));
            }
        });
    }
}
