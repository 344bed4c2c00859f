/*
 * Shows a full-screen, centered AlertDialog with a title, message, sub-message, checkbox and two
 * text buttons; the back key and outside taps do not dismiss it. Each setter stores its value and
 * updates the view only if that view exists. initViews replays every stored value through the same
 * setters, so configuration works the same before or after the first show. Any part with null or
 * empty text is hidden. Confirm only calls its listener and leaves dismissal to the caller, while
 * cancel calls its listener and then dismisses.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.bokecc.dance.R;

public class MessageDialog extends AlertDialog {
    TextView titleView;
    TextView messageView;
    TextView subMessageView;
    CheckBox checkBox;
    TextView confirmView;
    TextView cancelView;
    Context context;

    String titleText;
    String messageText;
    String subMessageText;
    String checkText;
    String confirmText;
    String cancelText;

    /**
     * Initial checkbox state pushed to the view; taps on the checkbox are not written back to this
     * field.
     */
    boolean checked;
    View.OnClickListener confirmListener;
    View.OnClickListener cancelListener;

    public MessageDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        // The back key and outside taps leave the dialog open, so closing is left to the buttons
        // or to code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        initViews();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.CENTER);
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    private void initViews() {
        // The title id comes from com.ixdatia.libijk.R. If the layout has no such view, titleView
        // stays null and setTitleText only stores the text.
        titleView = (TextView) findViewById(com.ixdatia.libijk.R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        subMessageView = (TextView) findViewById(R.id.subMessage);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        confirmView = (TextView) findViewById(R.id.confirm);
        cancelView = (TextView) findViewById(R.id.cancel);

        // Replays values given before onCreate; without this they would never reach the views.
        setTitleText(titleText);
        setMessageText(messageText);
        setSubMessageText(subMessageText);
        setCheckText(checkText, checked);
        setConfirmButton(confirmText, confirmListener);
        setCancelButton(cancelText, cancelListener);

        // The empty listener makes the root clickable, so taps on it are consumed and do nothing.
        findViewById(R.id.window).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setConfirmResId(int stringId, View.OnClickListener clickListener) {
        // Resolves the resource, then takes the same path as setConfirmButton, including hiding
        // the button for an empty string.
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
        // Empty titles are ignored here, whereas setTitleText with empty text hides the title
        // view.
        if (!TextUtils.isEmpty(title)) {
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
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(messageText);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The checked state is applied even when the checkbox is hidden for lack of text.
     */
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
            checkBox.setChecked(checked);
        }
    }

    public void setConfirmButton(String confirmText, View.OnClickListener confirmListener) {
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        if (confirmView != null) {
            // Empty text also drops the stored listener, so showing the button again needs the
            // listener passed again.
            if (TextUtils.isEmpty(confirmText)) {
                this.confirmListener = null;
                confirmView.setOnClickListener(null);
                confirmView.setVisibility(View.GONE);
            } else {
                confirmView.setText(this.confirmText);
                // The wrapper reads the field at click time and does not dismiss; the listener
                // decides whether the dialog closes.
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.this.confirmListener != null) {
                            MessageDialog.this.confirmListener.onClick(v);
                        }
                    }
                });
                confirmView.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setCancelButton(String cancelText, View.OnClickListener cancelListener) {
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
        if (cancelView != null) {
            if (TextUtils.isEmpty(cancelText)) {
                this.cancelListener = null;
                cancelView.setOnClickListener(null);
                cancelView.setVisibility(View.GONE);
            } else {
                cancelView.setText(this.cancelText);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MessageDialog.this.cancelListener != null) {
                            MessageDialog.this.cancelListener.onClick(v);
                        }
                        // Dismisses after the listener runs, and also when no listener was given.
                        dismiss();
                    }
                });
                cancelView.setVisibility(View.VISIBLE);
            }
        }
    }

}
