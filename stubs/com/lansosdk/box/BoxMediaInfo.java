// Stand-in for the LanSo editor's media probe (BoxMediaInfo): reads the facts from the file itself, an mp4's boxes (each track's tkhd, mdhd, hdlr, stsd and stsz) or an mp3's first frame header; nothing is decoded.
package com.lansosdk.box;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class BoxMediaInfo {

    private final String path;
    private boolean hasVideo;
    private boolean hasAudio;
    private String handler;
    private long timescale, duration, samples, sampleRate;
    private int width, height, rotation, channels;
    private String codec;

    public BoxMediaInfo(String path, boolean checkCodec) {
        this.path = path;
    }

    /** Reads the file; false when it is missing or has neither a video nor an audio track. */
    public boolean prepare() {
        if (path == null) return false;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            byte[] head = read(f, 0);
            if (head.length >= 8 && new String(head, 4, 4, "ISO-8859-1").equals("ftyp")) {
                readBoxes(f, 0, f.length());
            } else {
                long start = 0;
                if (head.length > 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
                    start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
                }
                readMp3(read(f, start), f.length() - start);
            }
            int bitRate = (int) (f.length() * 8 / Math.max(0.001f, Math.max(vDuration, aDuration)));
            vBitRate = hasVideo ? bitRate : 0;
            aBitRate = hasAudio ? bitRate : 0;
        } catch (IOException | RuntimeException e) {
            return false;
        }
        return hasVideo || hasAudio;
    }

    private void readBoxes(RandomAccessFile f, long pos, long end) throws IOException {
        while (pos + 8 <= end) {
            f.seek(pos);
            long size = f.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            f.readFully(type);
            String name = new String(type, "ISO-8859-1");
            long head = 8;
            if (size == 1) {
                size = f.readLong();
                head = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < head) return;
            if (name.equals("trak")) {
                handler = codec = null;
                timescale = duration = samples = sampleRate = width = height = rotation = channels = 0;
                readBoxes(f, pos + head, pos + size);
                endTrack();
            } else if (name.equals("moov") || name.equals("mdia") || name.equals("minf") || name.equals("stbl")) {
                readBoxes(f, pos + head, pos + size);
            } else if ("tkhd mdhd hdlr stsd stsz".contains(name)) {
                byte[] body = new byte[(int) Math.min(size - head, 256)];
                f.readFully(body);
                readBox(name, ByteBuffer.wrap(body));
            }
            pos += size;
        }
    }

    private void readBox(String name, ByteBuffer b) {
        boolean v1 = b.get(0) == 1;
        if (name.equals("tkhd")) {
            int matrix = v1 ? 52 : 40;
            rotation = (int) Math.round(Math.toDegrees(Math.atan2(b.getInt(matrix + 4), b.getInt(matrix)))) + 360;
            width = b.getInt(matrix + 36) >>> 16;
            height = b.getInt(matrix + 40) >>> 16;
        } else if (name.equals("mdhd")) {
            timescale = b.getInt(v1 ? 20 : 12) & 0xffffffffL;
            duration = v1 ? b.getLong(24) : b.getInt(16) & 0xffffffffL;
        } else if (name.equals("hdlr")) {
            handler = new String(b.array(), 8, 4);
        } else if (name.equals("stsd")) {
            codec = new String(b.array(), 12, 4);
            if ("vide".equals(handler) && b.getShort(40) > 0) {
                width = b.getShort(40) & 0xffff;
                height = b.getShort(42) & 0xffff;
            } else if ("soun".equals(handler)) {
                channels = b.getShort(32) & 0xffff;
                sampleRate = (b.getInt(40) & 0xffffffffL) >>> 16;
            }
        } else if (name.equals("stsz")) {
            samples = b.getInt(8) & 0xffffffffL;
        }
    }

    private void endTrack() {
        float seconds = timescale > 0 ? duration / (float) timescale : 0;
        if ("vide".equals(handler) && !hasVideo) {
            hasVideo = true;
            vWidth = vCodecWidth = width;
            vHeight = vCodecHeight = height;
            vRotateAngle = rotation % 360;
            vDuration = seconds;
            vTotalFrames = (int) samples;
            vFrameRate = seconds > 0 ? samples / seconds : 0;
        } else if ("soun".equals(handler) && !hasAudio) {
            hasAudio = true;
            aDuration = seconds;
            aChannels = channels;
            aSampleRate = (int) sampleRate;
            aCodecName = "mp4a".equals(codec) ? "aac" : codec;
        }
    }

    private static byte[] read(RandomAccessFile f, long pos) throws IOException {
        byte[] b = new byte[(int) Math.max(0, Math.min(f.length() - pos, 4096))];
        f.seek(pos);
        f.readFully(b);
        return b;
    }

    /** An mp3 (MPEG audio layer III): its first frame header, and the length from the constant bit rate. */
    private void readMp3(byte[] b, long length) {
        for (int i = 0; i + 4 <= b.length; i++) {
            if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe6) != 0xe2) continue;
            int version = (b[i + 1] >> 3) & 3;
            int kbps = (version == 3 ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}
                    : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0})[(b[i + 2] >> 4) & 15];
            int rate = new int[] {44100, 48000, 32000, 0}[(b[i + 2] >> 2) & 3] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
            if (kbps == 0 || rate == 0) continue;
            hasAudio = true;
            aSampleRate = rate;
            aChannels = ((b[i + 3] >> 6) & 3) == 3 ? 1 : 2;
            aDuration = (length - i) * 8f / (kbps * 1000);
            aCodecName = "mp3";
            return;
        }
    }

    public boolean isHaveVideo() {
        return hasVideo;
    }

    public boolean isHaveAudio() {
        return hasAudio;
    }

    public float vRotateAngle;

    public int vCodecHeight;

    public int vCodecWidth;

    public int vWidth;

    public int vHeight;

    public float vFrameRate;

    public int vTotalFrames;

    public int vBitRate;

    public float vDuration;

    public float aDuration;

    public int aChannels;

    public int aSampleRate;

    public int aBitRate;

    public String aCodecName;
}
