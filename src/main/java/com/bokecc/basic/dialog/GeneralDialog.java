/*
 * Shows a centered dialog with an optional title bar, content text, up to three buttons and an
 * optional close icon; outside taps do not dismiss it. Values set before the first show are stored
 * and applied by initViews during onCreate. Parts with null or empty text are hidden, and setters
 * called later update the views directly. Button taps dismiss first, then call the listener with
 * which 0 for confirm buttons and 1 for cancel. Content set before creation is rendered as HTML,
 * while content set afterwards is shown as plain text with escaped newlines expanded.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.HighlightUtils;
import com.bokecc.dance.R;

import java.util.ArrayList;

public class GeneralDialog extends Dialog {
    private ImageView closeView;
    private TextView titleView;
    private TextView contentView;

    private TextView confirmView;
    private TextView confirm1View;
    private TextView cancelView;
    private View middleView;

    private String titleText;
    private String contentText;
    private String confirmText;
    private String confirm1Text;
    private String cancelText;

    /**
     * Holds the title. It is hidden as a whole when there is no title, and setTitle shows it
     * again.
     */
    private RelativeLayout titleLayout;
    private Orientation orientation = Orientation.horizontal;
    /**
     * Read only in initViews, so it must be set before the dialog is first shown.
     */
    private Boolean showClose = false;

    private int titleSize = 18;
    private int contentSize = 16;

    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener confirm1Listener;
    private DialogInterface.OnClickListener cancelListener;

    private Activity activity;

    public GeneralDialog(Context context) {
        super(context, R.style.NewDialog);
        this.activity = (Activity) context;
        // Outside taps are ignored, but the back key still closes the dialog through
        // onBackPressed.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        initViews();
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentView = (TextView) findViewById(R.id.tvContent);
        middleView = findViewById(R.id.middleView);
        confirmView = (TextView) findViewById(R.id.butnConfirm);
        confirm1View = (TextView) findViewById(R.id.butnConfirm1);
        cancelView = (TextView) findViewById(R.id.butnCancel);
        closeView = (ImageView) findViewById(R.id.close);
        if (TextUtils.isEmpty(confirmText)) {
            confirmView.setVisibility(View.GONE);
        } else {
            confirmView.setText(confirmText);
            confirmView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(confirm1Text)) {
            confirm1View.setVisibility(View.GONE);
        } else {
            confirm1View.setText(confirm1Text);
            confirm1View.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(cancelText)) {
            cancelView.setVisibility(View.GONE);
            middleView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancelText);
            cancelView.setVisibility(View.VISIBLE);
        }

        // The close icon is wired only here, and it dismisses without calling any listener.
        if (showClose) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Hides the whole title layout rather than only the text view, so no empty title bar
        // remains.
        if (TextUtils.isEmpty(titleText)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.GONE);
        } else {
            // Content given before creation goes through Html.fromHtml, with no escaped-newline
            // replacement.
            contentView.setText(Html.fromHtml(contentText));
            contentView.setVisibility(View.VISIBLE);
        }

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the callback; confirm buttons report which 0.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(GeneralDialog.this, 0);
                }
            }
        });

        confirm1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirm1Listener != null) {
                    confirm1Listener.onClick(GeneralDialog.this, 0);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    // Cancel reports which 1.
                    cancelListener.onClick(GeneralDialog.this, 1);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            this.titleText = String.valueOf(title);
            if (titleView != null) {
                if (TextUtils.isEmpty(titleText)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(titleText);
                    titleView.setVisibility(View.VISIBLE);
                    // The layout is shown as well, because initViews hid it when no title had been
                    // set before creation.
                    titleLayout.setVisibility(View.VISIBLE);
                }

            }
        }

    }


    @Override
    public void setTitle(int titleId) {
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
                    // Unlike initViews, this path shows plain text and turns a literal backslash-n
                    // pair into a line break. For example, text typed as a\nb with a real
                    // backslash shows a and b on two lines, and any HTML tags appear literally.
                    contentView.setText(contentText.replace("\\n", "\n"));
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setConfirmText(CharSequence confirmText) {
        if (!TextUtils.isEmpty(confirmText)) {
            this.confirmText = String.valueOf(confirmText);
            if (confirmView != null) {
                confirmView.setText(this.confirmText);
                if (TextUtils.isEmpty(this.confirmText)) {
                    confirmView.setVisibility(View.GONE);
                } else {
                    confirmView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setCancelText(CharSequence cancelText) {
        if (!TextUtils.isEmpty(cancelText)) {
            this.cancelText = String.valueOf(cancelText);
            if (cancelView != null) {
                cancelView.setText(this.cancelText);
                if (TextUtils.isEmpty(this.cancelText)) {
                    cancelView.setVisibility(View.GONE);
                } else {
                    cancelView.setVisibility(View.VISIBLE);
                    middleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only true is stored and false is ignored, so once enabled the close icon cannot be turned
     * off; it takes effect only if set before the first show.
     */
    public void setShowClose(boolean showClose) {
        if (showClose)
            this.showClose = showClose;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
        // Rebinds only after creation. The handler reads the field at click time, so an earlier
        // call is still picked up by the handler initViews binds.
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (GeneralDialog.this.confirmListener != null) {
                        GeneralDialog.this.confirmListener.onClick(GeneralDialog.this, 0);
                    }
                }
            });
        }
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        if (cancelView != null) {
            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (GeneralDialog.this.cancelListener != null) {
                        GeneralDialog.this.cancelListener.onClick(GeneralDialog.this, 1);
                    }
                }
            });
        }
    }

    public void setCancelWeight(float weight) {
        if (cancelView != null) {
            // Replaces the view's layout params with MATCH_PARENT in both directions plus the
            // given weight. The weight applies only inside a LinearLayout parent, and nothing
            // happens before creation.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, weight);
            cancelView.setLayoutParams(params);
        }
    }

    public void setLineSpacing(float multiplier) {
        if (contentView != null) {
            // Adds no extra spacing and scales line height by the multiplier, so 1.5 gives lines
            // one and a half times the normal height; nothing happens before creation.
            contentView.setLineSpacing(0, multiplier);
        }
    }

    public void setContentList(ArrayList<String> keywords) {
        HighlightUtils.highlightKeywords(contentView, keywords);
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base call does not cancel it; the explicit
        // dismiss is what closes it on back.
        super.onBackPressed();
        dismiss();
    }

    public enum Orientation {
        vertical,
        horizontal
    }
}
