/*
 * Shows a team's settings screen built from the TeamInfo in the launching intent's "teaminfo"
 * extra, and lets the user change it. The admin flag read in onCreate decides which rows respond
 * and what the dissolve/quit button says; onClick sends taps to editors, the ranking, sharing or
 * the dissolve/quit dialog. An avatar change runs from the storage permission check to the photo
 * chooser, then through onActivityResult to the crop screen, then to an upload whose progress is
 * tracked in mFilePercents. Name, address and photo edits are written back into mTeamInfo, which
 * finishWithResult returns to the caller under the same "teaminfo" key.
 */
package com.bokecc.dance.activity.team

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.dialog.DialogHelper
import com.bokecc.basic.permission.PermissionHelper
import com.bokecc.basic.rpc.DisposableManager
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.IntentUtils
import com.bokecc.basic.utils.LogUtils
import com.bokecc.basic.utils.PreferenceUtils
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.app.GlobalApplication
import com.ixdatia.datasdk.client.ProgressRequestBody
import com.ixdatia.datasdk.model.TeamInfo
import com.ixdatia.datasdk.utils.FilePercent
import java.io.File
import java.io.Serializable

class TeamSetActivity : BaseActivity(), View.OnClickListener {
    /**
     * Temp file given to the photo chooser; when request code 200 comes back, its path is passed
     * to the crop screen.
     */
    private var cameraPhotoFile: File? = null
    /**
     * Set only when an avatar tap has to ask for storage permission, so onRequestPermissionsResult
     * can tell that request from others.
     */
    private var pendingAvatarPermission = false
    /**
     * True only when is_admin equals "1"; null or any other value means non-admin.
     */
    private var isAdmin: Boolean = false
    /**
     * Assigned in onCreate before any view setup; the name, address and photo results later change
     * it in place.
     */
    lateinit var mTeamInfo: TeamInfo
    lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_set)
        // Throws if the activity is started without extras, or if the extra is not a TeamInfo.
        mTeamInfo = intent.extras!!.get("teaminfo") as TeamInfo
        isAdmin = "1" == mTeamInfo.is_admin
        // Both init methods run after isAdmin is set, because initView reads it.
        initHeaderView()
        initView()
    }

    fun initHeaderView() {
        tvTitle = findViewById(R.id.title) as TextView
        tvTitle.text = "更多"

        val tvBack = findViewById(R.id.tv_back) as TextView
        tvBack.visibility = View.VISIBLE
        val ivBack = findViewById(R.id.ivback) as ImageView
        ivBack.visibility = View.GONE
        // Going back through this label returns the possibly edited mTeamInfo to the caller.
        findViewById<View>(R.id.tv_back).setOnClickListener {
            finishWithResult()
        }
    }

    fun initView() {

        // The iv_more views are shown only to admins, matching onClick, where the name, site and
        // avatar rows do nothing for other members.
        if (isAdmin) {
            val tvDissolveTeam = findViewById(R.id.tv_dissolve_team) as TextView
            tvDissolveTeam.text = "解散舞队"
            val iv_more_1 = findViewById(R.id.iv_more_1) as ImageView
            iv_more_1.visibility = View.VISIBLE
            val iv_more_2 = findViewById(R.id.iv_more_2) as ImageView
            iv_more_2.visibility = View.VISIBLE
            val iv_more_3 = findViewById(R.id.iv_more_3) as ImageView
            iv_more_3.visibility = View.VISIBLE

        } else {
            val tvDissolveTeam = findViewById(R.id.tv_dissolve_team) as TextView
            tvDissolveTeam.text = "退出舞队"
            val iv_more_1 = findViewById(R.id.iv_more_1) as ImageView
            iv_more_1.visibility = View.GONE
            val iv_more_2 = findViewById(R.id.iv_more_2) as ImageView
            iv_more_2.visibility = View.GONE
            val iv_more_3 = findViewById(R.id.iv_more_3) as ImageView
            iv_more_3.visibility = View.GONE
        }

        val ivUserphoto = findViewById(R.id.avatar) as ImageView
        ImageLoader.displayImage(UrlUtils.getFullUrl(mTeamInfo.photo),
                ivUserphoto, R.drawable.xiangji_wodewudui, R.drawable.xiangji_wodewudui)

        val tvname = findViewById(R.id.tvname) as TextView
        tvname.text = mTeamInfo.name
        // A null or empty address shows a placeholder instead of a blank field.
        if (TextUtils.isEmpty(mTeamInfo.address)) {
            val tv_team_site = findViewById(R.id.tv_team_site) as TextView
            tv_team_site.text = "未设置"
        } else {
            val tv_team_site = findViewById(R.id.tv_team_site) as TextView
            tv_team_site.text = mTeamInfo.address
        }

        // All six views share this listener, and onClick picks the action by view id.
        findViewById<View>(R.id.tv_dissolve_team).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_nickname).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_site).setOnClickListener(this)
        findViewById<View>(R.id.layout_avatar).setOnClickListener(this)
        findViewById<View>(R.id.layout_team_hot).setOnClickListener(this)
        findViewById<View>(R.id.tv_invite_team).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            // Renaming needs a login and then a bound mobile number; without the number the user
            // sees a toast and the bind-phone screen.
            R.id.layout_team_nickname -> if (isAdmin) {
                    if (!AccountUtil.isLoggedIn())
                        IntentUtils.showLogin(applicationContext)
                    else if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(applicationContext))) {
                        IntentUtils.openEditNickName(activity, mTeamInfo, false)
                    } else {
                        ToastUtils.getInstance().showToast(activity, resources.getString(R.string.txt_bandphone1, "修改名称"))
                        IntentUtils.openBindPhone(activity, false, -1)
                    }
                }
            R.id.layout_team_site -> if (isAdmin) {
                    IntentUtils.openAddressChange(activity, mTeamInfo)
                }
            R.id.layout_avatar -> if (isAdmin) {
                    if (!AccountUtil.isLoggedIn())
                        IntentUtils.showLogin(applicationContext)
                    else if (!TextUtils.isEmpty(PreferenceUtils.getMobileNo(applicationContext))) {
                        // Runtime storage permission is checked only on API 23 and up; on older
                        // versions the camera path is taken directly.
                        if (Build.VERSION.SDK_INT >= 23 && !PermissionHelper.hasStoragePermission(applicationContext)) {
                            pendingAvatarPermission = true
                            PermissionHelper.requestStoragePermission(activity)
                        } else {
                            launchCamera(R.string.prof_modify_avatar)
                        }
                    } else {
                        ToastUtils.getInstance().showToast(activity, resources.getString(R.string.txt_bandphone1, "修改头像"))
                        IntentUtils.openBindPhone(activity, false, -1)
                    }
                }
            // The ranking, invite and dissolve/quit actions are open to every member, unlike the
            // three admin-only rows.
            R.id.layout_team_hot -> IntentUtils.openTeamRanking(activity, mTeamInfo.teamid)
            R.id.tv_dissolve_team -> dissolveOrQuitTeam()
            R.id.tv_invite_team -> inviteMembers()
        }
    }


    private fun dissolveOrQuitTeam() {
        // Admins get a confirm dialog first; only its positive button sends dissolveTeam. On
        // success the screen returns RESULT_OK and finishes.
        if (isAdmin) DialogHelper.createPlainDialog(activity, DialogInterface.OnClickListener { di, i ->
            RpcClient2.getInstance().request(activity as DisposableManager,
                    RpcClient2.getBasicService2().dissolveTeam(mTeamInfo.teamid), object : SimpleResultCallback<Any>() {
                override fun onSuccess(data: Any?, entryBody: ResultCallback.PageInfo) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    ToastUtils.getInstance().showToast(errMsg)
                }
            })
        }, DialogInterface.OnClickListener { _, _ -> }, "请确认", "确定要解散舞队吗，舞队信息、上传的照片等也将一并删除，谨慎！",
                "忍痛解散", "取消", true, null) else DialogHelper.createGeneralDialog(activity, DialogInterface.OnClickListener { di, i ->
            RpcClient2.getInstance().request(activity as DisposableManager,
                    RpcClient2.getBasicService2().removeMember(mTeamInfo.teamid, AccountUtil.getUserId()), object : SimpleResultCallback<Any>() {
                // Non-admins leave by removing their own user id from the team; the server message
                // is shown as a toast.
                override fun onSuccess(data: Any?, entryBody: ResultCallback.PageInfo) {
                    ToastUtils.getInstance().showToast(entryBody.msg)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    ToastUtils.getInstance().showToast(errMsg)
                }
            })
        }, null, "", "确定要退出舞队？", "确定", "取消")
    }

    /**
     * 添加队员
     */
    private fun inviteMembers() {
        // The share link adds the team id as a query parameter to share_url, and the message text
        // includes the team name.
        val content = "邀请您加入我的舞队[" + mTeamInfo.name + "]，一起享受舞蹈的快乐吧！"
        IntentUtils.shareContent(activity, UrlUtils.getFullUrl(mTeamInfo.photo),
                mTeamInfo.share_url + "?teamid=" + mTeamInfo.teamid, "加入舞队，一起学舞更方便！",
                "", content, "邀请队员", 3, "4")
        StatisticsUtils.onEvent(this, "EVENT_GCW_WDINVITE")
    }

    /**
     * 启动相机
     */
    private fun launchCamera(resId: Int) {
        // Without a mounted SD card the user only gets a toast, and cameraPhotoFile keeps its old
        // value.
        if (!FileUtils2.isSdcardMounted()) {
            ToastUtils.getInstance().showToast(applicationContext, R.string.sdcard_not_available_image)
            return
        }
        // If no temp file can be made, no chooser is shown and cameraPhotoFile is not replaced.
        val file = FileUtils2.getNewSdcardTempFile2()
        if (file != null) {
            cameraPhotoFile = file
            DialogHelper.showPhotoChooser(activity, file, resId)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the first result is checked, and 0 is PackageManager.PERMISSION_GRANTED; an empty
        // or denied result does nothing.
        if (grantResults.size > 0 && grantResults[0] == 0) {
            if (pendingAvatarPermission) {
                // Permission requests that did not come from the avatar tap lead to a location
                // update instead.
                launchCamera(R.string.prof_modify_avatar)
            } else {
                GlobalApplication.getGlobalApp().updateLocation()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request code 201 carries a picked image URI, which the log line labels as a gallery
        // photo.
        if (requestCode == 201 && intent != null) {
            val selectedImage = intent.data
            if (selectedImage != null) {
                try {
                    val pickedPhotoPath: String
                    // A URI with an authority is resolved to a file path through the MediaStore
                    // DATA column; one without an authority uses its path directly.
                    if (!TextUtils.isEmpty(selectedImage.authority)) {
                        val cursor = contentResolver.query(selectedImage,
                                arrayOf(MediaStore.Images.Media.DATA), null, null, null) ?: return
                        // The cursor is closed in finally even if reading the column throws; that
                        // exception reaches the outer catch and is logged.
                        pickedPhotoPath = try {
                            cursor.moveToFirst()
                            cursor.getString(cursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA))
                        } finally {
                            cursor.close()
                        }
                    } else {
                        pickedPhotoPath = selectedImage.path
                    }
                    AppUtils2.log("gallery photo is " + pickedPhotoPath)
                    IntentUtils.openCropImage(activity, pickedPhotoPath, 1)
                } catch (e: Exception) {
                    AppUtils2.logException(e)
                }

            }
        } else if (requestCode == 200) {
            // The camera result does not need the intent, because the photo was written to the
            // file prepared in launchCamera.
            AppUtils2.log("camera photo is " + (if (cameraPhotoFile == null) "" else cameraPhotoFile!!.absolutePath))
            IntentUtils.openCropImage(activity, if (cameraPhotoFile == null) null else cameraPhotoFile!!.absolutePath, 1)
        } else if (requestCode == 207 && intent != null) {
            // Path of the cropped image; an empty value skips the upload.
            val path = intent.getStringExtra("EXTRA_CROP_IMAGE")
            if (!TextUtils.isEmpty(path)) {
                AppUtils2.log("updatePicture photo is " + path)
                uploadTeamPhoto(File(path))
            }
        } else if (requestCode == 214 && intent != null) {
            val teamname = intent.getStringExtra("teamname")
            // An empty name, or one that UrlUtils.isInvalidUrl rejects, shows a prompt and leaves
            // mTeamInfo.name unchanged.
            if (TextUtils.isEmpty(teamname)) {
                val tvname = findViewById(R.id.tvname) as TextView
                tvname.text = "请填写舞队名称"
            } else {
                if (UrlUtils.isInvalidUrl(teamname)) {
                    val tvname = findViewById(R.id.tvname) as TextView
                    tvname.text = "请填写舞队名称"
                } else {
                    val tvname = findViewById(R.id.tvname) as TextView
                    tvname.text = teamname
                    mTeamInfo.name = teamname
                }
            }
        } else if (requestCode == 216 && intent != null) {
            var team_site: String? = intent.getStringExtra("address")
            Log.i("NEWHTTP", team_site)
            // An empty address shows a prompt; only a non-empty one is stored in mTeamInfo.
            if (TextUtils.isEmpty(team_site)) {
                val tv_team_site = findViewById(R.id.tv_team_site) as TextView
                tv_team_site.text = "请填写舞队场地"
            } else {
                val tv_team_site = findViewById(R.id.tv_team_site) as TextView
                tv_team_site.text = team_site
                mTeamInfo.address = team_site
            }
        }
        // The base class gets every result after the local handling.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * Progress state shared by uploadTeamPhoto and computeUploadPercent: the weights of finished
     * files, the latest total out of 100, the last index already counted, and each file's weight.
     */
    internal var mTempPercent: Float = 0.toFloat()
    internal var mTotalProgress: Int = 0
    private var mLastFileIndex = -1
    internal var mFilePercents: MutableList<FilePercent> = ArrayList()

    private fun uploadTeamPhoto(mFile: File) {
        // The progress state is reset before each upload, so a share counted in an earlier upload
        // does not carry into this one.
        if (!TextUtils.isEmpty(mFile.absolutePath)) {
            val createPercent = FilePercent()
            createPercent.mFile = mFile
            // A single file with weight 1.0 makes the total match that file's own progress, for
            // example 30 gives 30.
            createPercent.mPercent = 1.0f
            mFilePercents.clear()
            mTempPercent = 0f
            mLastFileIndex = -1
            mFilePercents.add(createPercent)
            // 上传舞队图片
            RpcClient2.getInstance().request(this as DisposableManager, RpcClient2.getBasicService2().
                    addTeamPhoto(mTeamInfo.teamid, RpcClient2.buildProgressParts(mFilePercents,
                    object : ProgressRequestBody.UploadCallbacks {
                        override fun onProgressUpdate(progress: Int, index: Int) {
                            // Only the total is stored and logged here; no view shows upload
                            // progress.
                            mTotalProgress = computeUploadPercent(progress, index)
                            LogUtils.logWithTag(TAG, "  p :" + mTempPercent + "--index :" + index + " -- onProgressUpdate:" + progress + "-- mTotalProgress : " + mTotalProgress)
                        }

                        override fun onUploadError() {
                            LogUtils.logWithTag(TAG, "onUploadError")
                        }

                        override fun onUploadFinish(index: Int) {
                            // Only the callback for the last file index logs completion.
                            if (index == mFilePercents.size - 1) {
                                LogUtils.logWithTag(TAG, "onUploadFinish")
                            }
                        }
                    })), object : SimpleResultCallback<TeamInfo>() {
                // bean is expected to be non-null. The avatar view is refreshed only when pic is
                // non-empty, but photo is assigned either way, so an empty pic also clears
                // mTeamInfo.photo.
                override fun onSuccess(bean: TeamInfo?, entryBody: ResultCallback.PageInfo) {
                    if (!TextUtils.isEmpty(bean!!.pic)) {
                        val ivpic = findViewById(R.id.avatar) as ImageView
                        ImageLoader.displayImage(UrlUtils.getFullUrl(bean!!.pic),
                                ivpic, R.drawable.xiangji_wodewudui, R.drawable.xiangji_wodewudui)
                    }
                    mTeamInfo.photo = bean!!.pic
                }

                override fun onFailure(errMsg: String?, errCode: Int) {
                    ToastUtils.getInstance().showToast(errMsg)
                }
            })
        }
    }

    /**
     * 根据当前文件的上传进度与之前已完成文件的占比计算总进度
     */
    private fun computeUploadPercent(progress: Int, index: Int): Int {
        // The current file's share of its own progress is added to the shares of the files before
        // it. For example, with one file at 1.0 and progress 50, the result is (1.0 * 50 / 100 +
        // 0) * 100 = 50. mTempPercent must only grow once per file, so mLastFileIndex records
        // which index has already been counted.
        // Index 0 has no earlier file, and repeated callbacks for the same index must not add that
        // file's share again.
        if (mLastFileIndex != index && index != 0) {
            // Worked example with two files of weight 0.5: the first callback with index 1 adds
            // file 0's 0.5, so progress 40 gives (0.5 * 40 / 100 + 0.5) * 100 = 70.
            mLastFileIndex = index
            mTempPercent += mFilePercents[index - 1].mPercent
        }
        // The float result is cut to an Int by toInt, so 69.9 becomes 69.
        val p = (((mFilePercents[index].mPercent) * progress / 100 + mTempPercent) * 100).toInt()
        return p
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change such as rotation recreates the activity, so the result is sent
        // only when it is really going away.
        if (!isChangingConfigurations) {
            finishWithResult()
        }
    }

    override fun onBackPressed() {
        // The result intent is set before the base back handling finishes the activity.
        finishWithResult()
        super.onBackPressed()
    }

    private fun finishWithResult() {
        val resultIntent = Intent()
        // TeamInfo is passed as Serializable, the same key that onCreate reads, with result code
        // 222.
        resultIntent.putExtra("teaminfo", mTeamInfo as Serializable)
        setResult(222, resultIntent)
        finish()
    }
}
