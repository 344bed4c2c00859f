package com.bokecc.dance.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DancePictureDownloadServiceTest extends JobTest {

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void onWifiTheHotBackgroundsAreCached() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Robolectric.buildService(DancePictureDownloadService.class).create();
        assertTrue(waitUntil(() -> new File(FileUtils2.getHotBackgroundDir(), "1_1_effect.zip").isFile()
                && new File(FileUtils2.getHotBackgroundDir(), "1.png").isFile()));
    }

    @Test
    public void onWifiTheServiceStopsOnceTheBackgroundsAreCached() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        ServiceController<DancePictureDownloadService> service = Robolectric.buildService(DancePictureDownloadService.class).create();
        assertTrue(waitUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void onMobileDataNothingIsFetched() throws Exception {
        new File(FileUtils2.getHotBackgroundDir(), "1_1_effect.zip").delete();
        network(ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildService(DancePictureDownloadService.class).create();
        runFor(3000);
        assertFalse(new File(FileUtils2.getHotBackgroundDir(), "1_1_effect.zip").exists());
    }
}
