/*
 * Android service that holds one process-wide IMediaPlayer in a static field, so the player is
 * reachable through getPlayer from anywhere in the process. start launches the service by an
 * explicit intent. Clients cannot bind to it. setPlayer swaps the held player and stops and
 * releases the previous one.
 */
package com.ixdatia.libijk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    private static IMediaPlayer player = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service can only be started.
        return null;
    }

    public static void setPlayer(IMediaPlayer player) {
        // Passing the same instance again skips the release, so a live player is not torn down;
        // passing null releases the current player and leaves the slot empty.
        if (MediaPlayerService.player != null && MediaPlayerService.player != player) {
            if (MediaPlayerService.player.isPlaying())
                MediaPlayerService.player.stop();
            MediaPlayerService.player.release();
            MediaPlayerService.player = null;
        }
        MediaPlayerService.player = player;
    }

    public static IMediaPlayer getPlayer() {
        return player;
    }

}
