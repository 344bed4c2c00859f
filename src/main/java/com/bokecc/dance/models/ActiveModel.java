/*
 * Gson-parsed response whose datas holds a list of Active tags plus an existence flag and message.
 * Each Active is Mentionable, so it can be inserted into a mention-aware editor: it shows as
 * #name# in orange, and its TagConvert turns it into either a tag markup element or plain #name#
 * text. seletetype records whether the user has picked the tag.
 */
package com.bokecc.dance.models;

import android.graphics.Color;

import com.bokecc.dance.views.mentionEdit.input.Mentionable;
import com.bokecc.dance.views.mentionEdit.MentionRange;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public  class ActiveModel extends BaseModel {
    public ActiveData datas;
    /**
     * Declared to return BaseModel, so callers cast to ActiveModel to reach datas.
     */
    public static BaseModel fromJson(String json) {
        return new Gson().fromJson(json, ActiveModel.class);
    }

    public static class Active implements Mentionable, Serializable {
       public int seletetype = 0;  //0未选中 ---- 1选中  标记是否已经选中
        public String	coverpath;
        public String	id;
        public String	name;
        public String	pid;
        @Override
        public CharSequence charSequence() {
            // The trailing space separates the tag from the text after it; a null name yields
            // "#null# " through string concatenation.
            return "#"+name+"# ";
        }

        @Override
        public MentionRange.MentionFormatter formatData() {
            return new TagConvert(this);
        }

        @Override
        public int color() {
            return Color.parseColor("#FF9800");
        }


        private class  TagConvert implements MentionRange.MentionFormatter {
            /**
             * Fills id, type, name attribute and body in order; id 7 and name dance give
             * &nbsp;<tag id='7' type='bold' name='#dance'>#dance# </tag>&nbsp;.
             */
            public static final String TAG_FORMAT = "&nbsp;<tag id='%s' type='%s' name='%s'>%s</tag>&nbsp;";
            private final Active active;

            public TagConvert(Active active) {
                this.active = active;
            }

            @Override
            public CharSequence formatCharSequence() {
                // The name attribute gets #name and the body the full #name# with one trailing
                // space; type is always bold, as in the example above.
                return String.format(TAG_FORMAT, active.id, "bold", "#" + active.name, "#" + active.name + "# ");
            }

            @Override
            public CharSequence formatCharSequenceCustomer() {
                // Ends with two spaces, one more than charSequence and the markup body.
                return "#" + active.name + "#  ";
            }
        }
    }
    /**
     * Holds the parsed list of tags; lists is null when the JSON has no lists key.
     */
    public class  ActiveData {
       public ArrayList<Active> lists;
       public String is_exist;
       public String message;
    }
}
