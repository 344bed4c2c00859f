package com.bokecc.dance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bokecc.JobTest;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * The start example and the job "open the app": the app, created from the manifest by Robolectric,
 * goes from the launcher screen to MainActivity against the stand-in server. Prints each screen it
 * reaches and writes target/start.png of the last one.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends JobTest {

    @Test
    public void openTheAppShowsTheFeedFromTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        while (!(activity instanceof MainActivity)) {
            Intent next = nextStartedActivity(activity);
            assertTrue("no screen after " + activity.getClass().getSimpleName(), next != null && next.getComponent() != null);
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = start(type, next);
            print(activity);
        }
        final Activity main = activity;
        List<String> titles = seedVideoTitles();
        boolean shown = waitUntil(() -> texts(main).containsAll(titles));
        print(main);
        screenshot(main, new File("target/start.png"));
        assertTrue("the feed shows " + titles, shown);
    }

    // The titles of the seed's dance videos (item type 1; the feed shows tiny videos without one).
    private static List<String> seedVideoTitles() {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        JSONArray videos = JSON.parseObject(json).getJSONArray("videos");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            if (videos.getJSONObject(i).getIntValue("item_type") == 1) {
                titles.add(videos.getJSONObject(i).getString("title"));
            }
        }
        return titles;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + ": " + texts(activity));
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file);
    }
}
