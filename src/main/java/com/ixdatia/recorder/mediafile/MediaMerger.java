package com.ixdatia.recorder.mediafile;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ixdatia.recorder.mediafile.merge.MergeListener;
import com.ixdatia.recorder.utils.RecorderLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins MP4 segments of the same format one after another into a single file, without
 * re-encoding. The work runs on its own thread; the listener is called from it.
 */
public class MediaMerger {
    private static final String TAG = "MediaMerger";
    private static MediaMerger instance;

    public static MediaMerger getInstance() {
        if (instance == null) {
            instance = new MediaMerger();
        }
        return instance;
    }

    public void merge(final List<String> inputPaths, final String outputPath, final MergeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                boolean success;
                try {
                    mergeFiles(inputPaths, outputPath, listener);
                    success = true;
                } catch (IOException | RuntimeException e) {
                    RecorderLog.error(TAG, "merge failed", e);
                    success = false;
                }
                if (listener != null) {
                    listener.onFinished(success);
                }
            }
        }, TAG).start();
    }

    private void mergeFiles(List<String> inputPaths, String outputPath, MergeListener listener) throws IOException {
        MediaMuxer muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        try {
            int videoTrack = -1;
            int audioTrack = -1;
            // the tracks are taken from the first segment
            MediaExtractor first = new MediaExtractor();
            try {
                first.setDataSource(inputPaths.get(0));
                for (int i = 0; i < first.getTrackCount(); i++) {
                    MediaFormat format = first.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("video/") && videoTrack < 0) {
                        videoTrack = muxer.addTrack(format);
                    } else if (mime.startsWith("audio/") && audioTrack < 0) {
                        audioTrack = muxer.addTrack(format);
                    }
                }
            } finally {
                first.release();
            }
            muxer.start();

            ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long offsetUs = 0;
            for (int n = 0; n < inputPaths.size(); n++) {
                if (listener != null) {
                    listener.onProgress(n + 1, inputPaths.size());
                }
                MediaExtractor extractor = new MediaExtractor();
                long lastUs = 0;
                try {
                    extractor.setDataSource(inputPaths.get(n));
                    for (int i = 0; i < extractor.getTrackCount(); i++) {
                        String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                        int target = mime.startsWith("video/") ? videoTrack : mime.startsWith("audio/") ? audioTrack : -1;
                        if (target < 0) {
                            continue;
                        }
                        extractor.selectTrack(i);
                        while (true) {
                            int size = extractor.readSampleData(buffer, 0);
                            if (size < 0) {
                                break;
                            }
                            info.offset = 0;
                            info.size = size;
                            info.presentationTimeUs = offsetUs + extractor.getSampleTime();
                            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                            muxer.writeSampleData(target, buffer, info);
                            lastUs = Math.max(lastUs, extractor.getSampleTime());
                            extractor.advance();
                        }
                        extractor.unselectTrack(i);
                    }
                } finally {
                    extractor.release();
                }
                // the next segment starts one frame after this one's last sample
                offsetUs += lastUs + 33000;
            }
            muxer.stop();
        } finally {
            muxer.release();
        }
    }
}
