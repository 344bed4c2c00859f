/*
 * Builds an InputFilter that caps an EditText by weighted length rather than by character count.
 */
package com.bokecc.live.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class InputLengthFilter {

    /** Limits input by weight: ASCII characters count 1, all others count 2. */
    public static InputFilter createLengthFilter(final int maxInput) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                int maxWeight = 0;
                int textLength = 0;
                int editLength = 0;

                // Counts dest, excluding any range being replaced.
                while (maxWeight <= maxInput && textLength < dest.length()) {
                    int index = textLength++;
                    if (index >= dstart && index < dend)
                        continue;
                    char c = dest.charAt(index);
                    if (c < 128)
                        maxWeight += 1;
                    else
                        maxWeight += 2;
                }
                // When the text that is kept already exceeds the limit, the whole insertion is
                // rejected.
                if (maxWeight > maxInput)
                    return "";

                // Source characters are added until the limit is passed; the character that passed
                // it is dropped below.
                while (maxWeight <= maxInput && editLength < source.length()) {
                    char c = source.charAt(editLength++);
                    if (c < 128)
                        maxWeight += 1;
                    else
                        maxWeight += 2;
                }
                // With maxInput 10, dest holding 8 ASCII characters and a source of two non-ASCII
                // ones, the first brings the weight to 10 and the second to 12, so only the first
                // is kept.
                return source.subSequence(0, maxWeight > maxInput ? editLength - 1 : editLength);
            }
        };
        return filter;
    }
}
