/*
 * Shows a centered confirmation dialog with an optional title, HTML content and up to three
 * buttons; the back key and outside taps dismiss it. Text given before the first show is stored in
 * fields and applied by initViews during onCreate, and each part is hidden when its text is null
 * or empty. Setters called after creation write straight to the views. All text setters ignore
 * empty input, so a value once set cannot be cleared. Every button dismisses the dialog first and
 * then calls its listener, passing which 0 for the confirm buttons and 1 for cancel.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bokecc.basic.utils.HighlightUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class DeleteDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;

    private Button confirmButton;
    private Button confirm1Button;
    private Button cancelButton;
    private View middleView;

    private String titleText;
    private String contentText;
    private String confirmText;
    private String confirm1Text;
    private String cancelText;

    private int titleSize = 18;
    private int contentSize = 16;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener confirm1Listener;
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Holds the constructor's context cast to Activity; setTitle(int) uses it to resolve title
     * resource ids.
     */
    private Activity activity;

    public DeleteDialog(Context context) {
        super(context, R.style.NewDialog);
        // Any context that is not an Activity throws ClassCastException here.
        this.activity = (Activity) context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        initViews();
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        middleView = findViewById(R.id.middleView);
        confirmButton = (Button) findViewById(R.id.butnConfirm);
        confirm1Button = (Button) findViewById(R.id.butnConfirm1);
        cancelButton = (Button) findViewById(R.id.butnCancel);

        // TextUtils.isEmpty treats null as empty, so a button without text stays hidden.
        if (TextUtils.isEmpty(confirmText)) {
            confirmButton.setVisibility(View.GONE);
        } else {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(confirm1Text)) {
            confirm1Button.setVisibility(View.GONE);
        } else {
            confirm1Button.setText(confirm1Text);
            confirm1Button.setVisibility(View.VISIBLE);
        }

        // With no cancel button, middleView is hidden as well; setCancelText shows it again.
        if (TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
        } else {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
        } else {
            // Content is parsed as HTML, so markup such as <b> is rendered rather than shown
            // literally.
            contentView.setText(Html.fromHtml(contentText));
            contentView.setVisibility(View.VISIBLE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener runs with the dialog already
                // closing; it receives 0 as the which value.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(DeleteDialog.this, 0);
                }
            }
        });

        confirm1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirm1Listener != null) {
                    confirm1Listener.onClick(DeleteDialog.this, 0);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    // Cancel reports 1, which lets a shared listener tell it apart from both
                    // confirm buttons.
                    cancelListener.onClick(DeleteDialog.this, 1);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // An empty title is ignored, leaving any earlier title in place.
        if (!TextUtils.isEmpty(title)) {
            this.titleText = String.valueOf(title);
            // Before onCreate the view is null, and only the stored text is kept for initViews.
            if (titleView != null) {
                if (TextUtils.isEmpty(titleText)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(titleText);
                    titleView.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string through the Activity and reuses the CharSequence path, so an empty
        // resource string changes nothing.
        String title = activity.getString(titleId);
        setTitle(title);
    }

    public void setContent(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            this.contentText = String.valueOf(message);
            if (contentView != null) {
                if (TextUtils.isEmpty(contentText)) {
                    contentView.setVisibility(View.GONE);
                } else {
                    contentView.setText(Html.fromHtml(contentText));
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = String.valueOf(confirmText);
            if (confirmButton != null) {
                confirmButton.setText(this.confirmText);
                if (TextUtils.isEmpty(this.confirmText)) {
                    confirmButton.setVisibility(View.GONE);
                } else {
                    confirmButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ignored when empty. Otherwise, after creation it also restores middleView, which initViews
     * hides when no cancel text was set.
     */
    public void setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = String.valueOf(cancelText);
            if (cancelButton != null) {
                cancelButton.setText(this.cancelText);
                if (TextUtils.isEmpty(this.cancelText)) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    middleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        // The handler reads the field at click time, so rebinding matters only after creation;
        // before that, initViews binds an equivalent handler.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (DeleteDialog.this.confirmListener != null) {
                        DeleteDialog.this.confirmListener.onClick(DeleteDialog.this, 0);
                    }
                }
            });
        }
    }


    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (DeleteDialog.this.cancelListener != null) {
                        DeleteDialog.this.cancelListener.onClick(DeleteDialog.this, 1);
                    }
                }
            });
        }
    }

    public void setContentList(ArrayList<String> keywords) {
        // contentView is assigned only in onCreate, so this needs the dialog created and works on
        // the content already shown.
        HighlightUtils.highlightKeywords(contentView, keywords);
    }

}
