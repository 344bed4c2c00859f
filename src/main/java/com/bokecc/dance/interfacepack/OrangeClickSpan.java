/*
 * A ClickableSpan that draws its text in the c_ff9800 colour resource with no underline and, when
 * tapped, passes the clicked view and the link text given at construction to its listener.
 */
package com.bokecc.dance.interfacepack;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bokecc.dance.R;

public class OrangeClickSpan extends ClickableSpan {
    private String linkText;
    private Context context;
    private OnSpanClickListener listener;

    public OrangeClickSpan(Context context, OnSpanClickListener listener, String linkText){
        this.listener = listener;
        this.linkText = linkText;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        listener.onSpanClick(v, linkText);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // With a null context the paint keeps the colour it already has; only the underline is
        // turned off.
        if (context != null){
           ds.setColor(context.getResources().getColor(R.color.c_ff9800));
        }
        ds.setUnderlineText(false);
    }

    public interface OnSpanClickListener{
        public void onSpanClick(View v, String linkText);
    }
}
