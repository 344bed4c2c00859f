/*
 * Shows a full-screen loading overlay with a message. The constructor inflates a layout, sets its
 * text and starts an animation on its progress view. show attaches that inflated view directly to
 * the WindowManager as a system-alert window; this View subclass itself is never attached. The
 * static current field points at the popup that last showed successfully, and dismiss clears it.
 * An EditText in the layout listens for the Back key so the overlay can close itself.
 */
package com.bokecc.dance.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;

public class ProgressPopup extends View {
    Context context;
    /**
     * Set by show only after addView succeeds; a successful dismiss on any popup sets it to null.
     */
    public static ProgressPopup current;
    WindowManager windowManager;
    View contentView;
    View progressView;
    TextView textView;
    Animation animation;

    public ProgressPopup(Context context, String text) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        contentView = LayoutInflater.from(this.context).inflate(R.layout.progress_view, null);
        progressView = contentView.findViewById(R.id.progressView);
        textView = (TextView) contentView.findViewById(R.id.text);

        textView.setText(text);

        animation = AnimationUtils.loadAnimation(this.context, R.anim.wave1);
        progressView.startAnimation(animation);
        EditText emptyEdit = (EditText) contentView.findViewById(R.id.emptyEdit);
        emptyEdit.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Back dismisses, so the matching key-up does not act
                // again. Returning false leaves the event to other handlers.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    public void dismiss() {
        try {
            // removeView throws if contentView is not attached, for example when dismiss runs
            // before any show. The catch swallows that, and current is then left unchanged because
            // its reset comes after removeView.
            if (progressView != null) {
                progressView.clearAnimation();
                windowManager.removeView(contentView);
                current = null;
            }
        } catch (Exception e) {

        }

    }

    public void restartAnimation() {
        if (animation != null) {
            if (progressView != null) {
                progressView.startAnimation(animation);
            }
        }
    }

    public void show() {
        try {
            // Removing first keeps a repeated show from adding the same view twice, which
            // WindowManager rejects. dismiss also cleared the animation, hence the restart before
            // adding.
            dismiss();
            restartAnimation();
            windowManager.addView(contentView, getDefaultLayoutParams());
            current = this;
        } catch (Exception e) {
            LogUtils.logDebugDefault(e);
        }

    }

    public WindowManager.LayoutParams getDefaultLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The no-argument LayoutParams constructor makes the window match the screen in both
        // directions. If adding a system-alert window fails, the exception is only logged by
        // show's catch.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.TRANSLUCENT;
        return params;
    }

}
