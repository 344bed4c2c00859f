/*
 * Collects a comment or reply in a full-screen popup with the keyboard up and returns the result
 * to the caller. Typed text is kept as a draft in preferences, restored when the screen opens and
 * cleared after a successful send. The send button disables itself, checkInput validates the
 * trimmed text, and sendReply starts at most one SendCommentTask at a time. The task's result or
 * cancellation re-enables the button and clears sendTask. On success handleResult returns a
 * Comment or a MessageNormal, chosen by the commentflag extra, with RESULT_OK and closes the
 * screen.
 */
package com.bokecc.dance.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.models.Comment;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.EditTextSuper;
import com.ixdatia.datasdk.model.MessageNormal;

public class PopupActivity extends BaseActivity {
    private String videoId;
    private String userId;
    private String content;
    private String commentId;
    private String replyKey;

    private TextView sendView;
    private EditTextSuper replyEdit;
    private String replyText;

    private SendCommentTask sendTask;
    /**
     * Set from the commentflag extra, which defaults to false, so without that extra the result is
     * returned as a reply message rather than a comment.
     */
    private boolean isComment = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupwidow);
        // The window fills the screen, the alt-focusable flag is cleared so the window can
        // interact with the input method, and the keyboard is asked to stay visible.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        videoId = getIntent().getStringExtra("vid");
        userId = getIntent().getStringExtra("uid");
        content = getIntent().getStringExtra("content");
        commentId = getIntent().getStringExtra("cid");
        replyKey = getIntent().getStringExtra("key");
        isComment = getIntent().getBooleanExtra("commentflag", false);
        initViews();
        // This must follow initViews, where replyEdit is assigned.
        replyEdit.requestFocus();
    }

    @SuppressLint("NewApi")
	private void initViews() {
    	// Tapping the transparent area outside the input closes the popup without sending.
    	findViewById(R.id.trasparentView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
    	
        sendView = (TextView) findViewById(R.id.tvSend);
        replyEdit = (EditTextSuper) findViewById(R.id.edtReply);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before validation to block repeat taps. It is re-enabled
                // here only when input is rejected; otherwise the task's result or cancel handler
                // re-enables it.
                sendView.setEnabled(false);
                if (checkInput()) {
                    sendReply();
                } else {
                    sendView.setEnabled(true);
                }
            }
        });
        replyEdit.setOnBackButtonListener(new EditTextSuper.OnBackButtonListener() {
            @Override
            public boolean onBackButtonPressed() {
                finish();
                return true;
            }
        });
        // The draft is restored before the watcher is added, so restoring it does not write it
        // back.
        String comment = PreferenceUtils.getCommentContent(getApplicationContext());
        if (!TextUtils.isEmpty(comment)) {
            replyEdit.setText(comment);
        }

        replyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only non-empty text is saved, so deleting everything keeps the previous draft in
                // preferences until a successful send clears it.
                if (editable.length() > 0) {
                    PreferenceUtils.setCommentContent(getApplicationContext(), editable.toString());
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
    	super.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private boolean checkInput() {
        // Length is checked after trimming: 600 characters with spaces around them pass, while 601
        // characters left after trimming are rejected.
        replyText = replyEdit.getText().toString().trim();
        if (TextUtils.isEmpty(replyText)) {
            ToastUtils.getInstance().showToast(getApplicationContext(), "请输入回复内容");
            return false;
        } else {
            if (replyText.length() > 600) {
                ToastUtils.getInstance().showToast(getApplicationContext(), "字数不能超过600哦");
                return false;
            } else {
            	return true;
            }
        }
    }

    private void sendReply() {
        // A running task blocks a second one; handleResult and handleCancel set sendTask back to
        // null.
        if (sendTask == null) {
            sendTask = new SendCommentTask(replyText, videoId, AccountUtil.getUserId());
            // The params array carries only a placeholder string, which is forwarded to
            // sendComment.
            TaskExecutor.execute(sendTask, new String[]{""});
        }
    }



    /**
     * Keeps the content, videoId and userId given at creation, so later edits to the text field do
     * not change what the result reports.
     */
    public class SendCommentTask extends AsyncTask<String, String, Boolean> {

        private String content;
        private String videoId;
        private String userId;
        private Exception error = null;

        public SendCommentTask(String content, String videoId, String userId) {
            this.content = content;
            this.videoId = videoId;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
        	return sendComment(params);
        }
        
        protected Boolean sendComment(String... params) {
        	return false;
        }
        
        @Override
        protected void onCancelled(Boolean var) {
            handleCancel(var);
        }

        @Override
        protected void onPostExecute(Boolean var) {
            handleResult(var);
        }

        /**
         * Builds the returned item from the task's content plus the current account and time; the
         * caller reads it from the result intent under "comment" or "reply".
         */
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            if (error == null) {
                ToastUtils.getInstance().showToast(PopupActivity.this, "评论成功");
                if (isComment) {
                    Comment comment = new Comment();
                    comment.avatar = AccountUtil.getAvatar();
                    comment.name = AccountUtil.getUserName();
                    comment.content = content;
                    comment.time = DateUtils.getNow();
                    comment.uid = AccountUtil.getUserId();
                    Intent intent = new Intent();
                    intent.putExtra("comment", comment);
                    setResult(RESULT_OK, intent);
                } else {
                    MessageNormal message = new MessageNormal();
                    message.content = content;
                    message.time = DateUtils.getNow();
                    Intent intent = new Intent();
                    intent.putExtra("reply", message);
                    setResult(RESULT_OK, intent);
                }
                PreferenceUtils.clearCommentPrefs();
                sendView.setEnabled(true);
                sendTask = null;
                finish();
            } else {
                // When error is set, AppUtils2 formats a message from the error and the
                // comment_failed string, the button is re-enabled and the popup stays open with
                // the text.
                String errorMsg = AppUtils2.getFormattedErrorMessage(PopupActivity.this, error, R.string.comment_failed);
                ToastUtils.getInstance().showToast(PopupActivity.this, errorMsg);
                sendView.setEnabled(true);
                sendTask = null;
            }
        }

        /**
         * Cancellation only resets the button and the task slot, leaving the text and the draft in
         * place.
         */
        protected void handleCancel(Boolean result) {
            sendView.setEnabled(true);
            sendTask = null;
        }
    }

}
