/*
 * Edits one of three values on a single screen, chosen by intent extras: a team name when a
 * TeamInfo extra is present, the user's signature when the boolean under signatureKey is true, and
 * otherwise the user's nickname. onCreate must read the extras before building the title bar and
 * the views, because both branch on mTeamInfo and mIsSignnature. The save button runs
 * checkNickName or checkSignature, which copy the field text into mNickName or mSigngnature. The
 * submit calls and their callbacks then read those fields, so a check must always run before a
 * submit. On success the nickname and signature paths write the new value back to the stored
 * account. The team-name and nickname paths also return the new name through setResult before the
 * screen finishes.
 */
package com.bokecc.dance.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bokecc.basic.dialog.LoadingDialog2
import com.bokecc.basic.rpc.ResultCallback
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.rpc.SimpleResultCallback
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.AppUtils2
import com.bokecc.basic.utils.MapUtil
import com.bokecc.basic.utils.ToastUtils
import com.bokecc.basic.utils.UrlUtils
import com.bokecc.dance.R
import com.bokecc.dance.app.BaseActivity
import com.ixdatia.datasdk.model.Account
import com.ixdatia.datasdk.model.TeamInfo
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

/**
 * 编辑昵称或签名
 */
class EditNickNameActivity : BaseActivity() {
    /**
     * Intent extra keys read in readExtras; a caller must use these same strings or the screen
     * falls back to nickname mode.
     */
    companion object {
        const val PARAM_TEAMINFO: String = "teaminfo"
        var signatureKey: String = "signnature"
    }


    /**
     * Null means this is not a team edit; checked by the title, initView and the save handler.
     */
    private var mTeamInfo: TeamInfo? = null
    /**
     * Set only by checkNickName and read by the submit paths, so reading it before a check throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mNickName: String
    /**
     * Set only by checkSignature, which runs just before submitSignature reads it.
     */
    private lateinit var mSigngnature: String
    private var mIsSignnature: Boolean = false
    /**
     * Holds the one dialog that showLoading creates and hideLoading dismisses.
     */
    private var loadingDialog: LoadingDialog2? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_nick_name)

        this.readExtras()
        this.initTitleBar()
        this.initView()
    }

    private fun readExtras() {
        this.mTeamInfo = intent.getSerializableExtra(PARAM_TEAMINFO) as? TeamInfo
        this.mIsSignnature = intent.getBooleanExtra(signatureKey, false)
    }

    private fun initTitleBar() {
        findViewById<ImageView>(R.id.ivfinish).visibility = View.GONE
        findViewById<ImageView>(R.id.ivback).visibility = View.GONE
        val title = findViewById<TextView>(com.ixdatia.libijk.R.id.title)
        title.text = "昵称"
        // The team title appears only when the team already has a name; with an empty team name
        // the default nickname title stays, although saving still takes the team path, which tests
        // only for a non-null mTeamInfo.
        if (this.mTeamInfo != null && !TextUtils.isEmpty(mTeamInfo!!.name)) {
            title.text = "填写舞队名称"
        } else if (this.mIsSignnature) {
            title.text = "修改签名"
        }

        findViewById<TextView>(R.id.tvfinish).text = "保存"
        findViewById<TextView>(R.id.tvfinish).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvfinish).setCompoundDrawables(null, null, null, null)
        findViewById<TextView>(R.id.tvfinish).setTextColor(Color.parseColor("#3BA5F9"))
        title.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tvfinish).setOnClickListener {
            // Signature mode is tested first, so it wins over a TeamInfo if both extras are given.
            if (this@EditNickNameActivity.mIsSignnature) {
                if (checkSignature()) {
                    submitSignature(this.mSigngnature)
                }
            } else {
                // Any false result leaves the screen through onBackPressed, including an unchanged
                // name and the over-20 case that has already shown its toast.
                if (checkNickName()) {
                    if (this@EditNickNameActivity.mTeamInfo != null) {
                        if (!UrlUtils.isValidName(this@EditNickNameActivity.mNickName)) { //验证昵称合法性
                            ToastUtils.getInstance().show(this@EditNickNameActivity.activity, "舞队名称仅支持中文、英文、数字、下划线，请重新输入")
                        } else {
                            // The team request sends the entered name and the team id, and
                            // MapUtil.removeEmptyValues is applied to the map before it is sent.
                            val param = HashMap<String, Any>().apply {
                                put("name",this@EditNickNameActivity.mNickName)
                                put("teamid",mTeamInfo!!.teamid)
                                MapUtil.removeEmptyValues(this)
                            }
                            RpcClient2.getInstance().request(this@EditNickNameActivity.activity, RpcClient2.getBasicService2().saveTeamName(param), object : SimpleResultCallback<Any>() {
                                override fun onSuccess(result: Any?, entryBody: ResultCallback.PageInfo) {
                                    ToastUtils.getInstance().show("设置成功")
                                    val intent = Intent()
                                    // The caller reads the saved team name back under the
                                    // "teamname" key.
                                    intent.putExtra("teamname", mNickName)
                                    setResult(Activity.RESULT_OK, intent)
                                    AppUtils2.hideSoftInput(activity, findViewById<EditText>(R.id.edtName))
                                    finish()
                                }

                                override fun onFailure(msg: String?, code: Int) {
                                    ToastUtils.getInstance().show(msg)
                                }
                            })

                        }

                    } else {
                        this@EditNickNameActivity.submitNickName(this@EditNickNameActivity.mNickName)
                    }

                } else {
                    onBackPressed()

                }
            }
        }
    }

    fun initView() {
        val edt = findViewById<EditText>(R.id.edtName)
        edt.isFocusable = true
        findViewById<EditText>(R.id.edtName).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.edtName).requestFocus()
        // Shows the soft keyboard 500 ms after focus is requested on the name field. Cancelling
        // inside run lets this one task finish and then discards the timer.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                val inputManager = findViewById<EditText>(R.id.edtName).context
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(findViewById<EditText>(R.id.edtName), 0)
                timer.cancel()
            }
        }, 500)

        // When mTeamInfo is non-null this block yields Unit, which is not null, so the elvis
        // branch runs only when there is no TeamInfo. A team with an empty name therefore gets no
        // prefill and no watcher.
        this.mTeamInfo?.let {
            if (!TextUtils.isEmpty(mTeamInfo!!.name)) {
                findViewById<EditText>(R.id.edtName).setText(mTeamInfo!!.name)
                moveCursorToEnd(findViewById<EditText>(R.id.edtName))
                // The length warning is attached only in team mode with a prefilled name.
                findViewById<EditText>(R.id.edtName).addTextChangedListener(NickNameLengthWatcher())
            }
        } ?: let {
            if (this.mIsSignnature) {
                findViewById<EditText>(R.id.edtName).visibility = View.GONE
                findViewById<EditText>(R.id.edtsignnature).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvnum).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtsignnature).addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    }

                    // The counter shows the characters left out of 300; for example, a
                    // 20-character signature shows "280", and empty text shows "300".
                    override fun afterTextChanged(s: Editable) {
                        val number = findViewById<TextView>(R.id.tvnum)
                        if (s.length > 0) {
                            val temp = 300 - s.length
                            number.text = (temp).toString() + ""
                        } else {
                            number.text = 300.toString() + ""
                        }
                    }
                })
                val signature = AccountUtil.getSignature()
                if (!TextUtils.isEmpty(signature)) {
                    findViewById<EditText>(R.id.edtsignnature).setText(signature)
                    moveCursorToEnd(findViewById<EditText>(R.id.edtsignnature))
                }
            } else {
                findViewById<EditText>(R.id.edtName).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edtsignnature).visibility = View.GONE
                findViewById<TextView>(R.id.tvnum).visibility = View.GONE
                val name = AccountUtil.getUserName()
                // The stored name is prefilled only when it is non-empty and UrlUtils.isNumeric
                // rejects it.
                if (!TextUtils.isEmpty(name) && !UrlUtils.isNumeric(name)) {
                    findViewById<EditText>(R.id.edtName).setText(name)
                    moveCursorToEnd(findViewById<EditText>(R.id.edtName))

                }
            }
        }
    }

    /**
     * Only warns and never truncates: a toast appears on every change that leaves 12 or more
     * characters, so typing a 12th and then a 13th character shows it twice.
     */
    private class NickNameLengthWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            if (s.length >= 12) {
                ToastUtils.getInstance().show("最多只能输入12个文字")
            }
        }
    }


    /**
     * Setting a selection with one offset places a collapsed cursor there; for a 5-character text
     * the cursor goes to offset 5, after the last character.
     */
    private fun moveCursorToEnd(edt: EditText) {
        // 将光标移动到最后
        val text = edt.text
        if (text is Spannable) {
            val spanText = text as Spannable
            Selection.setSelection(spanText, text.length)
        }
    }

    /**
     * Reads the name field into mNickName and returns true only when it is non-empty, at most 20
     * characters, and differs from the current team name in team mode, otherwise from the stored
     * user name. An empty stored name never counts as a match.
     */
    private fun checkNickName():Boolean{
        mNickName = findViewById<EditText>(R.id.edtName).text.toString()
        if (!TextUtils.isEmpty(mNickName)) {
            if (mNickName.length > 20) {
                ToastUtils.getInstance().show(applicationContext, "请输入20个汉字以内的昵称")
            } else {
                // In team mode the comparison is against the current team name, otherwise against
                // the stored user name; for example, an unchanged "abc" returns false.
                val name = if (mTeamInfo != null) mTeamInfo!!.name else AccountUtil.getUserName()
                if (!TextUtils.isEmpty(name)) {
                    if (name == mNickName) {
                        return false
                    }
                }
                return true

            }

        }
        return false
    }


    /**
     * Returns false only when both the new and the stored signature are non-empty and equal. Empty
     * new text passes, so an empty signature can be submitted, and a first signature always passes
     * when none is stored.
     */
    private fun checkSignature():Boolean {
        mSigngnature = findViewById<EditText>(R.id.edtsignnature).text.toString()
        val sig = AccountUtil.getSignature()
        if (!TextUtils.isEmpty(mSigngnature) && !TextUtils.isEmpty(sig)) {
            if (sig == mSigngnature) {
                ToastUtils.getInstance().show(applicationContext, "请修改签名后提交")
                return false
            }
        }
        return true
    }


    /**
     * The empty-name guard here is a second check, since checkNickName already rejects empty text.
     */
    private fun submitNickName(nickname: String) {
        if (!TextUtils.isEmpty(nickname)) {
            RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().changeNickname(nickname), object : SimpleResultCallback<Account>() {
                override fun onStart() {
                    super.onStart()
                    this@EditNickNameActivity.showLoading()
                }

                override fun onSuccess(result: Account?, entryBody: ResultCallback.PageInfo) {
                    this@EditNickNameActivity.hideLoading()
                    ToastUtils.getInstance().show(applicationContext, "设置昵称成功")
                    // The stored account's name is updated so the locally saved account matches
                    // the server change. The caller receives the new name under the "nickname"
                    // key.
                    val account = AccountUtil.getAccount()!!
                    account!!.name = mNickName;
                    AccountUtil.saveAccount(account!!);
                    val intent = Intent()
                    intent.putExtra("nickname", mNickName)
                    setResult(Activity.RESULT_OK, intent)
                    AppUtils2.hideSoftInput(activity, findViewById<EditText>(R.id.edtName))
                    finish()
                }

                override fun onFailure(msg: String?, code: Int) {
                    this@EditNickNameActivity.hideLoading()
                    ToastUtils.getInstance().show(applicationContext, msg)
                }

            })

        }
    }

    /**
     * Unlike the nickname path, this sets no activity result and does not hide the keyboard
     * itself; the keyboard is hidden in onDestroy through closeEditor.
     */
    private fun submitSignature(signnature: String) {
        RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().changeSignnature(signnature), object : SimpleResultCallback<Any>(){
            override fun onStart() {
                super.onStart()
                this@EditNickNameActivity.showLoading()
            }
            override fun onSuccess(result: Any?, entryBody: ResultCallback.PageInfo) {
                this@EditNickNameActivity.hideLoading()
                ToastUtils.getInstance().show(applicationContext, "设置签名成功")
                // Copies the signature into the stored account, so a later visit compares against
                // it in checkSignature and prefills it in initView.
                val acc: Account = AccountUtil.getAccount()!!
                acc!!.signature = mSigngnature;
                AccountUtil.saveAccount(acc);
                finish()
            }
            override fun onFailure(msg: String?, code: Int) {
                this@EditNickNameActivity.hideLoading()
                ToastUtils.getInstance().show(applicationContext, msg)
            }
        })

    }

    /**
     * Hides the keyboard when the activity is torn down, including after the finish() calls in the
     * success callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        this.closeEditor()
    }


    /**
     * The keyboard is hidden before the default back handling runs.
     */
    override fun onBackPressed() {
        this.closeEditor()
        super.onBackPressed()
    }

    /**
     * The keyboard is always dismissed through the name field, whichever edit field is visible.
     */
    private fun closeEditor() {
        AppUtils2.hideSoftInput(activity, findViewById<EditText>(R.id.edtName))
        finish()
    }


    private   fun showLoading(){
        // An earlier dialog is dismissed before a new one is created, so repeated submits do not
        // leave an orphaned dialog on screen.
        if (this.loadingDialog != null) {
            this.loadingDialog!!.dismiss()
        }
        this.loadingDialog = LoadingDialog2.create(this)
        this.loadingDialog!!.setMessage(getString(R.string.loading))
        this.loadingDialog!!.show()
    }


    private fun hideLoading(){
        // Does nothing if showLoading has never run.
        this.loadingDialog?.dismiss()
    }


}
