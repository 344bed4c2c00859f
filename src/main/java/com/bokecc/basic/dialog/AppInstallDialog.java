/*
 * Shows a full-screen, undimmed update dialog built from a ReleaseInfo, with a URL-decoded
 * description and a "V "-prefixed version; the back key and outside taps do not dismiss it.
 * Callers get the shared dialog through getInstance and must call setData before the first show,
 * because onCreate reads releaseInfo. setHideTips and setProgress touch views that are looked up
 * in onCreate, so they belong after the dialog is shown. A tap on install forwards to the supplied
 * listener. When hideTips is set, the same tap swaps the install text for the progress bar and
 * percentage that setProgress then updates.
 */
package com.bokecc.basic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.model.ReleaseInfo;

/**
 * Description:应用内下载
 */

public class AppInstallDialog extends Dialog {
    /**
     * Shared single instance. It keeps the context it was built with until the close icon clears it
     * or a call with another context replaces it.
     */
    private static AppInstallDialog instance;
    /**
     * getInstance compares this by reference to decide whether the shared dialog can be reused.
     */
    private final Context hostContext;
    private ImageView closeView;
    private TextView versionView;
    private TextView descriptionView;
    private TextView installView;
    private ProgressBar progressBar;
    private TextView progressText;
    private ReleaseInfo releaseInfo;
    private View.OnClickListener listener;
    private TextView tipsView;

    /**
     * Besides hiding the tips view at once, the flag is read on every install tap to decide
     * whether to switch to the progress views.
     */
    public void setHideTips(boolean hideTips) {
        this.hideTips = hideTips;
        if (hideTips)
            tipsView.setVisibility(View.GONE);
    }

    private boolean hideTips;

    /**
     * A new dialog is built when no instance exists or the context differs; later calls with the
     * same context return the existing dialog.
     */
    public static AppInstallDialog getInstance(Context context) {
        // This is a reference comparison, so an equal but distinct context still builds a new
        // dialog.
        if (instance == null || instance.hostContext != context) {
            instance = new AppInstallDialog(context);
        }
        return instance;
    }

    /**
     * Returns this for chaining. The shown text is read from releaseInfo only when onCreate runs,
     * while the listener is read again on every tap.
     */
    public AppInstallDialog setData(View.OnClickListener listener, ReleaseInfo releaseInfo) {
        this.listener = listener;
        this.releaseInfo = releaseInfo;
        return this;
    }

    private AppInstallDialog(Context context) {
        super(context, R.style.NewDialog);
        hostContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_install);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.0f; //去背景遮盖
        window.setAttributes(lp);
        initViews();
        setCloseListener();
    }

    private void setCloseListener() {
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the shared instance first means the next getInstance call builds a new
                // dialog, even for the same context.
                instance = null;
                dismiss();
            }
        });
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_app_close);
        versionView = findViewById(R.id.tv_app_version);
        descriptionView = findViewById(R.id.tv_app_des);
        installView = findViewById(R.id.tv_app_install);
        progressBar = findViewById(R.id.down_progress);
        progressText = findViewById(R.id.tv_progress);
        tipsView = findViewById(R.id.tv_tips_down);
        descriptionView.setText(UrlUtils.decode(releaseInfo.info));
        versionView.setText("V " + releaseInfo.version);
        versionView.getPaint().setFakeBoldText(true);
        // A forced release (force == 1) hides the close icon; since the dialog is not cancelable,
        // it then stays open until code dismisses it.
        if (releaseInfo.force == 1)
            closeView.setVisibility(View.GONE);
        else
            closeView.setVisibility(View.VISIBLE);
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (hideTips) {
                    installView.setVisibility(View.GONE);
                    progressText.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void setProgress(int progress) {
        LogUtils.log("", "setProgressText : " + progress);
        // For example, 42 shows "42%" and sets the bar to 42; the bar's range comes from its
        // layout.
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }
}
