/*
 * Binds a CoverFragment to its cover-editing layout and wires the touch-outside and preview clicks
 * to the fragment's handler methods. The constructor resolves and casts each id under source into
 * a target field, and unbind later nulls those fields and removes the listeners. Unlike the base
 * binding, it casts mSurfaceviewLayout to LinearLayout, binds mIvCover, and does not bind
 * mSurfaceviewBg. The target and the two clickable views are the state shared between construction
 * and the single allowed unbind.
 */
package com.bokecc.tinyvideo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bokecc.dance.views.DrawableCenterTextView;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.widget.AddTextViewLayout;
import com.lansosdk.videoeditor.DrawPadView;

public class CoverFragment_ViewBinding<T extends CoverFragment> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the binding as already cleared.
     */
    protected T target;
    /**
     * Retained so unbind can detach this view's listener after target.mTouchOutside is nulled.
     */
    private View touchOutsideView;
    private View previewView;

    /**
     * Must run on the main thread. Any id missing from source, or bound to a view of the wrong
     * class, throws IllegalStateException with the quoted field description.
     */
    @UiThread
    public CoverFragment_ViewBinding(final T target, View source) {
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
        // The layout must declare surfaceview_layout as a LinearLayout or a subclass, or the cast
        // fails when the binding is built.
        target.mSurfaceviewLayout = Utils.findRequiredViewAsType(source, R.id.surfaceview_layout, "field 'mSurfaceviewLayout'", LinearLayout.class);
        target.mAddTextViewLayout = Utils.findRequiredViewAsType(source, R.id.addtextview_layout, "field 'mAddTextViewLayout'", AddTextViewLayout.class);
        touchOutsideView = Utils.findRequiredView(source, R.id.touch_outside, "field 'mTouchOutside' and method 'onOutSideClick'");
        target.mTouchOutside = Utils.castView(touchOutsideView, R.id.touch_outside, "field 'mTouchOutside'", LinearLayout.class);
        // Debounced: once a click is handled, clicks on any debounced view are dropped until a
        // runnable posted to the view re-enables them.
        touchOutsideView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOutSideClick();
            }
        });
        target.mFocusEdt = Utils.findRequiredViewAsType(source, R.id.focus_edt, "field 'mFocusEdt'", EditText.class);
        target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", ImageView.class);
        // Resolved untyped first because it serves both mPreview and onIvPreviewClick; castView
        // then checks the DrawableCenterTextView type.
        previewView = Utils.findRequiredView(source, R.id.tv_preview, "field 'mPreview' and method 'onIvPreviewClick'");
        target.mPreview = Utils.castView(previewView, R.id.tv_preview, "field 'mPreview'", DrawableCenterTextView.class);
        previewView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onIvPreviewClick();
            }
        });
    }

    /**
     * Clears every field the constructor set, including mIvCover, then detaches listeners. Calling
     * it twice throws IllegalStateException.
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
            target.mIvCover = null;
            target.mPreview = null;

            // Removing the listeners breaks the view-to-fragment reference that the anonymous
            // classes hold through the captured target.
            touchOutsideView.setOnClickListener(null);
            touchOutsideView = null;
            previewView.setOnClickListener(null);
            previewView = null;
            // Done last, so the null check at the top rejects later calls.
            this.target = null;

        }
    }
}
