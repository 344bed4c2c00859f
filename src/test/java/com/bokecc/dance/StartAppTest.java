package com.bokecc.dance;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/**
 * The start example and the job "open the app": the app, created from the manifest by Robolectric,
 * goes from the launcher screen to MainActivity against the stand-in server. Prints each screen it
 * reaches and writes target/start.png of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class StartAppTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(RpcConfig.baseUrlProperty, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(RpcConfig.baseUrlProperty);
    }

    @Test
    public void openTheAppShowsTheFeedFromTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(activity);
        while (!(activity instanceof MainActivity)) {
            Intent next = nextStartedActivity(activity);
            assertTrue("no screen after " + activity.getClass().getSimpleName(), next != null);
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
            print(activity);
        }
        List<String> titles = seedVideoTitles();
        boolean shown = false;
        for (long end = System.currentTimeMillis() + 20000; !shown && System.currentTimeMillis() < end; ) {
            runFor(100);
            shown = texts(activity.getWindow().getDecorView()).containsAll(titles);
        }
        print(activity);
        screenshot(activity, new File("target/start.png"));
        assertTrue("the feed shows " + titles, shown);
    }

    private static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            runFor(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
        }
        return null;
    }

    // Runs the main looper's due tasks for the given time, letting background requests answer.
    private static void runFor(long millis) throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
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

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + ": " + texts(activity.getWindow().getDecorView()));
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
