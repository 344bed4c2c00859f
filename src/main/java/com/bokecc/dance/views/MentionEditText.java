package com.bokecc.dance.views;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An EditText for comments that mention users. Typing "@" tells the listener a mention is being
 * started; text set after setAtUser(true) that holds a mention (by the pattern) tells it the
 * mention went in. Deleting into a mention deletes the whole mention.
 */
public class MentionEditText extends AppCompatEditText {
    private Pattern pattern = Pattern.compile("@([^ ]{1,}?) ");
    private boolean atUser;
    private MentionInputListener mentionInputListener;

    public MentionEditText(Context context) {
        this(context, null);
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mentionInputListener == null) {
                    return;
                }
                if (count == 1 && s.charAt(start) == '@') {
                    mentionInputListener.onMentionInput();
                } else if (atUser && pattern.matcher(s).find()) {
                    atUser = false;
                    mentionInputListener.onMentionInserted();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setPattern(String regex) {
        pattern = Pattern.compile(regex);
    }

    public void setAtUser(boolean atUser) {
        this.atUser = atUser;
    }

    public void setOnMentionInputListener(MentionInputListener listener) {
        this.mentionInputListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_DEL && getSelectionStart() == getSelectionEnd()) {
            int cursor = getSelectionStart();
            Matcher matcher = pattern.matcher(getText());
            while (matcher.find()) {
                if (cursor > matcher.start() && cursor <= matcher.end()) {
                    getText().delete(matcher.start(), matcher.end());
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface MentionInputListener {
        void onMentionInput();

        void onMentionInserted();
    }
}
