package com.ixdatia.libijk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerServiceTest {

    @Test
    public void onlyOnePlayerIsKeptAndTheReplacedOneIsStoppedAndReleased() {
        List<String> calls = new ArrayList<>();
        IMediaPlayer first = player("first", calls);
        IMediaPlayer second = player("second", calls);

        MediaPlayerService.setPlayer(first);
        MediaPlayerService.setPlayer(first);
        assertSame(first, MediaPlayerService.getPlayer());
        assertEquals(0, calls.size());

        MediaPlayerService.setPlayer(second);
        assertSame(second, MediaPlayerService.getPlayer());
        assertEquals(List.of("first.isPlaying", "first.stop", "first.release"), calls);

        MediaPlayerService.setPlayer(null);
        assertNull(MediaPlayerService.getPlayer());
        assertEquals("second.release", calls.get(calls.size() - 1));
    }

    private static IMediaPlayer player(String name, List<String> calls) {
        return (IMediaPlayer) Proxy.newProxyInstance(IMediaPlayer.class.getClassLoader(), new Class<?>[] {IMediaPlayer.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(name, args);
                    }
                    calls.add(name + "." + method.getName());
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
    }
}
