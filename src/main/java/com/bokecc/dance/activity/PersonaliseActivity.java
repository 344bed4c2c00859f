/*
 * Lets the user set three profile choices (a dance role, a dance level and an age range) and saves
 * them to the server and the local account. Each choice is a string code where "0" means unset.
 * initView preloads the codes from AccountUtil and checks the matching radio, and
 * SelectionListener updates a code whenever a radio becomes checked. The save text in the title
 * bar runs checkInput, which blocks submission until all three codes are non-zero. submitUserInfo
 * then sends them and, on success, copies them into the stored Account and closes the screen.
 */
package com.bokecc.dance.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

public class PersonaliseActivity extends BaseActivity {
	private RadioButton teamRadio;
	private RadioButton memberRadio;
	private RadioButton otherRadio;
	private RadioButton level1Radio;
	private RadioButton level2Radio;
	private RadioButton age1Radio;
	private RadioButton age2Radio;
	private RadioButton age3Radio;

	/**
	 * These codes are shared by initView, SelectionListener, checkInput and the save request; "0"
	 * is the unset value that checkInput rejects.
	 */
	private String danceRole = "0";
	public String level = "0";
	public String age = "0";

	private TextView backText;
	private TextView finishText;
	private ImageView backIcon;
	private TextView titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalise);
		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		backText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
		finishText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
		backIcon = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
		titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);

		backText.setVisibility(View.VISIBLE);
		finishText.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		titleText.setText("个性化设置");
		titleText.setVisibility(View.VISIBLE);
		finishText.setText("保存");
		finishText.setTextColor(Color.parseColor("#3ba5f9"));
		finishText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkInput()) {
					submitUserInfo();
				}
			}
		});
		backText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	public void initView() {
		teamRadio = (RadioButton) findViewById(R.id.team);
		memberRadio = (RadioButton) findViewById(R.id.team_member);
		otherRadio = (RadioButton) findViewById(R.id.team_other);

		level1Radio = (RadioButton) findViewById(R.id.level1);
		level2Radio = (RadioButton) findViewById(R.id.level2);

		age1Radio = (RadioButton) findViewById(R.id.age1);
		age2Radio = (RadioButton) findViewById(R.id.age2);
		age3Radio = (RadioButton) findViewById(R.id.age3);

		// Listeners are attached before the stored values are applied, so the setChecked calls
		// below also pass through SelectionListener, which sets the same code.
		age1Radio.setOnCheckedChangeListener(new SelectionListener());
		age2Radio.setOnCheckedChangeListener(new SelectionListener());
		age3Radio.setOnCheckedChangeListener(new SelectionListener());

		level1Radio.setOnCheckedChangeListener(new SelectionListener());
		level2Radio.setOnCheckedChangeListener(new SelectionListener());

		otherRadio.setOnCheckedChangeListener(new SelectionListener());
		memberRadio.setOnCheckedChangeListener(new SelectionListener());
		teamRadio.setOnCheckedChangeListener(new SelectionListener());

		String ageRange = AccountUtil.getAgeRange();
		String levelValue = AccountUtil.getDanceLevel();
		String roleValue = AccountUtil.getDanceRole();

		// Only the values 1 to 3 are recognised. For example, a stored "4" or an empty string
		// checks no radio and leaves age at "0", so saving is blocked until the user picks one.
		if (!TextUtils.isEmpty(ageRange)) {
			switch (ageRange) {
				case "1":
					age1Radio.setChecked(true);
					age = "1";
					break;
				case "2":
					age2Radio.setChecked(true);
					age = "2";
					break;

				case "3":
					age3Radio.setChecked(true);
					age = "3";
					break;

			}
		}

		if (!TextUtils.isEmpty(levelValue)) {
			if (levelValue.equals("1")) {
				level1Radio.setChecked(true);
				level = "1";
			} else if (levelValue.equals("2")) {
				level2Radio.setChecked(true);
				level = "2";
			}
		}

		if (!TextUtils.isEmpty(roleValue)) {
			switch (roleValue) {
				case "1":
					teamRadio.setChecked(true);
					danceRole = "1";
					break;

				case "2":
					memberRadio.setChecked(true);
					danceRole = "2";
					break;

				case "3":
					otherRadio.setChecked(true);
					danceRole = "3";
					break;

			}
		}
	}

	/**
	 * Maps the checked radio's id to its code. Only checking matters: unchecking a radio does not
	 * reset the code, so each group keeps its last checked value.
	 */
	class SelectionListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				switch (buttonView.getId()) {
					case R.id.team:
						danceRole = "1";
						break;
					case R.id.team_member:
						danceRole = "2";
						break;
					case R.id.team_other:
						danceRole = "3";
						break;
					case R.id.level1:
						level = "1";
						break;
					case R.id.level2:
						level = "2";
						break;
					case R.id.age1:
						age = "1";
						break;
					case R.id.age2:
						age = "2";
						break;
					case R.id.age3:
						age = "3";
						break;
					default:
						break;
				}
			}
		}
	}

	private boolean checkInput() {
		// Example: role "1", level "2" and age "0" fail here and show a toast; once an age radio
		// is checked, all three are non-zero and the request is sent.
		if (danceRole.equals("0") || level.equals("0") || age.equals("0")) {
			ToastUtils.getInstance().showToast(getApplicationContext(), "请完善个人资料");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Builds the request body under the keys dance_level, dance_role and age_range, then passes it
	 * through MapUtil.removeEmptyValues before sending.
	 */
	private Map<String, Object> buildUserInfoParams() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("dance_level", level);
		data.put("dance_role", danceRole);
		data.put("age_range", age);
		MapUtil.removeEmptyValues(data);
		return data;
	}

	private void submitUserInfo() {
		RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().updateUserInfo(buildUserInfoParams()), new SimpleResultCallback<Object>() {
			@Override
			public void onSuccess(Object t, ResultCallback.PageInfo pageInfo) throws Exception {
				ToastUtils.getInstance().showToast(getApplicationContext(), "保存成功");
				// The local account is updated only after the server accepts the change, so the
				// stored values match what was sent.
				Account user = AccountUtil.getAccount();
				user.age_range = age;
				user.dance_level = level;
				user.dance_role = danceRole;
				AccountUtil.saveAccount(user);
				finish();
			}

			@Override
			public void onFailure(String errMsg, int code) throws Exception {
				// On failure the screen stays open and the choices are kept, so saving can be
				// tried again.
				ToastUtils.getInstance().showToast(getApplicationContext(), errMsg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		exitPage();
	}

	@Override
	public void onBackPressed() {
		exitPage();
		super.onBackPressed();
	}

	private void exitPage() {
		finish();
	}
}
