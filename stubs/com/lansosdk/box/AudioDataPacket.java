// Stand-in for the LanSo editor's engine (AudioDataPacket): a plain stand-in; nothing is decoded, encoded or rendered.
package com.lansosdk.box;

public class AudioDataPacket {

    public AudioDataPacket(long p0, byte[] p1) {}
}
