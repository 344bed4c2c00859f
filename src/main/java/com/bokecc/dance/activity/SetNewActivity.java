/*
 * Lets a user reset a password by phone: on start it sends a verification code and runs a resend
 * countdown, then submits the new password with the code. sendVerifyCode picks the channel from
 * the "sms" preference: "2" asks the app's server through RpcClient2, and any other value goes
 * through SMSSDK, whose callback reports a bad code via errorHandler. countdownRunnable and
 * countdownHandler share elapsedSeconds and getCodeText to drive the countdown label. Tapping OK
 * runs validateInput, which copies the fields into password and code, and only then changePassword
 * sends them with phone, zone and smsType.
 */
package com.bokecc.dance.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.ixdatia.datasdk.model.Account;

import java.util.HashMap;
import java.util.Map;

public class SetNewActivity extends BaseActivity implements Handler.Callback,
        View.OnClickListener {

    private EditText passwordEdit, codeEdit;
	private TextView okText, getCodeText,titleText,backText,finishText;
	private ImageView backImage,finishImage;
	/**
	 * phone comes from the intent; password and code are filled only by validateInput; smsType is
	 * re-read from preferences on each send and reused by changePassword and onDestroy.
	 */
	private String phone, password, code, smsType;
	private int intervalMillis = 1000;
    private int totalSeconds = 60;
    /**
     * Grey HTML prefix for the countdown label; the remaining seconds are appended after it.
     */
    private String resendText = "<font color=\"#999999\">" + "重新发送" + "</font>";
    /**
     * Counts ticks since the countdown began; 0 also means no countdown is running, which the tap
     * handler in onClick checks.
     */
    private int elapsedSeconds = 0;
    
	/**
	 * Runs one countdown tick per message. With totalSeconds 60 the label reads 60 on the first
	 * tick and 1 on the sixtieth; the next tick finds elapsedSeconds at 60, resets it to 0,
	 * re-enables the button and stops the loop.
	 */
	private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //判断是否读秒结束
            if (elapsedSeconds < totalSeconds) {
                getCodeText.setTextColor(getResources().getColor(R.color.c_999999));
                String text = "<u>" + resendText + (totalSeconds - elapsedSeconds) + "</u>";
                getCodeText.setText(Html.fromHtml(text));
              //时间累加
                elapsedSeconds++;
            } else {
                // 读秒结束，恢复获取验证码按钮
                elapsedSeconds = 0;
                getCodeText.setEnabled(true);
                getCodeText.setText(R.string.get_code);
                getCodeText.setTextColor(getResources().getColor(R.color.c_ff9800));
                countdownHandler.removeMessages(0);
                // Removing the runnable is what ends the loop, since countdownRunnable reposts
                // itself on every run.
                countdownHandler.removeCallbacks(countdownRunnable);
            }
        }
    };
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper; the SMSSDK callback posts to it rather than showing the toast itself.
	 */
	private Handler errorHandler = new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		ToastUtils.getInstance().show(getApplicationContext(), "验证码错误");
    	}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_password);
        phone = getIntent().getStringExtra("phone");
		
		// initView must run before sendVerifyCode, which uses getCodeText and the zone
		// read from the intent.
		initTitleBar();
		initView();
		sendVerifyCode(); 
		
    }




    private void initTitleBar() {
        backText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        backImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivback);
        titleText = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        finishText = (TextView) findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        finishImage = (ImageView) findViewById(com.bokecc.tinyvideo.R.id.ivfinish);
        
        backText.setText("");
        backText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.GONE);
        
        titleText.setText("设置新密码");
        titleText.setVisibility(View.VISIBLE);
        
        finishText.setVisibility(View.INVISIBLE);
        finishImage.setVisibility(View.GONE);
        
        
        backText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                SetNewActivity.this.finish();
            }
        });
        
        
    }
    
    public void initView() {
        passwordEdit = (EditText) findViewById(R.id.edtpsd);
        codeEdit = (EditText) findViewById(R.id.edtAutoCode);
        okText = (TextView) findViewById(R.id.tvok);
        getCodeText = (TextView) findViewById(R.id.tvget_code);
        okText.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        // Stays disabled until the countdown started by sendVerifyCode runs out.
        getCodeText.setEnabled(false);
        // The intent's zone extra replaces the field's default "86" here, before sendVerifyCode
        // reads it.
        zone = getIntent().getStringExtra("zone");
    }
    
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
            case R.id.tvok:
                
                if (validateInput()) {
                    changePassword();
                }
                
                break;
            case R.id.tvget_code:
                // Ignores repeat taps; once the countdown runs, only its end enables the button.
                v.setEnabled(false);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (elapsedSeconds == 0) {
                            v.setEnabled(true);
                        }
                    }
                }, 800);
            	sendVerifyCode();
                break;
            default:
                break;
        }
	}
	
    /**
     * Starts the countdown before sending, so the button is disabled and shows the remaining
     * seconds whichever channel is used. Channel "2" sends the server request with a null
     * callback, so its result is not observed here; otherwise the SDK is initialised and its
     * handler registered before the code is requested.
     */
    private void sendVerifyCode() {
    	smsType = PreferenceUtils.getValue(this, "sms");
		getCodeText.setEnabled(false);
        countdownHandler.post(countdownRunnable);
		if (smsType.equals("2")) {
			ToastUtils.getInstance().show(getApplicationContext(), "验证码已经发送,请耐心等候");
		    RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getVerify(phone, zone), null);
		}else {
			ToastUtils.getInstance().show(getApplicationContext(), "验证码已经发送,请耐心等候...");
			initSmsSdk();
			SMSSDK.getVerificationCode(zone, phone);
		}
		
	}
	
	/**
	 * Sending a tick message and then reposting itself after intervalMillis gives one tick per
	 * second; it only stops through removeCallbacks in countdownHandler or onDestroy.
	 */
	Runnable countdownRunnable = new Runnable() {  
        @Override  
        public void run() {  
            try {
                countdownHandler.sendEmptyMessage(0);
                countdownHandler.postDelayed(this, intervalMillis);  
                    
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
    };
    
	    private void initSmsSdk() {
	
			try {
				
				SMSSDK.initSDK(this,getResources().getString(R.string.SHARESDK_APP_KEY),getResources().getString(R.string.SHARESDK_APP_SECRET),false);
				
				// Clearing handlers first keeps repeated sends from stacking callbacks, so at most
				// one is registered at a time.
				SMSSDK.unregisterAllEventHandler();
				SMSSDK.registerEventHandler(new EventHandler() {
					@Override
                    public void afterEvent(int event, int result, Object data) {
                        Log.i("Mob--Result", "event---" + event + "--:result---->" + result);
                        // 事件不为2且结果为0时提示验证码错误
                        if (event != 2 && result == 0) {
                            errorHandler.sendEmptyMessage(-1);
                        }
                        // Unregistering after the first event means only one result is checked per
                        // send.
                        SMSSDK.unregisterAllEventHandler();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        private String zone = "86";

	/**
	 * Checks the password before the code, so with both empty only the password toast shows and
	 * focus goes to that field. The trimmed values are copied into the fields only when both are
	 * non-empty.
	 */
	private boolean validateInput() {
	    boolean successTag = false;
		String pwd = passwordEdit.getText().toString().trim();
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(pwd)) {
			ToastUtils.getInstance().show(this, "请输入密码");
			passwordEdit.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().show(this, "请输入获取的验证码");
            codeEdit.requestFocus();
        } else {
            password = pwd;
            this.code = code;
            successTag = true;
        }
		return successTag;
	}

	@Override
    protected void onDestroy() { 
        super.onDestroy();
        exitPage();
        // Drops any queued tick and the pending runnable so nothing updates getCodeText after
        // destroy.
        if (countdownHandler != null && countdownRunnable != null) {
            countdownHandler.removeMessages(0);
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        if (errorHandler != null) {
        	errorHandler.removeCallbacksAndMessages(null);
        }
        try {
        	
            // SDK handlers are cleared here only for smsType "1"; the handler also removes itself
            // after its first event.
            if(smsType.equals("1")){
                SMSSDK.unregisterAllEventHandler();
            }
        } catch (Exception e) {
          e.printStackTrace();
        }
        
    }
	
	@Override
    public void onBackPressed() {
	    // 退出入口（通过返回键）
	    exitPage();
        super.onBackPressed();
    }
    
	private void exitPage() {
        finish();
    }

	/**
	 * On success with a non-null account it stores the account, closes the login screen if
	 * LoginActivity still holds an instance, and finishes; a null account leaves the page open
	 * with no message. Failures show the server's message.
	 */
	private void changePassword() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pwd", password);
		map.put("mobile", phone);
		map.put("code", code);
		map.put("smstype", smsType);
		map.put("zone", zone);

		MapUtil.removeEmptyValues(map);
		
		RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().changePwdPhone(map), new SimpleResultCallback<Account>() {
            @Override
            public void onSuccess(Account account, ResultCallback.PageInfo pageInfo) throws Exception {
                if (account != null) {
                    ToastUtils.getInstance().show(getApplicationContext(), "修改成功");
                    AccountUtil.saveAccount(account);
                    if (LoginActivity.mLogActivity != null) {
                        LoginActivity.mLogActivity.finish();
                    }
                    SetNewActivity.this.finish();
                }
            }

            @Override
            public void onFailure(String msg, int code) throws Exception {
                ToastUtils.getInstance().show(SetNewActivity.this, msg);
            }
        });
	}

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

}
