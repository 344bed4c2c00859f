/*
 * Something insertable as a mention: its display text, a color and a formatter.
 */
package com.bokecc.dance.views.mentionEdit.input;

import com.bokecc.dance.views.mentionEdit.MentionRange;

public interface Mentionable {
    CharSequence charSequence();

    int color();

    MentionRange.MentionFormatter formatData();
}
