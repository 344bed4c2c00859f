package com.bokecc.dance.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * An EditText that hands the back key, pressed while the keyboard is up, to a listener first.
 */
public class EditTextSuper extends AppCompatEditText {
    private OnBackButtonListener onBackButtonListener;

    public EditTextSuper(Context context) {
        super(context);
    }

    public EditTextSuper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBackButtonListener(OnBackButtonListener listener) {
        this.onBackButtonListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && onBackButtonListener != null && onBackButtonListener.onBackButtonPressed()) {
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnBackButtonListener {
        boolean onBackButtonPressed();
    }
}
