package com.bokecc.tinyvideo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.bitmapscache.ImageCacheManager;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TinyVideoEditorActivityTest extends JobTest {

    @Test
    public void finishOnTheCoverTabHandsTheVideoAndCoverToPublishing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String video = shotVideo();
        IntentUtils.openTinyVideoEditor(host, video, mic(), "0", covers(), "0", false, "0", "0", null);
        TinyVideoEditorActivity activity = start(TinyVideoEditorActivity.class, nextStartedActivity(host));
        runFor(500);

        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_cover)).isChecked());
        tap(activity.findViewById(R.id.iv_addtext_ww));
        assertEquals(1, ((AddTextViewLayout) activity.findViewById(R.id.addtextview_layout)).getViewSize());
        slideToLastFrame(activity.findViewById(R.id.seekbar));
        tap(activity.findViewById(R.id.tv_finish));
        runFor(100);

        Intent next = nextStartedActivity(activity);
        assertEquals(TinyVideoSendActivity.class.getName(), next.getComponent().getClassName());
        Bundle data = next.getBundleExtra("data");
        assertEquals(video, data.getString("srcvideopath"));
        assertTrue(new File(data.getString("srccoverpath")).length() > 0);
        assertEquals("320", data.getString("srccoverpathwidth"));
        assertEquals("1", data.getString("fromAct"));
        assertEquals(1000000, data.getLong("time"));
    }

    @Test
    public void reEditFromDraftsReturnsTheResultInstead() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoEditorForResult(host, shotVideo(), mic(), "0", covers(), "0", true, "0", "0", 235);
        TinyVideoEditorActivity activity = start(TinyVideoEditorActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        runFor(500);

        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_cover)).isChecked());
        tap(activity.findViewById(R.id.tv_finish));

        assertTrue(waitUntil(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("srccoverpath")).exists());
    }

    @Test
    public void finishRightAfterOpeningTheEffectTabMovesOnToTheCover() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoEditor(host, shotVideo(), mic(), "0", covers(), "0", false, "0", "0", null);
        TinyVideoEditorActivity activity = start(TinyVideoEditorActivity.class, nextStartedActivity(host));
        runFor(500);

        tap(activity.findViewById(R.id.radio_effect));
        assertTrue(waitUntil(() -> activity.findViewById(R.id.seekbar_timeline) != null));
        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);

        assertTrue(((RadioButton) activity.findViewById(R.id.radio_cover)).isChecked());
        View addText = activity.findViewById(R.id.iv_addtext_ww);
        assertTrue(addText != null && addText.isShown());
    }

    @Test
    public void aRecreatedEditorShowsOnlyTheTabItWasOn() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoEditor(host, shotVideo(), mic(), "0", covers(), "0", false, "0", "0", null);
        ActivityController<TinyVideoEditorActivity> editor = Robolectric.buildActivity(TinyVideoEditorActivity.class, nextStartedActivity(host)).setup();
        runFor(500);
        tap(editor.get().findViewById(R.id.tv_finish));
        runFor(500);

        editor.recreate();
        runFor(500);

        assertTrue(((RadioButton) editor.get().findViewById(R.id.radio_cover)).isChecked());
        assertEquals(1, editor.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theFilterTabOpensForADraftWithNoEffectId() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoEditor(host, shotVideo(), mic(), null, covers(), "0", false, "0", "0", null);
        TinyVideoEditorActivity activity = start(TinyVideoEditorActivity.class, nextStartedActivity(host));
        runFor(500);

        tap(activity.findViewById(R.id.radio_filter));
        runFor(1500);

        assertEquals("0", activity.mEffectId);
    }

    @Test
    public void aTextDraggedPinchedAndTurnedOnItselfFollowsTheFingers() throws Exception {
        EditText text = coverText(R.id.iv_addtext_cw);
        View layout = (View) text.getParent();
        float x = text.getX(), cx = x + text.getWidth() / 2f, cy = text.getY() + text.getHeight() / 2f;
        touch(layout, MotionEvent.ACTION_DOWN, cx, cy);
        touch(layout, MotionEvent.ACTION_MOVE, cx + 30, cy + 10);
        touch(layout, MotionEvent.ACTION_UP, cx + 30, cy + 10);
        assertEquals(x + 30, text.getX(), 1);

        cx += 30;
        cy += 10;
        touch(layout, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(layout, MotionEvent.ACTION_MOVE, cx - 30, cy, cx + 30, cy);
        touch(layout, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 30, cy, cx + 30, cy);
        touch(layout, MotionEvent.ACTION_UP, cx - 30, cy);
        assertEquals(30, text.getTextSize(), 1);

        float dx = 20 * (float) Math.cos(Math.PI / 6), dy = 20 * (float) Math.sin(Math.PI / 6);
        touch(layout, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(layout, MotionEvent.ACTION_POINTER_UP, cx - 20, cy, cx + 20, cy);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN, cx - 20, cy, cx + 20, cy);
        touch(layout, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        assertEquals(30, text.getRotation(), 1);

        touch(layout, MotionEvent.ACTION_POINTER_UP, cx - dx, cy - dy, cx + dx, cy + dy);
        touch(layout, MotionEvent.ACTION_UP, cx + dx, cy + dy);
        touch(layout, MotionEvent.ACTION_DOWN, cx - 20, cy);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 20, cy, cx + 20, cy);
        touch(layout, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        assertEquals(60, text.getRotation(), 1);
    }

    @Test
    public void aPinchBesideATextScalesItAfterTheFirstFingerLifts() throws Exception {
        EditText text = coverText(R.id.iv_addtext_cw);
        View layout = (View) text.getParent();
        touch(layout, MotionEvent.ACTION_DOWN, 100, 200);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200);
        touch(layout, MotionEvent.ACTION_POINTER_UP, 100, 200, 200, 200);
        touch(layout, MotionEvent.ACTION_POINTER_DOWN, 100, 200, 200, 200);
        touch(layout, MotionEvent.ACTION_MOVE, 50, 200, 250, 200);
        assertEquals(40, text.getTextSize(), 1);
        runFor(100);
        assertTrue(text.getWidth() >= text.getPaint().measureText("你好你好"));
    }

    /** The cover tab's text of the given style, as a user adds it and types four characters. */
    private static EditText coverText(int style) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openTinyVideoEditor(host, shotVideo(), mic(), "0", covers(), "0", false, "0", "0", null);
        TinyVideoEditorActivity activity = start(TinyVideoEditorActivity.class, nextStartedActivity(host));
        runFor(500);
        tap(activity.findViewById(R.id.tv_finish));
        runFor(500);
        tap(activity.findViewById(style));
        EditText text = (EditText) ((AddTextViewLayout) activity.findViewById(R.id.addtextview_layout)).getChildAt(0);
        text.setText("你好你好");
        runFor(100);
        return text;
    }

    /** Fingers on the view at x, y pairs in its coordinates, the pointer ids counting from 0. */
    private static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String shotVideo() throws Exception {
        File file = new File(FileUtils2.getTinyVideoVideoDir(), System.nanoTime() + ".mp4");
        file.getParentFile().mkdirs();
        Files.copy(ApiServer.class.getResourceAsStream("seed/video.mp4"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getAbsolutePath();
    }

    /** A tap at the end of the cover's frame bar, as a user picks the last frame. */
    static void slideToLastFrame(View bar) {
        tap(bar);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, 1, 0));
    }

    public static TinyMp3ItemModel mic() {
        TinyMp3ItemModel item = new TinyMp3ItemModel();
        item.setId("0");
        item.setName("null");
        return item;
    }

    public static ArrayList<String> covers() {
        ImageCacheManager.getInstance().init(host(), "covers", 4 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 90,
                ImageCacheManager.CacheType.MEMORY);
        ImageCacheManager.getInstance().putBitmap("0", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ImageCacheManager.getInstance().putBitmap("1000000", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        return new ArrayList<>(Arrays.asList("0", "1000000"));
    }

    private static android.content.Context host() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
