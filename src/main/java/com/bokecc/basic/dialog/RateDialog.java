/*
 * Shows a full-screen, centered AlertDialog built on the dialog_rate layout, with a message, a
 * checkbox and two buttons. Every setter saves its value and touches a view only when that view is
 * non-null. initViews looks the views up and then replays the saved values through those setters,
 * so values set before the first show still take effect. Confirm calls its listener without
 * dismissing; cancel calls its listener and then dismisses.
 */
package com.bokecc.basic.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bokecc.dance.R;

public class RateDialog extends AlertDialog {
    TextView titleView;
    TextView messageView;
    TextView subMessageView;
    CheckBox checkBox;
    Button confirmButton;
    Button cancelButton;
    Context context;

    String titleText;
    String messageText;
    String subMessageText;
    String checkText;
    String confirmText;
    String cancelText;

    boolean checked;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    public RateDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rate);
        initViews();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Applied in onCreate rather than in the constructor, so any setCancelable call made
        // before the first show is overwritten here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.message);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        confirmButton = (Button) findViewById(R.id.confirm);
        cancelButton = (Button) findViewById(R.id.cancel);

        // Replays values stored before creation through the setters, which now find the looked-up
        // views.
        setTitleText(titleText);
        setMessageText(messageText);
        setSubMessageText(subMessageText);
        setCheckText(checkText, checked);
        setConfirmButton(confirmText, confirmListener);
        setCancelButton(cancelText, cancelListener);

        // An empty listener makes the root clickable, so taps on it are consumed without effect.
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setConfirmResId(int stringId, View.OnClickListener clickListener) {
        // Resolves the string resource and follows setConfirmButton, so an empty string hides the
        // button.
        String text = getContext().getString(stringId);
        setConfirmButton(text, clickListener);
    }

    public void setCancelResId(int stringId, View.OnClickListener clickListener) {
        String text = getContext().getString(stringId);
        setCancelButton(text, clickListener);
    }

    @Override
    public void setTitle(int titleId) {
        setTitleText(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            // Empty titles are ignored, leaving any stored title unchanged.
            setTitleText(title.toString());
        }
    }


    @Override
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            setMessageText(message.toString());
        }
    }

    public void setTitleText(String title) {
        this.titleText = title;
        if (titleView != null) {
            if (TextUtils.isEmpty(titleText)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(titleText);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSubMessageText(String message) {
        this.subMessageText = message;
        if (subMessageView != null) {
            if (TextUtils.isEmpty(message)) {
                subMessageView.setVisibility(View.GONE);
            } else {
                subMessageView.setText(subMessageText);
                subMessageView.setVisibility(View.VISIBLE);
            }

        }
    }

    public void setMessageText(String message) {
        this.messageText = message;
        if (messageView != null) {
            // Null or empty text hides the message view instead of showing a blank line.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setCheckText(String text, boolean checked) {
        this.checkText = text;
        this.checked = checked;
        if (checkBox != null) {
            if (TextUtils.isEmpty(checkText)) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setText(checkText);
                checkBox.setVisibility(View.VISIBLE);
            }
            // The checked state is applied whether or not the checkbox is visible.
            checkBox.setChecked(checked);
        }
    }

    public void setConfirmButton(String confirmText, View.OnClickListener confirmListener) {
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        if (confirmButton != null) {
            // The text only decides visibility; the button's label is not changed here. Empty text
            // also clears the stored listener.
            if (TextUtils.isEmpty(confirmText)) {
                this.confirmListener = null;
                confirmButton.setOnClickListener(null);
                confirmButton.setVisibility(View.GONE);
            } else {
                // Confirm never dismisses; closing the dialog is up to the listener.
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RateDialog.this.confirmListener != null) {
                            RateDialog.this.confirmListener.onClick(v);
                        }
                    }
                });
                confirmButton.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setCancelButton(String cancelText, View.OnClickListener cancelListener) {
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        if (cancelButton != null) {
            if (TextUtils.isEmpty(cancelText)) {
                this.cancelListener = null;
                cancelButton.setOnClickListener(null);
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RateDialog.this.cancelListener != null) {
                            RateDialog.this.cancelListener.onClick(v);
                        }
                        // Dismisses after the listener runs, including when none was given.
                        dismiss();
                    }
                });
                cancelButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
