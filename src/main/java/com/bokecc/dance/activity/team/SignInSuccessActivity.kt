/*
 * Shows a team member's sign-in summary and lets them share that summary as an image. onCreate
 * must call initIntentData before initUI, because initUI reads the lateinit model that
 * initIntentData fills from the intent. The share button triggers getBitmap, which renders the
 * header layout to a bitmap and writes it to a fixed file in storage. getBitmap then passes that
 * file's path to shareToWeixin.
 */
package com.bokecc.dance.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bokecc.basic.pay.WeixinShareUtil
import com.bokecc.basic.utils.BitmapUtils
import com.bokecc.basic.utils.FileUtils2
import com.bokecc.basic.utils.ImageLoader
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.views.CircleImageView
import com.ixdatia.datasdk.model.SignInModel
import java.io.File

class SignInSuccessActivity : BaseActivity() {
    /**
     * Set in initIntentData; reading it before then throws, because it is lateinit.
     */
    lateinit var mSignInModel: SignInModel

    companion object {
        private val signInKey = "signin"

        fun getSignInKey(): String {
            return signInKey
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sign_in_success)

        initIntentData()
        initUI()
    }

    fun initIntentData() {
        // Reads the extra under the literal "signin", which is the same string getSignInKey
        // returns. The cast throws if the extra is missing or is not a SignInModel, so callers
        // must supply one under that key.
        mSignInModel = intent.getSerializableExtra("signin") as SignInModel
    }

    fun initUI() {
        findViewById<TextView>(R.id.tv_name).text = mSignInModel.name
        findViewById<TextView>(R.id.tv_team_name).text = "我的舞队：" + mSignInModel.team_name
        // For example, a sign_in_num of 7 is shown as "7天".
        findViewById<TextView>(R.id.tv_signin_num).text = "${mSignInModel.sign_in_num}天"
        findViewById<TextView>(R.id.tv_team_vitality_num).text = mSignInModel.team_vitality
        findViewById<TextView>(R.id.tv_city_rank_num).text = mSignInModel.city_top
        ImageLoader.displayImage(this, UrlUtils.getFullUrl(mSignInModel.avatar), findViewById<CircleImageView>(R.id.iv_avatar))

        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            StatisticsUtils.onEvent(this, "EVENT_GCW_WDQDSHARE")
            getBitmap()
        }
    }

    fun getBitmap() {
        // When the view cannot be rendered and null comes back, nothing is saved or shared.
        var bitmap = BitmapUtils.createFromView(findViewById<LinearLayout>(R.id.ll_team_info_header));
        if (bitmap != null) {
            // The file name is fixed, so any earlier share image is deleted and replaced, and only
            // one is kept at this path.
            val filePath = FileUtils2.getStorageDir() + "/share_weixin.jpg"
            val delFile = File(filePath)
            if (delFile.exists()) {
                delFile.delete();
            }
            BitmapUtils.saveToFile(filePath, bitmap);
            shareToWeixin(filePath)
        }
    }

    fun shareToWeixin(filename: String) {
        // An empty path sends nothing to the share utility.
        if (!TextUtils.isEmpty(filename)) {
            val shareUtil = WeixinShareUtil(this, null)
            shareUtil.shareImage(filename, true)
        }
    }

}
