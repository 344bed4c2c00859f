/*
 * Clickable text span that paints its text in the c_2aa9f5 color resource without an underline. On
 * click, it passes the clicked view and the text given at construction to an OnLinkClickListener.
 * The context is kept only to resolve that color each time the span is drawn.
 */
package com.bokecc.dance.interfacepack;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bokecc.dance.R;

public class ClickableLinkSpan extends ClickableSpan {

	private OnLinkClickListener listener;

	private Context context;
	private String text;

	public ClickableLinkSpan(Context context, OnLinkClickListener clickListener, String text) {
		super();
		this.listener = clickListener;
		this.text = text;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		listener.onLinkClick(widget, text);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.c_2aa9f5));
		ds.setUnderlineText(false);
	}

	public interface OnLinkClickListener {
		void onLinkClick(View widget, String text);
	}

}
