/*
 * Adapts a Members record to Mentionable so a user can be inserted into a mention-aware editor as
 * a blue @mention. charSequence gives the text shown while editing, and UserConvert gives either a
 * user markup element carrying id and name or a plain @name(TDid) form.
 */
package com.bokecc.dance.models;

import android.graphics.Color;
import android.text.TextUtils;

import com.bokecc.dance.views.mentionEdit.input.Mentionable;
import com.bokecc.dance.views.mentionEdit.MentionRange;
import com.ixdatia.datasdk.model.Members;

public class MembersFormatData implements Mentionable {

	/**
	 * The default instance is always replaced by the constructor argument, so passing null leaves
	 * mMembers null.
	 */
	Members mMembers = new Members();
	public MembersFormatData(Members members){
		this.mMembers = members;
	}
	@Override
	public CharSequence charSequence() {
		String name = mMembers.getName();
		// A name already containing @ is used as is, with a trailing space; otherwise a space and
		// @ are prefixed, e.g. ann gives " @ann " and @ann gives "@ann ".
		if(!TextUtils.isEmpty(name) && name.contains("@")){
			return mMembers.getName()+" " ;
		}else{
			return " @"+mMembers.getName()+" ";
		}
	}

	@Override
	public MentionRange.MentionFormatter formatData() {
		return new UserConvert(mMembers);
	}

	@Override
	public int color() {
		return Color.parseColor("#2aa9f5");
	}
	
	private class UserConvert implements MentionRange.MentionFormatter {

		public static final String USER_FORMART = "&nbsp;<user id='%s' name='@%s'> @%s </user>&nbsp;";
		
		public static final String USER_FORMART_CUSTOMER = "  @%s(TD%s)  ";
		
		private final Members mMembers;

		public UserConvert(Members member) {
			this.mMembers = member;
		}

		@Override
		public CharSequence formatCharSequence() {
			return String.format(USER_FORMART, mMembers.getId(), mMembers.getName() , mMembers.getName() );
		}
		
		@Override
		public CharSequence formatCharSequenceCustomer() {
			return String.format(USER_FORMART_CUSTOMER, mMembers.getName(), mMembers.getId());
		}
	}

}
