/*
 * Wraps the editor's input connection so that a backward delete next to a mention works in two
 * steps: the first delete selects the whole mention and is consumed, and the next one reaches the
 * wrapped connection and removes that selection. The edit text's selected flag and the shared
 * range manager carry this state between the two presses. One-character deletes requested by the
 * input method are turned into key events so they take the same path.
 */
package com.bokecc.dance.views.mentionEdit.input;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.bokecc.dance.views.mentionEdit.MentionEditTextSuper;
import com.bokecc.dance.views.mentionEdit.TextRange;
import com.bokecc.dance.views.mentionEdit.util.RangeManager;

public class MentionInputConnection extends InputConnectionWrapper {
    private final MentionEditTextSuper editText;
    private final RangeManager rangeManager;

    public MentionInputConnection(InputConnection targetConnection, boolean mutable, MentionEditTextSuper editText) {
        super(targetConnection, mutable);
        this.editText = editText;
        rangeManager = editText.getRangeManager();
    }

    /**
     * Only a key-down of the delete key is inspected; key-ups and other keys pass straight
     * through. Example: if findRangeAt returns a range 5..9 for a cursor at 7 and the flag is
     * clear, 5..9 is selected and true is returned; the next delete finds the flag set and deletes
     * normally. A cursor at the mention's start deletes normally at once.
     */
    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        Log.i("fan", "sendKeyEvent: " + rangeManager.getRanges().size());
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_DEL && rangeManager != null) {
            int selStart = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();
            TextRange enclosingRange = rangeManager.findRangeAt(selStart, selEnd);
            if (enclosingRange == null) {
                editText.setSelected(false);
                return super.sendKeyEvent(event);
            } else if (!editText.isSelected() && selStart != enclosingRange.getStart()) {
                editText.setSelected(true);
                rangeManager.setSelectedRange(enclosingRange);
                setSelection(enclosingRange.getEnd(), enclosingRange.getStart());
                return true;
            } else {
                editText.setSelected(false);
                return super.sendKeyEvent(event);
            }
        } else {
            return super.sendKeyEvent(event);
        }
    }

    /**
     * A delete of exactly one character before the cursor is replayed as a delete press and
     * release, so the mention handling above applies; the release is sent only if the press was
     * accepted.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (beforeLength == 1 && afterLength == 0) {
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                    && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        } else {
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
