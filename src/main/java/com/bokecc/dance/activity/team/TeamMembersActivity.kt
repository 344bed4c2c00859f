/*
 * Shows a team's members as a paged, scrolling list and lets a team admin remove ordinary members.
 * onCreate reads the team id and admin flag, builds the list, then loads page 1. Scrolling to the
 * bottom loads the next page. Members are kept in mMemberList, which the adapter reads directly,
 * so fetches and removals change that list and then call notifyDataSetChanged. mPage,
 * mIsGetMembers and mIsHashMore decide whether another page is requested.
 */
package com.bokecc.dance.activity.team

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.dialog.DialogHelper
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.SmallLevelView
import com.bokecc.dance.views.recyclerview.OnRcvScrollListener
import com.ixdatia.datasdk.model.TeamMember
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_team_members.*
import java.util.ArrayList

class TeamMembersActivity : BaseActivity() {
    /**
     * Team id sent with every member-page request and every removal request.
     */
    var mTeamID:String = ""
    lateinit var mMemberAdapter:MemberAdapter
    var mMemberList:ArrayList<TeamMember> = ArrayList()
    /**
     * Number of the next page to request. Page 1 replaces the list and later pages append to it.
     * It only advances after a non-empty page arrives.
     */
    var mPage:Int = 1
    /**
     * True while a page request is running. It blocks overlapping loads and is reset in both
     * onSuccess and onFailure.
     */
    var mIsGetMembers = false
    //是否还有更多的成员
    var mIsHashMore = true
    //是否为战队管理员
    var mIsTeamAdmin = true
    /**
     * readExtras must come before initUI, because the adapter copies mIsTeamAdmin when it is
     * built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_members)
        readExtras()
        initUI()
        getMembers()
    }

    private fun readExtras() {
        mTeamID = intent.getStringExtra("teamid")
        // When no "isadmin" extra is passed, the viewer is treated as an admin.
        mIsTeamAdmin = intent.getBooleanExtra("isadmin", true)
    }

    fun initUI() {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "成员列表"
        val tvBack = findViewById<TextView>(R.id.tv_back)
        tvBack.setOnClickListener{
            finish()
        }

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter holds the same list instance as mMemberList, so the activity's later changes
        // show up after notifyDataSetChanged. mIsTeamAdmin is read once here, so readExtras
        // must run before initUI.
        mMemberAdapter = MemberAdapter(mMemberList, mIsTeamAdmin)
        recycler_view.layoutManager = mLayoutManager
        recycler_view.adapter = mMemberAdapter
        // A bottom scroll starts a fetch only while more pages are expected and no request is
        // running.
        recycler_view.addOnScrollListener(object : OnRcvScrollListener() {
            override fun onBottom() {
                super.onBottom()
                if (mIsHashMore && !mIsGetMembers) {
                    getMembers()
                }
            }
        })
    }

    /**
     * The busy flag is set before the request, so a second call made before the reply arrives does
     * nothing.
     */
    fun getMembers() {
        if (!mIsGetMembers) {
            mIsGetMembers = true
            var req = RpcClient2.getBasicService2().getTeamMember(mTeamID!!, mPage.toString())
            RpcClient2.getInstance().request(this, req, object : SimpleResultCallback<List<TeamMember>>() {
                override fun onSuccess(members: List<TeamMember>?, entryBody: ResultCallback.PageInfo) {
                    mIsGetMembers = false
                    // An empty reply for page 1 leaves the list and mIsHashMore as they are. An
                    // empty reply for a later page ends paging.
                    if (members == null || members.isEmpty()) {
                        if (mPage != 1) {
                            mIsHashMore = false
                        }
                    } else {
                        // Page 1 clears the list first, so a reload replaces old rows instead of
                        // duplicating them.
                        if (mPage == 1) {
                            mMemberList.clear()
                            mMemberList.addAll(members)
                        } else {
                            mMemberList.addAll(members)
                        }
                        mMemberAdapter.notifyDataSetChanged()
                        mPage++
                        if (members.size < entryBody.pagesize) {
                            //没下页了
                            mIsHashMore = false
                        }
                    }
                }
                // mPage is not advanced on failure, so the next bottom scroll asks for the same
                // page again.
                override fun onFailure(errorBody: String?, errorCode: Int) {
                    mIsGetMembers = false
                    ToastUtils.getInstance().showToast(errorBody)
                }
            })
        }
    }

    /**
     * Reads the activity's member list by reference and decides once, from isTeamAdmin, whether
     * delete buttons can appear.
     */
    inner class MemberAdapter(private val membersList:ArrayList<TeamMember>, private val isTeamAdmin:Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class MemberViewHolder(override val containerView: View?):RecyclerView.ViewHolder(containerView),LayoutContainer{
            /**
             * Fills one row. A member whose is_admin is "1" shows the admin badge and hides the
             * level. Any other member shows the level view, and its level is set only when level
             * is non-empty.
             */
            fun bindMember(teamMember:TeamMember, isAdminView:Boolean, position: Int) {
                val context = containerView!!.context
                // The level view wraps this row's layout_small_level container.
                val levelView = SmallLevelView(context, containerView.findViewById(R.id.layout_small_level))
                if (!TextUtils.isEmpty(teamMember.name)) {
                    containerView.findViewById<TextView>(R.id.tvName)!!.text = teamMember.name
                } else {
                    containerView.findViewById<TextView>(R.id.tvName)!!.text = ""
                }
                if (!TextUtils.isEmpty(teamMember.is_admin) && "1" == teamMember.is_admin){
                    containerView.findViewById<TextView>(R.id.iv_team_admin).visibility = View.VISIBLE
                    containerView.findViewById<View>(R.id.layout_small_level).visibility = View.GONE
                }else{
                    containerView.findViewById<TextView>(R.id.iv_team_admin).visibility = View.GONE
                    containerView.findViewById<View>(R.id.layout_small_level).visibility = View.VISIBLE
                    if (!TextUtils.isEmpty(teamMember.level)) {
                        levelView.setLevel(Integer.parseInt(teamMember.level))
                    }
                }
                // A delete button appears only when the viewer is an admin and the member's
                // is_admin is non-empty and not "1". Members with an empty is_admin get no button.
                if (isAdminView && !TextUtils.isEmpty(teamMember.is_admin) && "1" != teamMember.is_admin) {
                    containerView.findViewById<ImageView>(R.id.ivTeamDelete).visibility = View.VISIBLE
                    // The confirm button of the dialog removes the member by uid.
                    containerView.findViewById<ImageView>(R.id.ivTeamDelete).setOnClickListener {
                        val listener = DialogInterface.OnClickListener { dialog, which ->
                            removeMember(teamMember.uid, position)
                        }
                        // Cancel only closes the dialog.
                        val cancelListener = DialogInterface.OnClickListener { dialog, which -> }
                        DialogHelper.createGeneralDialog(this@TeamMembersActivity, listener, cancelListener, null, "确定要删除队员吗？", "确定", "取消")
                    }
                }else{
                    containerView.findViewById<ImageView>(R.id.ivTeamDelete).visibility = View.GONE
                }

                // An empty avatar falls back to the default round head image, which is also used
                // as the placeholder and error image while loading.
                if (!TextUtils.isEmpty(teamMember.avatar)) {
                    ImageLoader.loadRoundImage(UrlUtils.getImageUrl(teamMember.avatar), containerView.findViewById(R.id.avatar),
                        R.drawable.default_round_head, R.drawable.default_round_head)
                } else {
                    containerView.findViewById<ImageView>(R.id.avatar).setImageResource(R.drawable.default_round_head)
                }

                // Tapping the row opens the member's profile.
                containerView.setOnClickListener {
                    IntentUtils.openUserProfile(this@TeamMembersActivity, teamMember.uid, 31)
                }
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            bindHolder(holder as MemberViewHolder?, position)
        }

        /**
         * A null holder is skipped.
         */
        fun bindHolder(holder:MemberViewHolder?, position: Int) {
            holder?.let{
                val teamMember = membersList.get(position)
                holder.bindMember(teamMember, isTeamAdmin, position)
            }
        }

        fun createHolder(parent:ViewGroup?, viewType:Int):MemberViewHolder{
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_team_manager, parent, false)
            return MemberViewHolder(view)
        }

        override fun getItemCount(): Int {
            // The row count is read live from the shared list, so appends and removals show after
            // notifyDataSetChanged.
            return membersList!!.size
        }

        /**
         * An empty uid sends no request. On success, the member is found again by uid instead of
         * by the bound row position, because pages loaded in the meantime or earlier removals may
         * have shifted the rows.
         */
        fun removeMember(uid:String, position: Int) {
            if (!TextUtils.isEmpty(uid)) {
                var req = RpcClient2.getBasicService2().removeMember(mTeamID, uid)
                RpcClient2.getInstance().request(this@TeamMembersActivity, req, object : SimpleResultCallback<Any>() {
                    override fun onSuccess(result: Any?, entryBody: ResultCallback.PageInfo) {
                        ToastUtils.getInstance().showToast("删除成功")
                        val index = mMemberList.indexOfFirst { it.uid == uid }
                        // If the uid is no longer in the list, nothing is removed, but the list is
                        // still refreshed.
                        if (index >= 0) {
                            mMemberList.removeAt(index)
                        }
                        mMemberAdapter.notifyDataSetChanged()
                    }

                    // On failure the list is left unchanged and the server message is added to the
                    // toast.
                    override fun onFailure(errorBody: String?, errorCode: Int) {
                        ToastUtils.getInstance().showToast("删除失败！$errorBody")
                    }
                })
            }
        }
    }
}
