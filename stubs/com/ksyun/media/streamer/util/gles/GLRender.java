// Stand-in for the KSYun streamer's GL renderer: there is no GL rendering, so it holds nothing.
package com.ksyun.media.streamer.util.gles;

public class GLRender {
}
