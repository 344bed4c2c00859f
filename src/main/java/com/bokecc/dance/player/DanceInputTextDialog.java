/*
 * Full-screen, undimmed comment box that opens the soft keyboard shortly after construction and
 * reports user actions through InputDialogListener. Typing '@' at the cursor, or tapping the @
 * icon, asks the listener to pick a user; text the mention field inserts itself suppresses one
 * trigger through shouldMention. Sending rewrites mention keys using mentionMap, hands the text to
 * the listener, then clears the box, hides the keyboard and dismisses. Layout changes of the outer
 * view are used to detect the keyboard opening and closing. A tap outside or a detected close
 * reports onInputFocusChanged(true).
 */
package com.bokecc.dance.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.MentionEditText;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 评论输入框
 */
public class DanceInputTextDialog extends Dialog {
    String logTag = DanceInputTextDialog.class.getSimpleName();
    @BindView(R.id.rl_outside_view)
    View parent;
    @BindView(R.id.edtReply)
    MentionEditText edtReply;
    @BindView(R.id.tvSend)
    TextView tvSend;
    @BindView(R.id.iv_comment_at)
    ImageView mTvCommentAt;
    @BindView(R.id.layoutsend)
    LinearLayout mLlSend;
    /**
     * Last measured gap between the root height and the bottom of the visible frame; reset to 0 on
     * dismiss.
     */
    private int lastDiff = 0;  // 上一次的高度差
    /**
     * Time the keyboard was last seen opening; stays 0 until then, which keeps close detection
     * from firing.
     */
    private long lastKeyboardShowTime;
    private Context context;

    public interface InputDialogListener {
        /**
         * 发表评论
         */
        void onCommentSubmitted(String content);

        /**
         * 评论框被隐藏
         */
        void onInputFocusChanged(boolean b);


        /**
         * 布局大小被改变
         * left  改变后左边的位置
         * top 改变后上边的位置
         * right  改变后右边的位置
         * bottom 改变后底部的位置
         * oldLeft 改变前左边的位置
         * oldTop  改变前上边的位置
         * oldRight  改变前右边的位置
         * oldBottom 改变前底部的位置
         */
        void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom);

        void onMentionTriggered(boolean fromInput);
    }

    /**
     * Maps text shown in the box to the text actually sent; replaced as a whole by setReplyUser.
     */
    private HashMap<String, String> mentionMap = new HashMap<>();
    private InputDialogListener listener;
    /**
     * Cleared by onMentionInserted or setShouldMention(false) to skip one mention trigger;
     * afterTextChanged sets it back to true after every change.
     */
    private boolean shouldMention = true;


    public AppCompatEditText getEditText() {
        return edtReply;
    }

    public void setShouldMention(boolean shouldMention) {
        this.shouldMention = shouldMention;
    }

    private int keyboardGap = 0;
    /**
     * Smallest move of the outer view's bottom, in pixels, that counts as the keyboard opening or
     * closing; one third of the screen height, set in the constructor.
     */
    private int keyboardThreshold = 0;

    public DanceInputTextDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.layout_dance_input_box);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0f;
        window.setAttributes(params);
        // Binding must come before initListeners, which uses every bound view.
        ButterKnife.bind(this);
        initListeners();
        keyboardThreshold = AppUtils2.getScreenHeight(context) / 3;
    }

    private void initListeners() {
        // One-shot delay of 150 ms before focusing and showing the keyboard. The timer cancels
        // itself, and the work is posted to edtReply because the timer thread must not touch
        // views.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                edtReply.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null) {
                            edtReply.requestFocus();
                            inputManager.showSoftInput(edtReply, 0);
                        }
                    }
                });
            }
        }, 150);

        // A mention is '@', then at least one non-space character, then a space.
        edtReply.setPattern("@([^ ]{1,}?) ");
        edtReply.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the box holds text.
                if (s.length() > 0) {
                    tvSend.setEnabled(true);
                    tvSend.setBackgroundResource(R.drawable.send);
                } else {
                    tvSend.setEnabled(false);
                    tvSend.setBackgroundResource(R.drawable.send_disable);
                }
                // Checks the character just before the cursor, so an '@' typed in the middle of
                // the text also triggers. With the cursor at the start, or no cursor, it falls
                // back to checking the end of the text.
                int curStrLength = edtReply.getSelectionStart();
                String curStr = s.toString();
                if (curStrLength >= 1) {
                    // 功能是判断ni输入的是不是@字符，如果是@字符就开启@功能
                    char atChar = curStr.charAt(curStrLength - 1);
                    if ((String.valueOf(atChar).equals("@") || String.valueOf(atChar).equals("@")) && shouldMention) {
                        if (listener != null) {
                            listener.onMentionTriggered(true);
                        }
                    }
                } else {
                    if ((s.toString().endsWith("@") || s.toString().endsWith("@")) && shouldMention) {
                        if (listener != null) {
                            listener.onMentionTriggered(true);
                        }
                    }
                }
                shouldMention = true;
            }
        });
        edtReply.setOnMentionInputListener(new MentionEditText.MentionInputListener() {
            @Override
            public void onMentionInput() {

            }

            // Called when the field inserts a mention, so the text change that follows does not
            // open the picker again.
            @Override
            public void onMentionInserted() {
                shouldMention = false;
            }
        });

        tvSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Defaults the tag to "-1" when none is set before sending.
                if (edtReply.getTag() == null){
                    edtReply.setTag("-1");
                }
                // The button sends trimmed text, so whitespace alone counts as empty.
                sendComment(edtReply.getText().toString().trim());
            }
        });
        edtReply.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                    case EditorInfo.IME_ACTION_DONE:
                    case KeyEvent.KEYCODE_ENTER:
                        // Send, done or enter submit the text untrimmed and consume the action;
                        // other actions return false so the default handling runs.
                        sendComment(edtReply.getText().toString());
                        flag = true;
                        break;
                }
                return flag;
            }
        });
        parent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (listener != null) {
                    listener.onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                }
                // Keyboard height is estimated as the root view height minus the bottom of the
                // visible frame.
                Rect r = new Rect();
                if (getWindow() == null) {
                    return;
                }
                // 获取当前界面可视部分
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 获取屏幕的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                //获取软键盘高度
                int heightDifference = screenHeight - r.bottom;

                LogUtils.log("DanceInputTextDialog", " heightDifference : " + heightDifference + " mLastDiff : " + lastDiff);
                lastDiff = heightDifference;

                // Opening and closing are judged by how far the outer view's bottom moved. Example
                // with a 1920-pixel screen and threshold 640: bottom going from 1920 to 1100 (820
                // up) records an open. Going back to 1920 more than 300 ms later reports a close.
                // A grow within 300 ms of the last open is ignored, and a grow before any open
                // never counts.
                if ((oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold)) {
                    LogUtils.log("DanceInputTextDialog", " 监听到软键盘弹起...");
                    lastKeyboardShowTime = System.currentTimeMillis();
                } else if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) && lastKeyboardShowTime > 0 && (System.currentTimeMillis() - lastKeyboardShowTime) > 300) {
                    LogUtils.log("DanceInputTextDialog", "监听到软件盘关闭...");
                    if (listener != null) {
                        listener.onInputFocusChanged(true);
                    }
                }
                Log.d("key_height", "curr_diff =" + heightDifference + " last_diff =" + lastDiff);
            }
        });
        // A tap outside the input row tells the listener first, then hides the keyboard.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInputFocusChanged(true);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                AppUtils2.hideSoftInput(context, parent);
            }
        });
        mTvCommentAt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 输入@
                if (listener != null) {
                    listener.onMentionTriggered(false);
                }
            }
        });
    }

    private void sendComment(String comment) {
        if (!TextUtils.isEmpty(comment)) {
            for (Map.Entry<String, String> entry : mentionMap.entrySet()) {
                System.out.println("key= " + entry.getKey() + " and value= "
                        + entry.getValue());

                String key = entry.getKey();
                String value = entry.getValue();
                if (comment.contains(key))
                    comment = comment.replace(key, value);
            }

            LogUtils.log(logTag, comment);

            listener.onCommentSubmitted(comment);
            edtReply.setText("");
            listener.onInputFocusChanged(true);
            AppUtils2.hideSoftInput(context, parent);
            dismiss();
        } else {
            ToastUtils.getInstance().showToast(context, "请输入评论内容");
        }
    }

    /**
     * Stores the given map itself, not a copy, so later changes by the caller change what
     * sendComment replaces. The trailing space ends the name so it can match the mention pattern,
     * and the cursor is placed after it.
     */
    public void setReplyUser(String name, HashMap<String, String> mentionMap) {
        this.mentionMap = mentionMap;
        edtReply.setAtUser(true);
        edtReply.setText(name + " ");
        edtReply.setSelection(edtReply.getText().length());
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // lastDiff is cleared so the next showing starts with no keyboard gap.
        super.dismiss();
        lastDiff = 0;
    }
}
