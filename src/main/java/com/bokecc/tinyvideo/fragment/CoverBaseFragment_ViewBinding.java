/*
 * Connects a CoverBaseFragment to the views of its text-on-cover layout through ButterKnife's
 * Unbinder contract. The constructor looks up each id under source, casts it, stores it in a
 * target field, and attaches debounced click handlers to the touch-outside and preview views. The
 * binding keeps the target and those two clickable views so that unbind can later clear the fields
 * and detach the listeners. Construction must come first, and unbind may succeed only once.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.lansosdk.videoeditor.DrawPadView;

/**
 * 添加文字
 *
 */

public class CoverBaseFragment_ViewBinding<T extends CoverBaseFragment> implements Unbinder {
    /**
     * Set until unbind runs and null afterwards; unbind uses that null to detect a repeated call.
     */
    protected T target;
    /**
     * Kept apart from target.mTouchOutside so its listener can still be removed after the target's
     * fields have been nulled.
     */
    private View touchOutsideView;
    private View previewView;

    /**
     * Touches views, so it must run on the main thread. Each required lookup throws
     * IllegalStateException naming the field when the id is absent under source or the view has
     * another type, so a layout mismatch fails here and not later as a NullPointerException.
     */
    @UiThread
    public CoverBaseFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mDrawPadView = Utils.findRequiredViewAsType(source, R.id.surfaceview, "field 'mDrawPadView'", DrawPadView.class);
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
        target.mBgView = Utils.findRequiredViewAsType(source, R.id.bg_view, "field 'mBgView'", LinearLayout.class);
        target.mIvAddtextRw = Utils.findRequiredViewAsType(source, R.id.iv_addtext_rw, "field 'mIvAddtextRw'", ImageView.class);
        target.mIvAddtextWw = Utils.findRequiredViewAsType(source, R.id.iv_addtext_ww, "field 'mIvAddtextWw'", ImageView.class);
        target.mIvAddtextWr = Utils.findRequiredViewAsType(source, R.id.iv_addtext_wr, "field 'mIvAddtextWr'", ImageView.class);
        target.mIvAddtextCw = Utils.findRequiredViewAsType(source, R.id.iv_addtext_cw, "field 'mIvAddtextCw'", ImageView.class);
        target.mIvAddtextWindow = Utils.findRequiredViewAsType(source, R.id.iv_addtext_window, "field 'mIvAddtextWindow'", ImageView.class);
        target.mIvAddtextGw = Utils.findRequiredViewAsType(source, R.id.iv_addtext_gw, "field 'mIvAddtextGw'", ImageView.class);
        target.mIvAddtextBubble = Utils.findRequiredViewAsType(source, R.id.iv_addtext_bubble, "field 'mIvAddtextBubble'", ImageView.class);
        target.mIvAddtextBw = Utils.findRequiredViewAsType(source, R.id.iv_addtext_bw, "field 'mIvAddtextBw'", ImageView.class);
        target.mIvAddtextRtf = Utils.findRequiredViewAsType(source, R.id.iv_addtext_rtf, "field 'mIvAddtextRtf'", ImageView.class);
        target.mIvAddtextShz = Utils.findRequiredViewAsType(source, R.id.iv_addtext_shz, "field 'mIvAddtextShz'", ImageView.class);
        target.mSurfaceviewLayout = Utils.findRequiredViewAsType(source, R.id.surfaceview_layout, "field 'mSurfaceviewLayout'", RelativeLayout.class);
        target.mAddTextViewLayout = Utils.findRequiredViewAsType(source, R.id.addtextview_layout, "field 'mAddTextViewLayout'", AddTextViewLayout.class);
        // Fetched as a plain View because one view feeds both a field and a click method; the
        // separate cast keeps the error text naming both.
        touchOutsideView = Utils.findRequiredView(source, R.id.touch_outside, "field 'mTouchOutside' and method 'onOutSideClick'");
        target.mTouchOutside = Utils.castView(touchOutsideView, R.id.touch_outside, "field 'mTouchOutside'", LinearLayout.class);
        // After a debounced click is handled, further clicks on any debounced view are ignored
        // until a runnable posted to the view re-enables them, so a double tap reaches
        // onOutSideClick once.
        touchOutsideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOutSideClick();
            }
        });
        target.mFocusEdt = Utils.findRequiredViewAsType(source, R.id.focus_edt, "field 'mFocusEdt'", EditText.class);
        previewView = Utils.findRequiredView(source, R.id.tv_preview, "field 'mPreview' and method 'onIvPreviewClick'");
        target.mPreview = Utils.castView(previewView, R.id.tv_preview, "field 'mPreview'", DrawableCenterTextView.class);
        previewView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onIvPreviewClick();
            }
        });

        // Bound without a type, so any View subclass with this id satisfies it.
        target.mSurfaceviewBg = Utils.findRequiredView(source, R.id.surfaceview_bg, "field 'mSurfaceviewBg'");

    }

    /**
     * Nulls every bound field so the fragment stops holding the old view tree, then detaches both
     * listeners. A second call throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mDrawPadView = null;
            target.mSeekbar = null;
            target.mBgView = null;
            target.mIvAddtextRw = null;
            target.mIvAddtextWw = null;
            target.mIvAddtextWr = null;
            target.mIvAddtextCw = null;
            target.mIvAddtextWindow = null;
            target.mIvAddtextGw = null;
            target.mIvAddtextBubble = null;
            target.mIvAddtextBw = null;
            target.mIvAddtextRtf = null;
            target.mIvAddtextShz = null;
            target.mSurfaceviewLayout = null;
            target.mAddTextViewLayout = null;
            target.mTouchOutside = null;
            target.mFocusEdt = null;
            target.mPreview = null;
            target.mSurfaceviewBg = null;

            // The anonymous listeners capture target, so leaving them attached would keep the
            // fragment reachable from these views.
            touchOutsideView.setOnClickListener(null);
            touchOutsideView = null;
            previewView.setOnClickListener(null);
            previewView = null;
            // Cleared last, so a repeated unbind reaches the guard above.
            this.target = null;

        }
    }
}
