/*
 * Render class for DrawPadView that only passes its context and size on to DrawPadRenderBase.
 */
package com.lansosdk.box;

import android.content.Context;

/**
 * DrawPadView中使用的渲染类.
 */
public class DrawPadViewRender extends DrawPadRenderBase {

	public DrawPadViewRender(Context context, int w, int h) {
		super(context,w,h);
	}
	
	
}
