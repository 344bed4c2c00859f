/*
 * Shows where one dance team stands among the teams of its city, for the team id passed in the
 * "teamid" intent extra. onCreate reads the extra, sets up the list, then sends a single ranking
 * request. On success the response fills the header (title with city, vitality and rank line,
 * circular avatar) and replaces the contents of mTeamList, which TeamAdapter reads as the same
 * list instance, before notifying the adapter. An empty or missing teams array swaps the list for
 * a no-ranking message, while a failure only shows a toast. The guard flag is cleared in both
 * callbacks, so a later call can run the request again.
 */
package com.bokecc.dance.activity.team

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.TeamRanking
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.activity_team_ranking.*
import kotlinx.android.synthetic.main.item_team_ranking.*

class TeamRankingActivity : BaseActivity() {

    // Only ever changed in place with clear and addAll, never reassigned, because the adapter
    // keeps this same instance as teamList while getItemCount reads mTeamList; a new list here
    // would leave the two out of step.
    var mTeamList = arrayListOf<TeamRanking.TeamsBean>()
    lateinit var mTeamRankingAdapter: TeamAdapter
    // Holds the team id read by readExtras and is sent as the only argument of the ranking
    // request.
    var mTeamID = ""
    // Guards against starting a second ranking request while one is running
    var mIsGetMembers = false
    // Base title text; when the response carries a city, the city name is put in front of it.
    val ranking = "舞队排名"

    // readExtras must run before getTeamRanking because the request uses mTeamID, and initUI must
    // run before it because the success callback calls the lateinit adapter.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_ranking)
        StatisticsUtils.onEvent(this, "EVENT_GCW_RANK")
        readExtras()
        initUI()
        getTeamRanking()
    }

    private fun readExtras() {
        mTeamID = intent.getStringExtra("teamid")
    }

    fun initUI() {
        tv_title.text = ranking
        tv_back.setOnClickListener { finish() }

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mTeamRankingAdapter = TeamAdapter(mTeamList)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = mTeamRankingAdapter
    }

    // Passing true hides the list and shows the empty-state text; passing false does the reverse.
    fun setNoRankingUI(isNoRanking: Boolean) {
        if (!isNoRanking) {
            recycler_view.visibility = View.VISIBLE
            tv_no_ranking.visibility = View.GONE
        } else {
            recycler_view.visibility = View.GONE
            tv_no_ranking.visibility = View.VISIBLE
        }
    }


    fun getTeamRanking() {
        if (!mIsGetMembers) {
            mIsGetMembers = true
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getTeamRanking(mTeamID), object : SimpleResultCallback<TeamRanking>() {
                override fun onSuccess(teamRankingBean: TeamRanking?, entryBody: ResultCallback.PageInfo) {
                    mIsGetMembers = false
                    if (teamRankingBean != null) {
                        if (!TextUtils.isEmpty(teamRankingBean.city)) {
                            tv_title.text = teamRankingBean.city + ranking
                        }

                        val teamVitality = teamRankingBean.team_vitality
                        val rank = teamRankingBean.city_top
                        showVitalityAndRank(teamVitality, rank, tv_team_ranking_num)

                        if (!TextUtils.isEmpty(teamRankingBean.photo)) {
                            val imgUrl = teamRankingBean.photo
                            loadAvatar(imgUrl, iv_team_avatar, isRound = false, isCircle = true)
                        }

                        // Clearing before addAll replaces the rows instead of appending them, so 3
                        // old teams followed by a response with 5 teams leaves exactly 5 rows.
                        if (teamRankingBean.teams != null && teamRankingBean.teams.size > 0) {
                            setNoRankingUI(false)
                            mTeamList.clear()
                            mTeamList.addAll(teamRankingBean.teams)
                            mTeamRankingAdapter.notifyDataSetChanged()
                        } else {
                            setNoRankingUI(true)
                        }
                    }
                }

                // The list and its visibility stay as they were, so rows from an earlier
                // successful load remain on screen.
                override fun onFailure(errorMsg: String?, errorCode: Int) {
                    mIsGetMembers = false
                    ToastUtils.getInstance().showToast(errorMsg)
                }
            })
        }
    }

    inner class TeamAdapter(private val teamList: ArrayList<TeamRanking.TeamsBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createTeamHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because createTeamHolder is the only holder factory and it always
            // returns a TeamViewHolder.
            bindTeam(holder as TeamViewHolder?, position)
        }

        override fun getItemCount(): Int {
            return mTeamList.size
        }

        fun createTeamHolder(parent: ViewGroup?, viewType: Int): TeamViewHolder {
            val rootView = LayoutInflater.from(parent?.context).inflate(R.layout.item_team_ranking, parent, false)
            return TeamViewHolder(rootView)
        }

        fun bindTeam(teamViewHolder: TeamViewHolder?, position: Int) {
            if (teamViewHolder == null) {
                return
            }
            val teamBeanRanking = teamList[position]
            teamViewHolder.bindData(teamBeanRanking, position)
        }

        inner class TeamViewHolder(override val containerView: View?) : RecyclerView.ViewHolder(containerView), LayoutContainer {
            fun bindData(team: TeamRanking.TeamsBean, position: Int) {
                // The rank number comes from the row position, so the server's order is the
                // displayed ranking; index 0 shows "1".
                tv_num.text = (position + 1).toString()
                if (!TextUtils.isEmpty(team.name)) {
                    tv_team_name.text = team.name
                } else {
                    // The explicit reset is needed because holders are recycled, and without it a
                    // row with no name would keep the previous team's name.
                    tv_team_name.text = ""
                }
                if (!TextUtils.isEmpty(team.score)) {
                    tv_team_score.text = team.score
                } else {
                    tv_team_score.text = ""
                }
                if (!TextUtils.isEmpty(team.photo)) {
                    val imgUrl = team.photo
                    loadAvatar(imgUrl, iv_item_team_avatar, isRound = false, isCircle = true)
                } else {
                    // The fallback image is set for the same recycling reason, so an empty photo
                    // never shows another team's avatar.
                    iv_item_team_avatar.setImageResource(R.drawable.default_round_head)
                }
                // Only the final row hides its divider; with 5 teams that is position 4.
                if (position == mTeamList.size - 1) {
                    line_bottom.visibility = View.GONE
                } else {
                    line_bottom.visibility = View.VISIBLE
                }
                // The listener is set again on every bind, so a recycled view opens the detail
                // page of the team it shows now.
                containerView?.setOnClickListener { IntentUtils.openTeamDetail(this@TeamRankingActivity, team.id) }
            }

        }
    }

    // The two flags are checked separately, so true for both would start two loads into the same
    // view. Callers here pass only isCircle, and default_round_head is used for both the
    // placeholder and the error image.
    private fun loadAvatar(imgUrl: String, imageView: ImageView, isRound: Boolean, isCircle: Boolean) {
        if (!TextUtils.isEmpty(imgUrl)) {
            if (isRound) {
                ImageLoader.loadRoundImage(UrlUtils.getImageUrl(imgUrl), imageView, R.drawable.default_round_head, R.drawable.default_round_head)
            }
            if (isCircle) {
                ImageLoader.loadCircleImage(UrlUtils.getImageUrl(imgUrl), imageView, R.drawable.default_round_head, R.drawable.default_round_head)
            }
        }
    }

    // With vitality "120" and rank "3" the text reads 活跃度120, then a gap, then 排名3, with the
    // labels in gray and the values in orange.
    private fun showVitalityAndRank(teamVitality: String, rank: String, textView: TextView) {
        // HTML collapses ordinary spaces, so the &nbsp; entities keep a visible gap between the
        // vitality value and the rank label.
        val text = "<font color='#333333'>活跃度</font><font color='#ff9800'>$teamVitality&nbsp;&nbsp;&nbsp;&nbsp;</font>" + "  <font color='#333333'>排名</font><font color='#ff9800'>$rank</font>"
        textView.text = Html.fromHtml(text)
    }

}
