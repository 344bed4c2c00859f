/*
 * Provides static helpers that build and show the app's common dialogs: a rate prompt, an update
 * prompt, general and plain confirm dialogs, and single-choice option sheets. The static flags
 * rateShown and updating are shared by all callers, so a second rate or update prompt is not
 * stacked on one that is already open. The instance field downloadTask lives as long as one
 * DialogHelper, so repeated Download taps on that helper's update dialog replace a single
 * downloader. Each builder runs its show() call inside try/catch, prints any exception and carries
 * on.
 */
package com.bokecc.basic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ApkDownloader;
import com.bokecc.basic.utils.DateUtils;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.interfacepack.OnCompleteListener;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.ReleaseInfo;

import java.io.File;
import java.util.ArrayList;

public class DialogHelper {

    /**
     * Static, so it applies to every caller. It is set true only after show() returns, and set
     * back to false only by the rate or no-rate buttons, so any showRateDialog call made while it
     * is true returns at once.
     */
    private static boolean rateShown = false;
    /**
     * Static guard for showUpdateDialog. It becomes true after the update dialog is shown. It is
     * cleared by the cancel button, or by the dismiss listener that is added once a download has
     * started.
     */
    private static boolean updating = false;
    /**
     * Downloader started by the latest Download tap on this helper. It is kept so that the next
     * tap can cancel it first.
     */
    private ApkDownloader downloadTask = null;

    public DialogHelper() {
    }

    /**
     * Returns silently for a null context or while rateShown is true. If building or showing the
     * dialog throws, the exception is printed and rateShown stays false, so a later call can try
     * again.
     */
    public static void showRateDialog(final Context context) {
        if (rateShown || context == null) {
            return;
        }

        try {
            final RateDialog dialog = new RateDialog(context);
            dialog.setConfirmResId(R.string.rate, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The flag is written true for the current app version before the market
                    // rating page is opened.
                    PreferenceUtils.setFlag(context, true, DeviceInfo.appVersion);
                    IntentUtils.openMarketRating(context);
                    rateShown = false;
                    dialog.dismiss();
                }
            });

            dialog.setCancelResId(R.string.norate, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    rateShown = false;

                    // The flag depends on whether a rate value is already stored for this version.
                    // If nothing is stored, it is written false. If a value exists, it is written
                    // true.
                    if (TextUtils.isEmpty(PreferenceUtils.getRateValue(context, DeviceInfo.appVersion)))
                        PreferenceUtils.setFlag(context, false, DeviceInfo.appVersion);
                    else
                        PreferenceUtils.setFlag(context, true, DeviceInfo.appVersion);
                    // The prefs are cleared before the new value is written, so the clear cannot
                    // remove the current-time value stored on the next line.
                    PreferenceUtils.clearRatePrefs();
                    PreferenceUtils.setRateValue(context, DeviceInfo.appVersion, DateUtils.getNow());
                    dialog.dismiss();
                }
            });

            dialog.show();
            // Set only after show() succeeds. If show() throws, the catch below leaves the guard
            // open.
            rateShown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early only when the context is an Activity that is finishing; any other context goes
     * on. The dialog shows the version and release notes. Download starts an ApkDownloader, and a
     * cancel button is added only when info.force is 0.
     */
    public void showUpdateDialog(final Context context, final ReleaseInfo info) {
        if (context instanceof Activity && context != null && ((Activity) context).isFinishing()) {
            return;
        }
        if (!updating) {
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setConfirmResId(R.string.download, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // On a second tap, the downloader started by the first tap is cancelled before
                    // a new one replaces it in the field.
                    if (downloadTask != null) {
                        downloadTask.cancel(true);
                    }
                    // The downloader is given this dialog and the force value from the release
                    // info.
                    downloadTask = new ApkDownloader(context, dialog, info.force);
                    // The parameters are passed in this order: the download URL first, then the
                    // app name string.
                    TaskExecutor.execute(downloadTask, new String[]{info.url, context.getString(R.string.app_name)});
                    dialog.findViewById(R.id.bottomProgress).setVisibility(View.VISIBLE);
                    // This listener exists only after Download has been tapped. Before that, only
                    // the cancel button resets updating.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface d) {
                            updating = false;
                        }
                    });
                }
            });

            // When force is nonzero, no cancel button is set, so the dialog offers only Download.
            if (info.force == 0) {
                dialog.setCancelResId(R.string.noload, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        updating = false;
                        dialog.dismiss();
                    }
                });
            }
            dialog.setTitleText("升级提示");
            dialog.setSubMessageText("新版：" + info.version);
            dialog.setMessageText(info.info);
            dialog.show();
            // Set after show(), so the guard is only taken once the dialog is actually displayed.
            updating = true;
        }
    }

    /**
     * Resource id 0 means no text and gives an empty string; any other id is resolved with
     * getString. For example, title=0 with a real content id gives an empty title and the resolved
     * content. The result is delegated to createGeneralDialog, which shows the dialog.
     */
    public static GeneralDialog createGeneralDialogByRes(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, int title, int content, int confirmText, int calcelText) {
        String contentString;
        String titleString;
        String confirmString;
        String cancelString;
        titleString = (title != 0) ? context.getString(title) : "";
        contentString = (content != 0) ? context.getString(content) : "";
        confirmString = (confirmText != 0) ? context.getString(confirmText) : "";
        cancelString = (calcelText != 0) ? context.getString(calcelText) : "";
        return createGeneralDialog(context, confirmListener, cancelListener, titleString, contentString, confirmString, cancelString);
    }

    /**
     * Shorthand that always asks for the dialog to be shown and passes no content list.
     */
    public static GeneralDialog createGeneralDialog(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, String title, String content, String confirmText, String calcelText) {
        return createGeneralDialogWithShow(context, confirmListener, cancelListener, title, content, confirmText, calcelText, true, null);
    }

    /**
     * Cancel text is set only when it is non-empty; otherwise GeneralDialog keeps whatever it
     * already has. The dialog is shown only when show is true and the context is a non-finishing
     * Activity, so any other context returns an unshown dialog. The dialog is returned in every
     * case.
     */
    public static GeneralDialog createGeneralDialogWithShow(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, String title, String content, String confirmText, String calcelText, boolean show, ArrayList<String> contentList) {
        final GeneralDialog dialog = new GeneralDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setConfirmText(confirmText);
        if (!TextUtils.isEmpty(calcelText))
            dialog.setCancelText(calcelText);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        try {
            if (show) {
                if (context instanceof Activity && context != null && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the show attempt, and only for a list with at least one entry.
        if (contentList != null && contentList.size() > 0) dialog.setContentList(contentList);

        return dialog;
    }

    /**
     * Same flow as createGeneralDialogWithShow, with an extra close-button option. isShowClose is
     * unboxed, so it must not be null. When it is false, setShowClose is not called at all.
     */
    public static GeneralDialog createGeneralDialogFull(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, String title, String content, String confirmText, String calcelText, boolean show, ArrayList<String> contentList, Boolean isShowClose) {
        final GeneralDialog dialog = new GeneralDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setConfirmText(confirmText);
        if (!TextUtils.isEmpty(calcelText))
            dialog.setCancelText(calcelText);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        if (isShowClose)
            dialog.setShowClose(isShowClose);

        try {
            if (show && context instanceof Activity && context != null && !((Activity) context).isFinishing())
                dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentList != null && contentList.size() > 0) dialog.setContentList(contentList);

        return dialog;
    }

    /**
     * Same build-and-show flow as createGeneralDialogWithShow, but it creates a DeleteDialog.
     */
    public static DeleteDialog createPlainDialog(Context context, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener, String title, String content, String confirmText, String calcelText, boolean show, ArrayList<String> contentList) {
        final DeleteDialog dialog = new DeleteDialog(context);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setConfirmText(confirmText);
        if (!TextUtils.isEmpty(calcelText))
            dialog.setCancelText(calcelText);

        dialog.setConfirmListener(confirmListener);
        dialog.setCancelListener(cancelListener);

        try {
            if (show) {
                if (context instanceof Activity && context != null && !((Activity) context).isFinishing()) {
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (contentList != null && contentList.size() > 0) dialog.setContentList(contentList);

        return dialog;
    }

    /**
     * Shows a two-row sheet: row 0 opens the camera with tmpfile, and row 1 opens the gallery. It
     * returns true whether or not the dialog was shown.
     */
    public static boolean showPhotoChooser(final Activity activity, final File tmpfile, final int requestCode) {
        // One entry per option, in the same order as publishOptions. The Boolean array has the
        // same length, and its elements are all null.
        int[] icons = {0, 0};
        String[] publishOptions = {activity.getString(R.string.camera),
                activity.getString(R.string.gallery)};
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity,
                icons, publishOptions, new Boolean[2]);
        dialog.setOnItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int position) {
                switch (position) {
                    case 0: // 启动相机
                        IntentUtils.openCamera(activity, tmpfile);
                        break;
                    case 1: // 本地相册
                        IntentUtils.openGallery(activity);
                        break;
                }
            }
        });
        try {
            // The sheet appears only for a non-finishing activity. An exception from show() is
            // printed and swallowed.
            if (activity != null && !activity.isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * One-row sheet. Tapping the row checks the account level before opening the cover picker with
     * tmpfile. It always returns true.
     */
    public static boolean showBackgroundChooser(final Activity activity, final File tmpfile, final int requestCode) {
        int[] icons = {0};
        String[] publishOptions = {activity.getString(R.string.updatebg)};
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity,
                icons, publishOptions, new Boolean[1]);
        dialog.setOnItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int position) {
                switch (position) {
                    case 0: // 更换封面
                        // The level string is parsed as an int, so a non-numeric value throws here
                        // inside the click handler. For example, level "4" gives the toast and "5"
                        // opens the picker.
                        if (Integer.parseInt(AccountUtil.getLevel()) < 5) {
                            ToastUtils.getInstance().showToast(activity, "5级以上的用户才可以更换空间封面哦");
                        } else {
                            IntentUtils.openUpdateSpaceBg(activity, tmpfile);
                        }
                        break;
                }
            }
        });
        try {
            if (activity != null && !activity.isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The caller's content string is itself the only row. Tapping it calls listener.onDone, and a
     * null listener makes the tap do nothing.
     */
    public static boolean showConfirmDialog(final Activity activity, String content, final OnCompleteListener listener) {
        int[] icons = {0};
        String[] options = {content};
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity,
                icons, options, new Boolean[1]);
        dialog.setOnItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int position) {
                switch (position) {
                    case 0: // Confirm
                        if (listener != null)
                            listener.onDone();
                        break;
                }
            }
        });
        try {
            if (activity != null && !activity.isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Same one-row pattern as showConfirmDialog, but the row label is the video_report string.
     */
    public static boolean showReportDialog(final Activity activity, final OnCompleteListener listener) {
        int[] icons = {0};
        String[] publishOptions = {activity.getString(R.string.video_report)};
        SingleChoiceDialog dialog = new SingleChoiceDialog(activity,
                icons, publishOptions, new Boolean[1]);
        dialog.setOnItemClickListener(new DialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int position) {
                switch (position) {
                    case 0: // Report
                        if (listener != null)
                            listener.onDone();
                        break;
                }
            }
        });
        try {
            if (activity != null && !activity.isFinishing())
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Row callback used by the SingleChoiceDialog sheets above. As the switch cases show, position
     * is the zero-based index into the options array.
     */
    public interface ItemClickListener {
        void onItemClick(Dialog dialog, int position);
    }

}
