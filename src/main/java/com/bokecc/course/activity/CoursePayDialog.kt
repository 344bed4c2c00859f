/*
 * Shows a bottom-anchored dialog for paying for a course by WeChat or Alipay, and starts the
 * chosen payment. onCreate sizes the window, then fills the views, restores the last used pay type
 * and registers a PayBroadcastReceiver. onStop unregisters the receiver and onStart registers it
 * again once it has been cleared. The pay button saves payType and either calls WeChat pay
 * directly or, for Alipay, first asks the server for a trade string. PAY_SUCCESS and PAY_FAILURE
 * broadcasts are passed on to the listener field, and then the dialog dismisses itself.
 */
package com.bokecc.course.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bokecc.basic.pay.WeixinShareUtil
import com.bokecc.basic.rpc.ResultCallback.PageInfo
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.PreferenceUtils
import com.bokecc.basic.utils.StatisticsUtils
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.bokecc.dance.pay.AliPayManager
import com.bokecc.dance.pay.PayBroadcastReceiver
import com.bokecc.dance.pay.WeChatPayManager
import com.ixdatia.datasdk.model.CourseDetail

class CoursePayDialog(val mContext: Context?, private val courseDetail: CourseDetail?) :
    Dialog(mContext, R.style.NewDialog) {

    /**
     * 0 selects WeChat; any other value takes the Alipay path, both in initDefaultPayType and in
     * pay.
     */
    var payType = 0
    /**
     * Null whenever no receiver is registered; onStart relies on this to decide whether to
     * register again.
     */
    private var payReceiver: PayBroadcastReceiver? = null
    private var receiverCallback: PayBroadcastReceiver.PayResultListener? = null

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    companion object {
        private val tag = "course"

        /**
         * The same value is passed to both payment managers as the tag or ext data.
         */
        fun getTag() = Companion.tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_pay)
        // The views, the default pay type and the receiver are set up only when a window exists.
        window?.let {
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The changed attributes must be set on the window again for the full-width layout to
            // take effect.
            window?.attributes = lp
            window?.setDimAmount(0.55f)
            window?.setGravity(Gravity.BOTTOM)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window?.setWindowAnimations(R.style.senddialogstyle)

            initViews()
            initDefaultPayType()
            registerPayReceiver()
        }
    }

    fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = courseDetail?.name
        findViewById<TextView>(R.id.tv_price).text = "¥${courseDetail?.price}"
        findViewById<TextView>(R.id.tv_pay).setOnClickListener {
            // The choice is stored before paying, so it persists even if the payment later fails.
            PreferenceUtils.setLastPayType(mContext, payType)
            StatisticsUtils.onEvent(mContext, "EVENT_COURSE_DETAIL_PAY")
            pay(payType)
        }
        findViewById<RelativeLayout>(R.id.rl_pay_weixin).setOnClickListener {
            payType = 0
            selectWeixin()
        }
        findViewById<RelativeLayout>(R.id.rl_pay_ali).setOnClickListener {
            payType = 1
            selectAlipay()
        }
    }

    fun initDefaultPayType() {
        // Any stored value other than 0 shows Alipay as checked; payType keeps that raw value, and
        // pay() also treats it as Alipay.
        payType = PreferenceUtils.getLastPayType(mContext)
        if (payType == 0) {
            selectWeixin()
        } else {
            selectAlipay()
        }
    }

    fun selectWeixin() {
        findViewById<ImageView>(R.id.iv_pay_weixin).setImageResource(R.drawable.icon_register_selected)
        findViewById<ImageView>(R.id.iv_pay_alipay).setImageResource(R.drawable.icon_register_unchecked)
    }

    fun selectAlipay() {
        findViewById<ImageView>(R.id.iv_pay_weixin).setImageResource(R.drawable.icon_register_unchecked)
        findViewById<ImageView>(R.id.iv_pay_alipay).setImageResource(R.drawable.icon_register_selected)
    }

    private fun pay(payType: Int) {
        // A null detail, a null id or an empty id leaves the click with no effect.
        courseDetail?.id?.let {
            if (it.isNotEmpty()) {
                if (payType == 0) {
                    try {
                        // The WeChat API is registered before wxApi is read, so the installed
                        // check has a registered instance to query.
                        WeixinShareUtil.registerWxApi(mContext)
                        val iwxAPI = WeixinShareUtil.wxApi
                        if (iwxAPI.isWXAppInstalled) {
                            WeChatPayManager(mContext as Activity)
                                .requestWxCoursePay(courseDetail?.id, Companion.tag)
                        } else {
                            ToastUtils.getInstance().showToast(mContext, "请先安装微信")
                        }
                    } catch (e: Exception) {
                        // After a failure the WeChat request is tried once more without the
                        // installed check; a second failure is only printed.
                        e.printStackTrace()
                        try {
                            WeChatPayManager(mContext as Activity)
                                .requestWxCoursePay(courseDetail?.id ?: "", Companion.tag)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    requestCoursePlay(courseDetail?.id ?: "")
                }
            }
        }
    }

    private fun requestCoursePlay(id: String) {
        // mContext is cast to BaseActivity here, while the WeChat path casts it to Activity.
        RpcClient2.getInstance().request(
            mContext as BaseActivity, RpcClient2.getBasicService2()
                .tradeCoursePlay(id),
            object : SimpleResultCallback<String>() {
                override fun onSuccess(entryStr: String?, entryBody: PageInfo) {
                    // Only a non-empty response string starts Alipay; an empty success result does
                    // nothing.
                    if (!TextUtils.isEmpty(entryStr)) {
                        AliPayManager(mContext as BaseActivity, entryStr).apply {
                            setExtData(tag)
                            startAliPay()
                        }
                    }
                }

                override fun onFailure(msg: String?, code: Int) {
                    // A failed trade request shows the server message and leaves the dialog open.
                    ToastUtils.getInstance().toast(msg)
                }
            })
    }

    fun registerPayReceiver() {
        payReceiver = PayBroadcastReceiver()
        receiverCallback = createPayCallback()
        payReceiver?.addPayListener(receiverCallback)
        val intentFilter = IntentFilter()
        intentFilter.addAction("PAY_SUCCESS")
        intentFilter.addAction("PAY_FAILURE")
        // On API 33 and above the receiver is registered as not exported, so only broadcasts sent
        // from within the app can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext?.registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            mContext?.registerReceiver(payReceiver, intentFilter)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // The listener is removed before the receiver is unregistered; an exception, such as
            // unregistering a receiver that is not registered, is printed and ignored.
            payReceiver?.removePayListener(receiverCallback)
            mContext?.unregisterReceiver(payReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Clearing the reference lets onStart register a fresh receiver when the dialog is shown
        // again.
        payReceiver = null
    }

    override fun onStart() {
        super.onStart()
        // On the first show, onCreate has already registered the receiver, so this check avoids
        // registering twice.
        if (payReceiver == null && window != null) {
            registerPayReceiver()
        }
    }

    private fun createPayCallback(): PayBroadcastReceiver.PayResultListener {
        return object : PayBroadcastReceiver.PayResultListener {
            override fun onPaySuccess() {
                // The outside listener is told of the result before dismiss, and dismiss then
                // leads to onStop unregistering the receiver.
                listener?.onPaySuccess()
                dismiss()
            }

            override fun onPayFailure() {
                listener?.onPayFailure()
                dismiss()
            }
        }
    }

    /**
     * Set by the caller; if it is null, the dialog still dismisses on either result.
     */
    var listener: PayResultListener? = null

    interface PayResultListener {
        fun onPaySuccess()
        fun onPayFailure()
    }
}
