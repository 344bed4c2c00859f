/*
 * Shows one dance team's page: onCreate binds views, wires click and scroll listeners, reads the
 * team id from the launching intent and fetches the team, and a deep-link URI can replace that id
 * and fetch again. Each successful team fetch runs bindTeamInfo, which derives membership,
 * fullness and approval flags and from them picks the bottom button's label and visibility, then
 * refreshes the feed and logs a visit event. The bottom button's current text decides whether a
 * tap applies to join or shares an invite, so bindTeamInfo and the join callback must keep that
 * text in step. Feed paging state (pageIndex, feedCursor, hasMore, isFeedLoading) is shared
 * between the first load and scroll-triggered loads.
 */
package com.bokecc.dance.activity.team;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback.PageInfo;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.TeamDetailAdapter;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;

import java.util.List;

public class TeamDetailActivity extends BaseActivity {
	/**
	 * Request code checked in onActivityResult; a RESULT_OK return with it merges ranking and
	 * activity values from the returned team into the current one and reloads the feed.
	 */
	public static final int REQUST_UPLOAD_PHOTO = 1011;
	/**
	 * Intent extra key holding the team id that readExtras copies into teamId.
	 */
	public static final String PARAM_TEAMID = "param_teamid";
	@BindView(R.id.ivback) ImageView ivback;
	@BindView(R.id.tv_back) TextView tvBack;
	@BindView(R.id.title) TextView title;
	@BindView(R.id.tvfinish) TextView tvfinish;
	@BindView(R.id.ivfinish) ImageView ivfinish;
	@BindView(R.id.tv_message_new) TextView tvMessageNew;
	@BindView(R.id.header_public) RelativeLayout headerPublic;
	@BindView(R.id.header) RelativeLayout header;
	@BindView(R.id.iv_bottom_line) ImageView ivLine;
	@BindView(R.id.v_line_bottom) View vLineBottom;
	@BindView(R.id.tv_invite_member) TextView tvInviteMember;
	@BindView(R.id.recycler_view) RecyclerView recyclerView;
	private TeamDetailAdapter adapter;


	/**
	 * Id used by every team and feed request; when empty or null, loadTeamInfo and loadFeed send
	 * nothing. The deep-link URI or a loadMyTeam reply can replace it.
	 */
	private String teamId = "";

	private boolean isLoading = false;
	/**
	 * Deep-link "type" query value; after a scheme launch, onBackPressed opens the main screen
	 * first only when it equals "0".
	 */
	private String queryType = "0";
	/**
	 * Feed paging position: pageIndex starts at 1 and grows by one per non-empty page, while
	 * feedCursor carries the server's end id into the next request; a refresh resets both.
	 */
	private int pageIndex = 1;
	private String feedCursor = "";
	private boolean hasMore = true;
	private boolean isFeedLoading = false;

	private boolean isSchemeLaunch = false;
	/**
	 * Set in bindTeamInfo when the member count reaches the last_num limit; it hides the invite
	 * button for members and gates every loadFeed call.
	 */
	private boolean isTeamFull = false;
	private boolean isMember = false;
	/**
	 * True when the team reply carries a self_teamid; it switches the join dialog's wording, and
	 * when it equals this team's id the button shows the under-review label.
	 */
	private boolean hasSelfTeam = false;
	private boolean isApproved = false;
	private TeamInfo teamInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_detail);
		// Binding must come before initViews, which uses the bound views at once.
		ButterKnife.bind(this);
		initViews();
		initListeners();
		readExtras();
		// Fetches with the extra's id; parseSchemeIntent may then overwrite teamId and fetch
		// again, so a deep-link launch that also has the extra issues two team requests.
		loadTeamInfo();
		parseSchemeIntent();
	}

	private void initViews() {
		title.setText("舞队主页");
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils2.dipToPx(this, 16));
		tvfinish.setText("更多");
		tvfinish.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils2.dipToPx(this, 15));
		tvfinish.setCompoundDrawables(null, null, null, null);
		tvfinish.setPadding(AppUtils2.dipToPx(this, 15), 0, AppUtils2.dipToPx(this, 15), 0);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
		adapter = new TeamDetailAdapter(this);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		// Content and the bottom button stay hidden until a team fetch succeeds and bindTeamInfo
		// reveals them.
		recyclerView.setVisibility(View.GONE);
		vLineBottom.setVisibility(View.GONE);
		tvInviteMember.setVisibility(View.GONE);
	}

	private void initListeners() {

		tvfinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stops the settings screen from opening before a team has loaded.
				if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)) {
					IntentUtils.openTeamSet(TeamDetailActivity.this, teamInfo);
				}
			}
		});

		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		tvInviteMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The action comes from the button's current label: the under-review label ignores
				// taps, the apply label opens the join dialog, and any other text, such as the
				// invite label set for members, shares an invite.
				if (teamInfo != null && !TextUtils.isEmpty(teamInfo.teamid)
						&& !TextUtils.equals("审核中",((TextView)view).getText())) {
					if (TextUtils.equals("申请加入",((TextView)view).getText())) {
						applyToJoinTeam();
					} else {
						inviteMember();
					}
				}
			}
		});

		recyclerView.addOnScrollListener(new OnRcvScrollListener() {
			@Override
			public void onBottom() {
				super.onBottom();
				if (!isFeedLoading && !hasMore) {
					loadFeed(false);
				}
			}
		});
	}

	private void readExtras() {
		teamId = getIntent().getStringExtra(PARAM_TEAMID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns act; code 222 passes RESULT_OK up and closes this page, and code
		// 233 reloads the user's own team.
		if (resultCode == RESULT_OK) {
			if (requestCode == 222) {
				setResult(RESULT_OK);
				finish();
			} else if (requestCode == 233) {
				loadMyTeam();
			} else if (requestCode == REQUST_UPLOAD_PHOTO) {
				updateTeamFromResult(data);
			}
		}
	}

	private void loadTeamInfo() {
		if (!TextUtils.isEmpty(teamId)) {
			RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getTeamInfo(teamId), new SimpleResultCallback<TeamInfo>() {
				@Override
				public void onSuccess(TeamInfo data, PageInfo pageInfo) throws Exception {
					// A null reply leaves the page hidden and skips the feed load and visit event.
					if (adapter == null || data == null) {
						return;
					}

					teamInfo = data;
					bindTeamInfo(teamInfo);

					// The feed load follows the bind because loadFeed depends on isTeamFull, which
					// bindTeamInfo sets.
					loadFeed(true);
					trackWdShowEvent();
				}

				@Override
				public void onFailure(String msg, int errorCode) throws Exception {
					ToastUtils.getInstance().showToast(getApplicationContext(),msg);
				}
			});
		}
	}

	private void trackWdShowEvent() {
		// isMember comes from the last bindTeamInfo, so this must run after it.
		if (AccountUtil.isLoggedIn() && isMember) {
			StatisticsUtils.onEventWithLabel(this, "EVENT_GCW_WDSHOW", "访问自己舞队");
		} else {
			StatisticsUtils.onEventWithLabel(this, "EVENT_GCW_WDSHOW", "访问他人舞队");
		}
	}

	private void loadFeed(boolean refresh) {
		if (isTeamFull && !TextUtils.isEmpty(teamId)) {
			// A refresh restarts paging from page 1 with no cursor, and its first non-empty page
			// replaces the adapter's list instead of appending.
			if (refresh) {
				feedCursor = "";
				pageIndex = 1;
			}

			// Set before the request and cleared in both callbacks, so the scroll listener does
			// not start overlapping page loads.
			isFeedLoading = true;
			RpcClient2.getInstance().request(this, RpcClient2.getBasicService2()
					.teamFeed(teamId, feedCursor, Integer.toString(pageIndex)), new SimpleResultCallback<List<TeamFeedModel>>() {
				@Override
				public void onSuccess(List<TeamFeedModel> data, PageInfo pageInfo) throws Exception {
					// A null recyclerView means the view bindings were cleared; the reply is then
					// dropped.
					if (recyclerView == null) {
						return;
					}

					// A null or empty page changes neither the list nor the paging position.
					if (data != null && !data.isEmpty()) {
						if (refresh && adapter != null) {
							adapter.setFeeds(data);
						} else {
							if (adapter != null) {
								adapter.addFeeds(data);
							}
						}
						pageIndex++;
						hasMore = data.size() < pageInfo.getPagesize();
						// The server's end id becomes the cursor sent with the next page request.
						feedCursor = pageInfo.getEndid();
					}

					isFeedLoading = false;
				}

				@Override
				public void onFailure(String msg, int errorCode) throws Exception {
					ToastUtils.getInstance().showToast(getApplicationContext(), msg);
					isFeedLoading = false;
				}
			});
		}
	}

	private void loadMyTeam() {
		RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getMyTeam(), new SimpleResultCallback<TeamInfo>() {
			@Override
			public void onSuccess(TeamInfo data, PageInfo pageInfo) throws Exception {
				if (recyclerView == null) {
					return;
				}

				// A missing id or "0" means the user has no team, and the join dialog for the team
				// currently shown is offered instead.
				if (data != null && !TextUtils.isEmpty(data.teamid) && !TextUtils.equals("0", data.teamid)) {
					teamInfo = data;
					teamId = teamInfo.teamid;
					// A still-open registration screen is finished and its static reference
					// cleared, so it is not left behind this page.
					if (TeamRegisterActivity.mTeamRegisterActivity != null) {
						TeamRegisterActivity.mTeamRegisterActivity.finish();
						TeamRegisterActivity.mTeamRegisterActivity = null;
					}

					bindTeamInfo(teamInfo);
					loadFeed(true);
					trackWdShowEvent();
				} else {
					applyToJoinTeam();
				}
			}

			@Override
			public void onFailure(String msg, int errorCode) throws Exception {
				ToastUtils.getInstance().showToast(msg);
			}
		});
	}

	private void applyToJoinTeam() {
		if (NetWorkHelper.isNetworkConnected(getApplicationContext())) {
			// Without a login the user is sent to the login screen and no dialog appears.
			if (!AccountUtil.isLoggedIn()) {
				ToastUtils.getInstance().showToast(getApplicationContext(), "请先登录，才可以加入舞队哦");
				IntentUtils.showLoginForResult(this);
				return;
			}

			String message;
			String button;
			// hasSelfTeam only switches the wording to a replace-application prompt; the request
			// sent on confirm is the same either way.
			if (hasSelfTeam) {
				message = "您已申请了舞队，是否要放弃，重新申请一个舞队？";
				button = "确定";
			} else {
				message = "每个人只能加入一个舞队，请按真实情况加入，提交申请后无法加入别的舞队。";
				button = "申请加入";
			}

			DialogHelper.createGeneralDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only on the positive button; on success the label becomes the
					// under-review text, which makes later taps on the button do nothing.
					RpcClient2.getInstance().request(TeamDetailActivity.this, RpcClient2.getBasicService2()
							.teamJoin(teamInfo.teamid), new SimpleResultCallback<Object>() {
						@Override
						public void onSuccess(Object data, PageInfo pageInfo) throws Exception {
							ToastUtils.getInstance().showToast("申请提交成功");
							if (tvInviteMember != null) {
								tvInviteMember.setText("审核中");
							}
						}

						@Override
						public void onFailure(String msg, int errorCode) throws Exception {
							ToastUtils.getInstance().showToast(msg);
						}
					});

					// The apply event is logged when the user confirms, before the request's
					// outcome is known.
					StatisticsUtils.onEvent(TeamDetailActivity.this, "EVENT_GCW_WDAPPLY");
				}
			}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}, "", message, button, "取消");
		} else {
			ToastUtils.getInstance().showToast(getApplicationContext(), "网络连接失败!请检查网络是否打开");
		}
	}


	private void inviteMember() {
		// The share link is share_url with the team id appended as a query, e.g. share_url "s" and
		// teamid "42" give "s?teamid=42".
		String msg = "邀请您加入我的舞队["+teamInfo.name+"]，一起享受舞蹈的快乐吧！";
		IntentUtils.shareContent(this, UrlUtils.getImageUrl(teamInfo.photo), teamInfo.share_url+"?teamid="+teamInfo.teamid,
			"加入舞队，一起学舞更方便！", "", msg,
			"邀请队员", 3, "4");
		StatisticsUtils.onEvent(TeamDetailActivity.this, "EVENT_GCW_WDINVITE");
	}

	private void bindTeamInfo(TeamInfo teamInfo) {
		adapter.setTeamInfo(teamInfo);
		recyclerView.setVisibility(View.VISIBLE);

		// All flags are recomputed on every bind from the latest reply.
		isMember = TextUtils.equals("1", teamInfo.is_member);
		// Missing counts default to 0 members and a limit of 5 so the numeric comparisons below
		// have values.
		if (TextUtils.isEmpty(teamInfo.total_user)) {
			teamInfo.total_user = 0 + "";
		}
		if (TextUtils.isEmpty(teamInfo.last_num)) {
			teamInfo.last_num = 5 + "";
		}

		// total_user 取其与成员数中的较大值
		if (teamInfo.members != null && !teamInfo.members.isEmpty()) {
			// For example total_user "3" with 4 listed members becomes "4"; with last_num "5" the
			// team is not full, with "4" it is.
			teamInfo.total_user = Integer.toString(Math.max(Integer.valueOf(teamInfo.total_user), teamInfo.members.size()));
		}

		isTeamFull = Integer.valueOf(teamInfo.total_user) >= Integer.valueOf(teamInfo.last_num);
		hasSelfTeam = !TextUtils.isEmpty(teamInfo.self_teamid);
		isApproved = TextUtils.equals("1", teamInfo.status);
		// Non-members see no button once status is "1"; before that they see the under-review
		// label when their own application is for this team, or else the apply label.
		if (!isMember) {
			if (isApproved) {
				tvInviteMember.setVisibility(View.GONE);
				vLineBottom.setVisibility(View.GONE);
			} else {
				tvInviteMember.setVisibility(View.VISIBLE);
				vLineBottom.setVisibility(View.VISIBLE);
				if (hasSelfTeam && TextUtils.equals(teamInfo.self_teamid, teamInfo.teamid)) {
					tvInviteMember.setText("审核中");
				} else {
					tvInviteMember.setText("申请加入");
				}
			}
		} else {
			// Members of a full team get no button, others get the invite label; only members see
			// the settings entry.
			if (isTeamFull) {
				tvInviteMember.setVisibility(View.GONE);
				vLineBottom.setVisibility(View.GONE);
			} else {
				tvInviteMember.setText("邀请成员");
				tvInviteMember.setVisibility(View.VISIBLE);
				vLineBottom.setVisibility(View.VISIBLE);
			}
			tvfinish.setVisibility(View.VISIBLE);
		}
	}

	private void updateTeamFromResult(Intent data) {
		if (data != null) {
			// The returned team is read under the sign-in result key; only its non-empty
			// city_ranking and week_active values overwrite the current team's.
			TeamInfo newTeamInfo = (TeamInfo)data.getSerializableExtra(SignInSuccessActivity.Companion.getSignInKey());
			if (teamInfo != null && !TextUtils.isEmpty(newTeamInfo.city_ranking)) {
				teamInfo.city_ranking = newTeamInfo.city_ranking;
			}

			if (teamInfo != null && !TextUtils.isEmpty(newTeamInfo.week_active)) {
				teamInfo.week_active = newTeamInfo.week_active;
			}

			loadFeed(true);
		}
	}

	private void parseSchemeIntent() {
		try {
			String scheme = this.getIntent().getScheme();
			String appScheme = getResources().getString(R.string.tangdouscheme);

			// Only intents whose scheme matches the app's scheme string count as deep links; the
			// URI's teamid replaces the extra's and the team is fetched again.
			if (!TextUtils.isEmpty(scheme) && scheme.equals(appScheme)) {
				Uri uri = this.getIntent().getData();
				if (uri != null) {
					isSchemeLaunch = true;
					queryType = uri.getQueryParameter("type");
					teamId = uri.getQueryParameter("teamid");
					loadTeamInfo();
				}
			}

		} catch (Exception e) {
			// Any failure while reading the URI is printed, and the page keeps whatever the
			// extra's fetch loaded.
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// After a deep-link launch with type "0", the main screen is opened before the normal back
		// handling closes this page.
		if (isSchemeLaunch) {
			if (!TextUtils.isEmpty(queryType) && queryType.equals("0")) {
				IntentUtils.openMainActivityForScheme(activity, isSchemeLaunch);
			}
		}
		super.onBackPressed();
	}
}
