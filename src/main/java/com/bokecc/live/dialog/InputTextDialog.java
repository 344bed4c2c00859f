/*
 * Shows a live-room text input box and reports what happens to an InputTextListener: trimmed
 * non-empty text goes to onMessageSent, while a tap outside or the keyboard closing goes to
 * onSendRequested, and each of these paths then dismisses the dialog. While the keyboard is open,
 * a layout listener measures it and reports a height through onKeyboardHeightChanged, with
 * lastKeyboardDiff carrying the previous measurement between passes. The listener is called
 * without null checks, so setListener must be called before the dialog is shown.
 */
package com.bokecc.live.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.dance.R;

import java.lang.reflect.Field;

public class InputTextDialog extends Dialog {

    @BindView(R.id.ll_send_message)
    LinearLayout mLlSend;
    @BindView(R.id.et_input_message)
    EditText mEtMessage;
    @BindView(R.id.ll_edit_text_area)
    View mVInputBoxContainer;

    private Context context;
    private InputTextListener listener;

    /**
     * Keyboard height from the previous layout pass; 0 means no open keyboard was seen.
     */
    private int lastKeyboardDiff = 0;

    public InputTextDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(R.layout.layout_live_input_box);
        // Binding must come before initViews, which uses the bound views.
        ButterKnife.bind(this);

        initViews();
    }

    private void initViews() {
        try {
            Field field_drawable_res;
            // Sets a private TextView field by reflection so the cursor uses a custom drawable;
            // any failure is only printed and the default cursor stays.
            field_drawable_res = TextView.class.getDeclaredField("mCursorDrawableRes");
            field_drawable_res.setAccessible(true);
            field_drawable_res.set(mEtMessage, R.drawable.cursor_edit_text);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mLlSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage(mEtMessage.getText().toString().trim());
            }
        });

        mEtMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // These ids send the text and consume the event; any other action returns false so
                // the editor's default handling runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        sendMessage(mEtMessage.getText().toString().trim());
                        return true;
                    default:
                        return false;
                }
            }
        });

        findViewById(R.id.rl_outside_view).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                if (getWindow() == null) return;
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // Keyboard height is the root view height minus the bottom of the visible frame,
                // e.g. 1920 - 1100 = 820; 0 or less means no keyboard.
                int currkeyboardDiff = getWindow().getDecorView().getRootView().getHeight() - r.bottom;

                // Fires only on the change from open to closed, so layouts while the keyboard
                // stays hidden do nothing here.
                if (currkeyboardDiff <= 0 && lastKeyboardDiff > 0) {
                    listener.onSendRequested();
                    dismiss();
                }
                lastKeyboardDiff = currkeyboardDiff;

                if (currkeyboardDiff > 0) {
                    // Adds the input box height plus two thirds of it in integer steps: with diff
                    // 820 and a box of 100, 100/3*2 is 66, so 986 is reported.
                    listener.onKeyboardHeightChanged(currkeyboardDiff + mVInputBoxContainer.getHeight()
                            + mVInputBoxContainer.getHeight() / 3 * 2);
                }

                Log.d("key_height", "curr_diff =" + currkeyboardDiff + " last_diff =" + lastKeyboardDiff);
            }
        });
        findViewById(R.id.rl_outside_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSendRequested();
                dismiss();
            }
        });
    }

    private void sendMessage(String message) {
        // Blank text is ignored and the dialog stays open.
        if (!TextUtils.isEmpty(message)) {
            listener.onMessageSent(message);
            mEtMessage.setText("");
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset so a new showing does not treat its first keyboard-less layout as a close and
        // dismiss at once.
        lastKeyboardDiff = 0;
    }

    public void setListener(InputTextListener listener) {
        this.listener = listener;
    }

    public interface InputTextListener {
        void onMessageSent(String message);
        void onKeyboardHeightChanged(int diff);
        void onSendRequested();
    }
}
