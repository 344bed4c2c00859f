package com.bokecc.dance.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bokecc.JobTest;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.R;
import com.bokecc.tinyvideo.activity.ExampleTinyVideoActivity;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TalentVideoPanelTest extends JobTest {

    @Test
    public void shootWithThisVideosMusic() throws Exception {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        View header = player.getLayoutInflater().inflate(R.layout.com_dance_player_header, null, false);
        player.setContentView(header);
        TalentVideoPanel panel = new TalentVideoPanel(player,
                RpcHelper.getInstance(RuntimeEnvironment.getApplication()).getVideoById("105"), header, 1);
        panel.loadTeachInfos();
        TextView mp3Name = header.findViewById(R.id.tv_mp3name);
        assertTrue(waitUntil(() -> "欢快的早晨".equals(mp3Name.getText().toString())));
        tap(header.findViewById(R.id.rl_mp3info));
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ExampleTinyVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", ((TinyMp3ItemModel) next.getSerializableExtra("tinymp3")).getId());
    }
}
