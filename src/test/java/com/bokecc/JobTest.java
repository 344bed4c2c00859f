package com.bokecc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bokecc.basic.rpc.RpcConfig;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.ixdatia.datasdk.model.Account;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.ApiServer;

/**
 * Base of the job tests: the app created from the manifest, the stand-in API server at the app's
 * base-URL setting (a fresh store for each test class), and the main looper run while requests answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class JobTest {
    protected static ApiServer server;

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

    @Before
    public void loggedOut() {
        AccountUtil.clearAccount();
    }

    /** A part of the stand-in server's seed (video&ac=screen_home's "screen", main&ac=update_flow2's "release"), changed as an operator would. */
    protected static JSONObject seed(String key) throws Exception {
        Field storeField = ApiServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field seedField = store.getClass().getDeclaredField("seed");
        seedField.setAccessible(true);
        return ((JSONObject) seedField.get(store)).getJSONObject(key);
    }

    /** Logs in as a seed user the way the login screen does, and returns the stored account. */
    protected static Account logIn(String mobile) throws Exception {
        Account account = RpcHelper.getInstance(RuntimeEnvironment.getApplication())
                .login("3", "login", null, mobile, "123456", null, "86", null);
        AccountUtil.saveAccount(account);
        return account;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper's due tasks for the given time, as real time passes for background requests. */
    protected static void runFor(long millis) throws InterruptedException {
        for (long done = 0; done < millis; done += 100) {
            Thread.sleep(Math.min(100, millis));
            shadowOf(Looper.getMainLooper()).idleFor(Math.min(100, millis - done), TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds of real time. */
    protected static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            runFor(100);
        }
        return condition.call();
    }

    /** The next activity the given one started, waiting for it up to twenty seconds of real time. */
    protected static Intent nextStartedActivity(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Taps a control as a user does: after layout it must be shown with a width and a height. */
    protected static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not seen with a size", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
    }

    /** The texts of the visible text views under the given view. */
    protected static List<String> texts(View view) {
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

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
