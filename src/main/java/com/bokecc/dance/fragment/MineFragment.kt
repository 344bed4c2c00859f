/*
 * Renders the account page: a header with the user's name, avatar and video, follow and fan
 * counts, a banner asking for missing profile details, and menu rows that open other screens.
 * onCreateView inflates the layout and stores rootView, then onViewCreated wires every row to
 * onClick and calls refreshUserInfo, which fills the header and, when logged in, starts loadNums
 * and updateInformLayout. The banner and the divider are shown or hidden from refreshUserInfo,
 * updateInformLayout and the close button, and each of them sets the two to opposite visibilities.
 * onResume and onActivityResult rerun parts of this so the page follows account changes made on
 * other screens. Most click branches check AccountUtil.isLoggedIn and send logged-out users to
 * login.
 */
package com.bokecc.dance.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.PreferenceUtils
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.task.PermissionChecker2
import com.ixdatia.datasdk.model.MineNum
import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment: BaseFragment(), View.OnClickListener {
    companion object {
        fun newInstance(): MineFragment {
            return MineFragment()
        }
    }

    // Set in onCreateView and read with !! in initViews, so initViews must not run before the
    // layout has been inflated.
    private var rootView: View? = null
    private var tag = MineFragment::class.java.simpleName
    // Assigned in initViews; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var tvNewMessage: TextView
    // Start empty and nothing here assigns them; they are only passed to IntentUtils.openSet from
    // the settings row.
    private var sourceId = ""
    private var sourceName = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mine, container, false)
        return rootView
    }

    // Listeners are attached before refreshUserInfo so the page is clickable as soon as its state
    // is filled in.
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshUserInfo()
    }

    // Rechecks the profile fields on every resume, so the banner reflects edits made while this
    // page was in the background.
    override fun onResume() {
        super.onResume()
        updateInformLayout()
    }

    private fun initViews() {
        tv_back.visibility = View.INVISIBLE
        title.text = "我的"
        // Looked up by id from the com.bokecc.tinyvideo resources, unlike the other views, which
        // use the synthetic accessors.
        tvNewMessage = rootView!!.findViewById<TextView>(com.bokecc.tinyvideo.R.id.tv_new_message)
        layout_header.setOnClickListener(this)
        layout_num_video.setOnClickListener(this)
        layout_num_follow.setOnClickListener(this)
        layout_num_follower.setOnClickListener(this)
        layout_profile.setOnClickListener(this)
        layout_my_mesage.setOnClickListener(this)
        layout_my_down.setOnClickListener(this)
        layout_Drafts.setOnClickListener(this)
        layout_Watch_History.setOnClickListener(this)
        layout_set.setOnClickListener(this)
        tv_no_login.setOnClickListener(this)
        layout_my_collect.setOnClickListener(this)
        iv_close.setOnClickListener(this)
        tv_inform.setOnClickListener(this)
    }

    // Fetches the three header counts with the argument "1" and writes them into the header; a
    // failed request is ignored, so the last shown numbers stay.
    fun loadNums() {
        RpcClient2.getInstance().request(hostActivity as BaseActivity,
            RpcClient2.getBasicService2().getMineNums("1"),
            object : SimpleResultCallback<MineNum>() {
                override fun onSuccess(t: MineNum?, entryBody: ResultCallback.PageInfo) {
                    // The reply can arrive after the view is destroyed, and writing to the
                    // synthetic views then would fail, so it returns early.
                    if (this@MineFragment.view == null) return
                    // A null result sets null text, which TextView shows as empty; the follow and
                    // fan rows then treat the count as missing.
                    tv_num_video.text = t?.video_num
                    tv_num_follow.text = t?.follow_num
                    tv_num_follower.text = t?.fans_num
                }

                override fun onFailure(errMsg: String?, errCode: Int) {}
            })
    }

    // Routes each tap by view id; layout_num_video matches in its own branch first, so that branch
    // handles it.
    override fun onClick(v: View?) {
        when (v?.id) {
            com.bokecc.tinyvideo.R.id.layout_header, com.bokecc.tinyvideo.R.id.tv_inform -> {
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openProfile(hostActivity, 0)
                } else {
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.layout_num_video -> { // 视频
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openUserProfile(hostActivity, AccountUtil.getUserId(), 1)
                } else {
                    IntentUtils.showLogin(hostActivity)
                }
            }
            // Empty count text means no count was loaded, for example after logout cleared it, and
            // a toast is shown instead. The list opens only for a user id that is non-empty and
            // not "0"; otherwise the tap does nothing.
            com.bokecc.tinyvideo.R.id.layout_num_follow -> { // 关注
                if (AccountUtil.isLoggedIn()) {
                    if (TextUtils.isEmpty(tv_num_follow.text)) {
                        ToastUtils.getInstance().showToast(hostActivity, "暂无关注人")
                    } else if (!TextUtils.isEmpty(AccountUtil.getUserId()) && "0" != AccountUtil.getUserId()) {
                        IntentUtils.openFans(hostActivity, false, AccountUtil.getUserId())
                    }
                } else {
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.layout_num_follower -> { // 粉丝
                if (AccountUtil.isLoggedIn()) {
                    if (TextUtils.isEmpty(tv_num_follower.text)) {
                        ToastUtils.getInstance().showToast(hostActivity, "暂无粉丝")
                    } else if (!TextUtils.isEmpty(AccountUtil.getUserId()) && "0" != AccountUtil.getUserId()) {
                        // Same as the follow row, but true asks openFans for the fan list.
                        IntentUtils.openFans(hostActivity, true, AccountUtil.getUserId())
                    }
                } else {
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.layout_profile, com.bokecc.tinyvideo.R.id.layout_num_video -> {
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openUserProfile(hostActivity, AccountUtil.getUserId(), 33)
                } else {
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.layout_my_mesage -> { // 我的消息
                // The unread badge is hidden before the login check, so it clears even when the
                // tap leads to login.
                tv_new_message.visibility = View.GONE
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openMessage(hostActivity)
                } else {
                    ToastUtils.getInstance().showToast("请先登录")
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.layout_my_down -> { // 我的下载
                StatisticsUtils.onEvent(activity, "EVENT_XB_MY_DOWN")
                IntentUtils.openMyDownload(activity)
            }
            com.bokecc.tinyvideo.R.id.layout_Drafts -> { // 草稿箱
                IntentUtils.openDrafts(activity)
            }
            com.bokecc.tinyvideo.R.id.layout_Watch_History -> { // 观看记录
                StatisticsUtils.onEvent(activity, "EVENT_PROFILE_WATCHHISTORY_FOUR_FVIE")
                IntentUtils.openWatchHistory(activity)
            }
            com.bokecc.tinyvideo.R.id.layout_set -> { // 设置
                // Settings open right after this call, whatever the checker does.
                PermissionChecker2().checkPermission(activity)
                IntentUtils.openSet(activity, sourceId, sourceName)
            }
            com.bokecc.tinyvideo.R.id.tv_no_login -> IntentUtils.showLogin(hostActivity)
            com.bokecc.tinyvideo.R.id.layout_my_collect -> {
                StatisticsUtils.onEvent(hostActivity, "EVENT_XBGCW_MY_COLLECT")
                if (AccountUtil.isLoggedIn()) {
                    IntentUtils.openMyCollect(hostActivity)
                } else {
                    ToastUtils.getInstance().showToast("请先登录")
                    IntentUtils.showLogin(hostActivity)
                }
            }
            com.bokecc.tinyvideo.R.id.iv_close -> {
                divider.visibility = View.VISIBLE
                // Hides the banner and restores the divider, as the else branch of
                // updateInformLayout does, then clears the preference flag read through
                // PreferenceUtils.isCompleteInformation.
                layout_inform.visibility = View.GONE
                // preference设置只显示一次
                PreferenceUtils.clearCompleteInformation(hostActivity)
            }
        }
    }

    // Logged in, it shows the name and an 80 by 80 avatar, starts loadNums and rechecks the
    // banner. Logged out, it hides the user section, badge and banner, sets the default head and
    // empties all three counts.
    fun refreshUserInfo() {
        if (AccountUtil.isLoggedIn()) {
            tv_user_name.text = AccountUtil.getUserName()
            val url = UrlUtils.getImageUrl(AccountUtil.getAvatar())
            ImageLoader.displayImage(url, avatar, 80, 80)
            tv_user_name.visibility = View.VISIBLE
            layout_data.visibility = View.VISIBLE
            tv_no_login.visibility = View.GONE
            loadNums()
            updateInformLayout()
        } else {
            tv_user_name.visibility = View.GONE
            layout_data.visibility = View.GONE
            tv_new_message.visibility = View.GONE
            tv_no_login.visibility = View.VISIBLE
            avatar.setImageResource(R.drawable.default_round_head)
            tv_num_video.text = ""
            tv_num_follow.text = ""
            tv_num_follower.text = ""
            divider.visibility = View.VISIBLE
            layout_inform.visibility = View.GONE
        }
    }

    /**
     * 更新完成信息布局
     */
    fun updateInformLayout() {
        // Does nothing when logged out, leaving the hidden banner from refreshUserInfo. Logged in,
        // the banner shows if gender, birthdate or dance role is empty or the role is "0" and the
        // preference check passes. For example, gender and birthdate are set but the role is "0",
        // so the banner shows while isCompleteInformation is true.
        if (AccountUtil.isLoggedIn()) {
            // user未完善信息（性别、出生年月日、或跳舞主次title）&& 未关闭过入口
            if ((TextUtils.isEmpty(AccountUtil.getGender())
                            || TextUtils.isEmpty(AccountUtil.getBirthdate())
                            || TextUtils.isEmpty(AccountUtil.getDanceRole())
                            || "0" == AccountUtil.getDanceRole())
                && PreferenceUtils.isCompleteInformation(hostActivity)) {
                layout_inform.visibility = View.VISIBLE
                divider.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
                layout_inform.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun lazyLoad() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 212 with a non-null Intent triggers a refresh, and the result code is
        // not checked.
        if (requestCode == 212 && data != null) {
            refreshUserInfo()
        }
    }

}
