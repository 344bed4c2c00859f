package com.bokecc.dance.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bokecc.JobTest;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.dance.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MusicMissActivityTest extends JobTest {

    private MusicMissActivity open(String name, int from) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtils.openMusicMiss(host, name, from);
        Intent intent = nextStartedActivity(host);
        return start(MusicMissActivity.class, intent);
    }

    @Test
    public void aReportedSongIsSubmitted() throws Exception {
        logIn("13800000001");
        MusicMissActivity activity = open("月光下的舞", MusicMissActivity.FLAG_FROM_TINY);
        assertEquals("月光下的舞", ((EditText) activity.findViewById(R.id.edtMusicName)).getText().toString());
        tap(activity.findViewById(R.id.tvSubmit));
        assertTrue(waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void fromAShowTheAuthorIsRequired() throws Exception {
        logIn("13800000001");
        MusicMissActivity activity = open("月光下的舞", MusicMissActivity.FLAG_FROM_SHOW);
        tap(activity.findViewById(R.id.tvSubmit));
        runFor(1000);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edtMusicAuthor)).setText("示例乐队");
        tap(activity.findViewById(R.id.tvSubmit));
        assertTrue(waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
    }
}
