/*
 * Binds an EffectFragment to the effects layout: the drawing surface, recycler list, timeline seek
 * bar and side labels. One debounced click handler connects the preview view to the fragment. The
 * constructor fills the target's fields and unbind nulls them and detaches that listener; unbind
 * works once after construction.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.widget.EffectTimeLineSeekBar;
import com.lansosdk.videoeditor.DrawPadView;

/**
 * 特效
 *
 */

public class EffectFragment_ViewBinding<T extends EffectFragment> implements Unbinder {
    protected T target;
    /**
     * Only the preview view carries a listener, so it is the only view kept for unbind.
     */
    private View previewView;

    /**
     * Runs on the main thread; each required lookup throws IllegalStateException naming the field
     * if the id is missing or has a different view class.
     */
    @UiThread
    public EffectFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.drawpadview, "field 'mDrawPadView'", DrawPadView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mParentlayout = Utils.findRequiredViewAsType(source, R.id.parentlayout, "field 'mParentlayout'", LinearLayout.class);
        target.mSeekbarTimeline = Utils.findRequiredViewAsType(source, R.id.seekbar_timeline, "field 'mSeekbarTimeline'", EffectTimeLineSeekBar.class);
        previewView = Utils.findRequiredView(source, R.id.tv_preview, "field 'mTvPreview' and method 'onViewClicked'");
        target.mTvPreview = Utils.castView(previewView, R.id.tv_preview, "field 'mTvPreview'", DrawableCenterTextView.class);
        // Repeated taps are suppressed until the posted re-enable runnable runs, so onViewClicked
        // is not called twice for one double tap.
        previewView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
        target.mTvLeft = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'mTvLeft'", TextView.class);
        target.mTvRight = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'mTvRight'", TextView.class);
    }

    /**
     * Nulls the seven bound fields and removes the preview listener; a repeated call hits the
     * null-target guard and throws.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mDrawPadView = null;
            target.mRecyclerView = null;
            target.mParentlayout = null;
            target.mSeekbarTimeline = null;
            target.mTvPreview = null;
            target.mTvLeft = null;
            target.mTvRight = null;

            previewView.setOnClickListener(null);
            previewView = null;
            this.target = null;

        }
    }
}
