// Stand-in for the KSYun streamer's texture filter base.
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase extends ImgFilterBase {
}
