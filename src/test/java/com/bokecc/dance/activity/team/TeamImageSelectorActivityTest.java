package com.bokecc.dance.activity.team;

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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.bokecc.JobTest;
import com.bokecc.dance.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class TeamImageSelectorActivityTest extends JobTest {

    // The phone's media store, holding one photo.
    public static class Photos extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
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

    @Test
    public void aMemberUploadsAPhotoToTheTeamFeed() throws Exception {
        File photo = File.createTempFile("dance", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        Photos.path = photo.getPath();
        Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        logIn("13800000004");

        TeamDetailActivity team = start(TeamDetailActivity.class, new Intent().putExtra(TeamDetailActivity.PARAM_TEAMID, "501"));
        RecyclerView feed = team.findViewById(R.id.recycler_view);
        assertTrue(waitUntil(() -> feed.getChildCount() == 2));
        tap(feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_upload_photo));
        Intent pick = nextStartedActivity(team);
        TeamImageSelectorActivity selector = start(TeamImageSelectorActivity.class, pick);
        RecyclerView grid = selector.findViewById(R.id.rv_image);
        assertTrue(waitUntil(() -> grid.getChildCount() == 1));
        tap(grid.getChildAt(0).findViewById(R.id.iv_select));
        tap(selector.findViewById(R.id.tv_update_image));
        assertTrue(waitUntil(selector::isFinishing));
        assertEquals(TeamImageSelectorActivity.RESULT_OK, shadowOf(selector).getResultCode());

        shadowOf(team).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertTrue(waitUntil(() -> feed.getAdapter().getItemCount() == 3));
    }
}
