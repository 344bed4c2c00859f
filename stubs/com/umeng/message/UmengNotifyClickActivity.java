// Stand-in for the UMeng push SDK's vendor-notification activity: a plain Activity; no push arrives, so onMessage is only called by the app.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    public void onMessage(Intent intent) {
    }
}
