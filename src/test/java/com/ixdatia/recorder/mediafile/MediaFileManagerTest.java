package com.ixdatia.recorder.mediafile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaFileManagerTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void segmentsAddUpAndTheLastIsDeletedWithItsFile() throws Exception {
        MediaFileManager manager = MediaFileManager.getInstance();
        manager.deleteAll();
        File first = dir.newFile("1.mp4");
        File second = dir.newFile("2.mp4");
        manager.addMediaFile(first.getPath(), 1000);
        manager.addMediaFile(second.getPath(), 2500);
        assertEquals(3500, manager.getTotalDuration());
        assertEquals(Arrays.asList(first.getPath(), second.getPath()), manager.getMediaPaths());

        manager.removeLastMediaFile();
        assertFalse(second.exists());
        assertEquals(1000, manager.getTotalDuration());

        manager.deleteAll();
        assertFalse(first.exists());
        assertTrue(manager.getMediaPaths().isEmpty());
        manager.removeLastMediaFile();
        assertEquals(0, manager.getTotalDuration());
    }
}
