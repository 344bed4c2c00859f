package com.bokecc.tinyvideo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.bokecc.JobTest;
import com.bokecc.dance.activity.VideoCropActivity;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.activity.TinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AlbumFragmentTest extends JobTest {
    private static final List<Object[]> rows = new ArrayList<>();
    private static boolean unreadable;

    @Before
    public void gallery() {
        rows.clear();
        unreadable = false;
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void aPickedGalleryVideoOpensCropWithIt() throws Exception {
        String video = TinyVideoEditorActivityTest.shotVideo();
        rows.add(new Object[] {1, TinyVideoEditorActivityTest.shotVideo(), "first", "video/mp4", "first.mp4", 6000, 360, 640, 1000, 1700000000});
        rows.add(new Object[] {2, video.replace(".mp4", ".3gp"), "clip", "video/3gpp", "clip.3gp", 6000, 360, 640, 1000, 1650000000});
        rows.add(new Object[] {3, video, "dance", "video/mp4", "dance.mp4", 6000, 360, 640, 1000, 1600000000});
        TinyVideoActivity activity = openAlbum();

        GridView grid = album(activity).findViewById(R.id.gv_album);
        assertTrue(waitUntil(() -> grid.getAdapter().getCount() == 2));
        shadowOf(Looper.getMainLooper()).idle();
        // the first video is preselected; the user picks the second
        tap(grid.getChildAt(1).findViewById(R.id.iv_album));
        tap(album(activity).findViewById(R.id.tv_finish));

        Intent crop = nextStartedActivity(activity);
        assertEquals(VideoCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(video, crop.getStringExtra("path"));
    }

    @Test
    public void anEmptyGalleryShowsTheEmptyHint() throws Exception {
        TinyVideoActivity activity = openAlbum();

        assertTrue(waitUntil(() -> album(activity).findViewById(R.id.gv_album).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, album(activity).findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void anUnreadableGalleryKeepsTheVideosListedBefore() throws Exception {
        rows.add(new Object[] {3, TinyVideoEditorActivityTest.shotVideo(), "dance", "video/mp4", "dance.mp4", 6000, 360, 640, 1000, 1600000000});
        TinyVideoActivity before = openAlbum();
        assertTrue(waitUntil(() -> ((GridView) album(before).findViewById(R.id.gv_album)).getAdapter().getCount() == 1));
        before.finish();
        unreadable = true;
        TinyVideoActivity activity = openAlbum();

        GridView grid = album(activity).findViewById(R.id.gv_album);
        runFor(1000);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private static TinyVideoActivity openAlbum() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TinyVideoActivity.class)
                .putExtra("tab", TinyVideoActivity.TAB_ALBUM);
        TinyVideoActivity activity = start(TinyVideoActivity.class, intent);
        runFor(500);
        return activity;
    }

    private static View album(TinyVideoActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("0").getView();
    }

    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (unreadable) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.TITLE, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
