/*
 * Runs the info panel under a video player. The constructor looks up the panel's child views from
 * the given root view, then fills the view count, like count and level badge from the passed
 * Videoinfo. loadTeachInfos fetches extra details in the background and binds them on the
 * AsyncTask's result thread. Binding can show a music tag, an mp3 shoot-along panel, a prop panel
 * and an activity description with clickable spans, and it can raise the counts. While the mp3
 * panel shows, a Timer posts to a Handler every 800 ms so the listener learns where the progress
 * bar sits on screen. Clicks on the report icon, mp3 panel and prop panel all go through one click
 * handler, and cancelTimers stops and drops the timer and its task.
 */
package com.bokecc.dance.player.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.MapUtil;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.interfacepack.BlueClickSpan;
import com.bokecc.dance.interfacepack.ClickableLinkSpan;
import com.bokecc.dance.interfacepack.OnCompleteListener;
import com.bokecc.dance.interfacepack.OrangeClickSpan;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.TalentVideoinfo;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.sdk.DownloadConfig;
import com.bokecc.dance.task.StatsPostTask;
import com.bokecc.dance.task.StatsTask;
import com.bokecc.dance.task.TaskExecutor;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds view references, the passed video, the last fetched details and the timer state; every
 * method reads or writes these fields.
 */
public class TalentVideoPanel {
    private final String logTag = TalentVideoPanel.class.getSimpleName();
    /** 拍舍点击是否生效 **/
    private boolean paisheEnabled;
    /** 封面宽度 128dp **/
    private int coverWidth;
    /** 对应宽比例为3/4的高 **/
    private int coverHeight;
    /**
     * A value of 0 sends the xiuwu event and from-type on mp3 clicks, and any other value sends
     * the tiny-video ones; only 1 lets bindInfos show the mp3 panel and the activity description.
     */
    private int sourceType;
    private Activity activity;
    private View rootView;
    /** 视频信息 **/
    private Videoinfo videoInfo;
    private TextView playNumView, topaiView;
    /**
     * mp3信息面板
     */
    private RelativeLayout mp3InfoLayout;
    private TextView paisheNumView, mp3NameView;
    /** 道具信息面板 **/
    private RelativeLayout propInfoLayout;
    private TextView experienceView;
    private TextView propNameView;
    /** 加载达人视频信息的异步任务 **/
    private InfosLoadTask loadTask;
    /**
     * Only handleResult locks on this, around binding or showing the error toast.
     */
    private Object lock = new Object();
    private TextView videoInfoView;
    private LinearLayout paisheLayout;
    private View paisheContainer;
    private TextView musicTagView;
    private TextView watchView;
    private TextView favNumView;
    private TextView degreeView;
    private ImageView ovalView;
    private TextView songTitleView;
    private LinearLayout tagLayout;
    private ImageView reportView;
    private ProgressBar tiepanProgressBar;
    /**
     * Created with the panel; cancelTimers sets it to null and showPaishePanel builds a new one
     * when it finds null.
     */
    private Timer timer = new Timer();
    /**
     * The no-argument Handler uses the looper of the thread that builds the panel, so timer ticks
     * from the Timer thread are turned into view reads on that thread.
     */
    private Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                int[] location = new int[2];

                // Fills location with the bar's top-left corner in screen pixels, x first and then
                // y.
                tiepanProgressBar.getLocationOnScreen(location);

                int x = location[0];
                int y = location[1];

                //invisible? stop check
                if (y <= AppUtils2.dipToPx(activity, 55.0F)) {
                    // A bar whose top is at or above 55dp from the screen top counts as scrolled
                    // away, and queued position messages are cleared.
                    stopProgressCheck();
                } else if (listener != null) {
                    // Positions are sent only while mp3PanelShown is true; showPaishePanel sets it
                    // and bindInfos clears it when it hides the mp3 panel.
                    if (mp3PanelShown) {
                        listener.onPositionChanged(x, y);
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the position is printed and the tick is dropped; the
                // next tick tries again.
                e.printStackTrace();
            }
        }

    };
    /**
     * Runs on the Timer's own thread and only posts an empty message, leaving all view work to
     * progressHandler.
     */
    private TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            progressHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Optional; every call site checks it for null before use.
     */
    private PanelListener listener;
    private boolean mp3PanelShown;
    /**
     * Null until the first successful bind, so mp3 and prop clicks do nothing before then;
     * reportPropShown and reportPropUsed read effect_id from it.
     */
    private TalentVideoinfo.Infos talentInfos;

    /**
     * 处理界面点击事件
     */
    private class PanelClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // One instance is made per clickable view, and the branch is chosen from the id of the
            // clicked view.
            switch (v.getId()) {
                case R.id.iv_player_report:
                    // The owner gets a delete flow with two confirmations, and anyone else gets a
                    // report flow.
                    if (isOwnVideo(talentInfos)) {
                        //删除视频
                        DialogHelper.showConfirmDialog(activity, "删除视频", new OnCompleteListener() {
                            @Override
                            public void onDone() {
                                // Only the positive button of this second dialog deletes; the
                                // negative one has no listener.
                                DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteVideo(videoInfo.vid);
                                    }
                                }, null, "", "确定要删除视频？", "删除", "取消");
                            }
                        });
                    } else {
                        //举报
                        DialogHelper.showReportDialog(activity, new OnCompleteListener() {
                            @Override
                            public void onDone() {
                                try {

                                    // A signed-out user is sent to the login screen with a toast
                                    // instead of the report screen.
                                    if (AccountUtil.isLoggedIn()) {
                                        if(videoInfo!=null){
                                            IntentUtils.openReportVideo(activity,videoInfo.vid);
                                        }

                                    } else {
                                        IntentUtils.showLogin(activity);
                                        ToastUtils.getInstance().show(activity, "请先登录，才可以举报哦");
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    break;
                case R.id.rl_mp3info: {
                    if (talentInfos != null) {
                        // The model carries the mp3 id, name, url and genre from the fetched
                        // details into the example video screen.
                        TinyMp3ItemModel model = new TinyMp3ItemModel();
                        model.setId(talentInfos.lite_mp3id);
                        model.setName(talentInfos.lite_mp3_name);
                        model.setMp3url(talentInfos.lite_mp3url);
                        model.setGenre(talentInfos.lite_genre);
                        model.setShowType("2");
                        // With sourceType 0 the xiuwu event and from-type are used; any other
                        // value uses the tiny-video pair.
                        if (sourceType == 0) {
                            StatisticsUtils.onEvent(activity, "EVENT_XIUWU_VIDEO_ZHADUI_PAISHE");
                            model.setFromType("FROM_TYPE_XIUWU");
                        } else {
                            StatisticsUtils.onEvent(activity, "EVENT_TINY_VIDEO_ZHADUI_PAISHE");
                            model.setFromType("FROM_TYPE_TINY");
                        }
                        IntentUtils.openExampleTinyVideo(activity, model, "播放页", "扎堆");
                    }
                }
                break;
                case R.id.rl_prop_info: {
                    if (talentInfos != null) {
                        TinyMp3ItemModel model = new TinyMp3ItemModel();
                        model.setFromType("FROM_TYPE_PLAY_ZHEDUI");
                        // The prop screen is opened with the effect id of the fetched details.
                        IntentUtils.openTinyVideoWithMp3(activity, model,
                                "8", "", talentInfos.effect_id, false, "1");
                        // The layout is disabled for 2000 ms so repeated taps in that window are
                        // dropped, then a posted runnable enables it again.
                        propInfoLayout.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (propInfoLayout != null) {
                                    propInfoLayout.setEnabled(true);
                                }
                            }
                        }, 2000);
                        //reportPropUsed
                        reportPropUsed();
                        // The stat report comes first and the listener is told afterwards.
                        if (listener != null) {
                            listener.onPropUsed();
                        }
                    }
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Callbacks for the host: onBindStart and onBindEnd wrap each bindInfos call,
     * onPositionChanged comes from the timer handler, and onPropUsed follows a prop click.
     */
    public interface PanelListener {
        void onPropUsed();

        void onPositionChanged(int x, int y);

        void onBindStart(TalentVideoinfo.Infos info);

        void onBindEnd(TalentVideoinfo.Infos info);
    }

    public TextView getWatchView() {
        return watchView;
    }

    public TextView getSongTitleView() {
        return songTitleView;
    }

    public TextView getFavNumView() {
        return favNumView;
    }

    public void hideSongTitle() {
        songTitleView.setVisibility(View.GONE);
    }

    /**
     * Returns false for null info. The user id is turned into a string before the compare, so a
     * null userid becomes "null" and matches only that exact text.
     */
    public boolean isOwnVideo(TalentVideoinfo.Infos info) {
        boolean isOwn = false;

        if (info != null) {
            isOwn = ("" + info.userid).equals(AccountUtil.getUserId());
        }

        return isOwn;
    }

    /**
     * Clears only the messages already queued; the timer and its task keep running until
     * cancelTimers.
     */
    public void stopProgressCheck() {
        progressHandler.removeCallbacksAndMessages(null);
    }

    /** 构造方法 **/
    public TalentVideoPanel(Activity activity, Videoinfo info, View rootView, int sourceType) {
        this.activity = activity;
        this.videoInfo = info;
        this.rootView = rootView;
        // Converts 128dp to pixels for the current density; at density 2 this gives 256, and the
        // line below then gives 256 * 3 / 4 = 192.
        this.coverWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128,
                this.activity.getResources().getDisplayMetrics());
        this.coverHeight = (int) (coverWidth * 1.0 * 3 / 4);
        this.sourceType = sourceType;
        // initViews has to run first, because bindStats writes to the views it looks up.
        initViews();
        bindStats();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Both paishe views start hidden, and showPaishePanel keeps them hidden.
        paisheLayout = (LinearLayout) rootView.findViewById(R.id.ll_play_paishe);
        paisheContainer = rootView.findViewById(R.id.layout_play_paishe);
        playNumView = (TextView) rootView.findViewById(R.id.tv_play_num);
        topaiView = (TextView) rootView.findViewById(R.id.tv_play_topai);

        paisheContainer.setVisibility(View.GONE);
        paisheLayout.setVisibility(View.GONE);

        // mp3面板
        mp3InfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_mp3info);
        // Each of the three clickable views gets its own PanelClickHandler instance.
        mp3InfoLayout.setOnClickListener(new PanelClickHandler());
        paisheNumView = (TextView) rootView.findViewById(R.id.tv_paishenum);
        mp3NameView = (TextView) rootView.findViewById(R.id.tv_mp3name);

        // 道具信息面板
        propInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rl_prop_info);
        propInfoLayout.setOnClickListener(new PanelClickHandler());
        propNameView = (TextView) rootView.findViewById(R.id.tv_prop_name);
        experienceView = (TextView) rootView.findViewById(R.id.tv_experience);

        propNameView = (TextView) rootView.findViewById(R.id.tv_prop_name);
        videoInfoView = (TextView) rootView.findViewById(R.id.tv_videoinfo);

        tiepanProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_player_tiepan);
        reportView = (ImageView) rootView.findViewById(R.id.iv_player_report);
        reportView.setOnClickListener(new PanelClickHandler());
        tagLayout = (LinearLayout) rootView.findViewById(R.id.ll_tag);
        musicTagView = (TextView) rootView.findViewById(R.id.tvMusicTag);

        watchView = (TextView) rootView.findViewById(R.id.tvwatch);
        favNumView = (TextView) rootView.findViewById(R.id.tvfavnum);
        degreeView = (TextView) rootView.findViewById(R.id.tvdgree);
        ovalView = (ImageView) rootView.findViewById(R.id.oval);
        songTitleView = (TextView) rootView.findViewById(R.id.tv_song_title);
        // The song title starts visible; hideSongTitle is the only call in this class that hides
        // it.
        songTitleView.setVisibility(View.VISIBLE);

    }

    /**
     * 绑定统计数据
     */
    private void bindStats() {
        // 播放次数
        if (videoInfo != null && !TextUtils.isEmpty("" + videoInfo.hits_total)) {
            // Prefixing with "" means the string is never empty, so this branch runs whenever
            // videoInfo is not null.
            watchView.setText("" + UrlUtils.formatCount("" + videoInfo.hits_total));
        } else {
            watchView.setText("" + 0);
        }

        // 点赞数
        if (!TextUtils.isEmpty(videoInfo.good_total)) {
            // The tag keeps the raw count string next to the formatted text, so the exact number
            // can be read back from the view.
            favNumView.setText(UrlUtils.formatCount(videoInfo.good_total));
            favNumView.setTag(videoInfo.good_total);
        } else {
            favNumView.setText("" + 0);
            favNumView.setTag("" + 0);
        }

        // 专业度
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.degree) &&
                DownloadConfig.levelNames.containsKey(videoInfo.degree)) {
            // The level name is looked up in DownloadConfig.levelNames by degree; the badge shows
            // only for a non-empty name.
            String name = DownloadConfig.levelNames.get(videoInfo.degree).toString();
            if (!TextUtils.isEmpty(name)) {
                rootView.findViewById(R.id.oval).setVisibility(View.VISIBLE);
                degreeView.setVisibility(View.VISIBLE);
                degreeView.setText(name);
                ovalView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout.
                rootView.findViewById(R.id.oval).setVisibility(View.INVISIBLE);
                degreeView.setVisibility(View.INVISIBLE);
                ovalView.setVisibility(View.INVISIBLE);
            }
        } else {
            rootView.findViewById(R.id.oval).setVisibility(View.INVISIBLE);
            degreeView.setVisibility(View.INVISIBLE);
            ovalView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Allows one fetch at a time: loadTask stays set until the task's result or cancel handler
     * clears it, so calls in between do nothing.
     */
    public void loadTeachInfos() {
        LogUtils.debug(logTag, "getTeachinfos");
        if (loadTask == null) {
            if (NetWorkHelper.isNetworkAvailable(activity)) {
                loadTask = new InfosLoadTask();
                // The single empty-string argument is not read by fetchInfos.
                TaskExecutor.execute(loadTask, new String[]{""});
            } else {
                // With no network nothing is fetched, and loadTask is set to null again after 500
                // ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadTask = null;
                    }
                }, 500);
            }
        }
    }

    /**
     * Expects non-null info. The steps run in order: onBindStart, music tag, mp3 panel, prop
     * panel, activity description, counts, then onBindEnd.
     */
    private void bindInfos(final TalentVideoinfo.Infos info) {
        this.talentInfos = info;

        if (listener != null) {
            listener.onBindStart(info);
        }

        // The music tag shows only when the fetched tags carry music; a tap opens the song video
        // list for that name.
        if (info.tags != null && info.tags.music != null) {
            LogUtils.debug(logTag, info.tags.music.name);
            tagLayout.setVisibility(View.VISIBLE);
            musicTagView.setText(info.tags.music.name);
            musicTagView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsUtils.onEvent(activity, "EVENT_SHARE_VIDEO_MUSIC_TAG");
                    IntentUtils.openSongVideo(activity, "1", info.tags.music.name, videoInfo.id, null, null, false, "tag", 0);
                }
            });
        } else {
            tagLayout.setVisibility(View.GONE);
        }

        // 拍舍面板
        if ((!TextUtils.isEmpty(info.lite_mp3id) || !TextUtils.isEmpty(info.user_name))
                && sourceType == 1) {
            // On sourceType 1 with an mp3 id or user name, the mp3 panel takes the place of the
            // music tag shown above.
            tagLayout.setVisibility(View.GONE);
            mp3InfoLayout.setVisibility(View.VISIBLE);
            //mp3 people
            if (!TextUtils.isEmpty(info.lite_mp3_people)) {
                // For example "12" shows as "12人在拍精彩片段"; empty text hides the view instead.
                paisheNumView.setText(info.lite_mp3_people + "人在拍精彩片段");
            } else {
                paisheNumView.setVisibility(View.GONE);
            }
            //mp3 name
            if (!TextUtils.isEmpty(info.lite_mp3_name)) {
                // The accompany-lyric genre gets the "(K歌版)" suffix after the song name.
                if (info.lite_genre == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC) {
                    mp3NameView.setText(info.lite_mp3_name + "(K歌版)");
                } else {
                    mp3NameView.setText(info.lite_mp3_name);
                }
            } else {
                mp3NameView.setVisibility(View.GONE);
            }
            // Sets mp3PanelShown and starts the position timer.
            showPaishePanel(info);
        } else {
            mp3InfoLayout.setVisibility(View.GONE);
            // Clearing the flag stops position reports to the listener even while the timer keeps
            // ticking.
            mp3PanelShown = false;
        }

        // 道具面板
        if (!TextUtils.isEmpty(info.effect_id) && !TextUtils.isEmpty(info.effect_name)) {
            // The prop panel needs both an effect id and a name.
            propInfoLayout.setVisibility(View.VISIBLE);
            // 道具名称 effect_name
            propNameView.setText(info.effect_name);
            // 第几个体验者 effect_num
            if (!TextUtils.isEmpty(info.effect_num)) {
                // For example an effect_num of "5" gives "成为第5个体验者".
                experienceView.setText("成为第" + info.effect_num + "个体验者");
            } else {
                experienceView.setVisibility(View.GONE);
            }
            // Runs after talentInfos was set at the top of this method, because the report reads
            // effect_id from it.
            reportPropShown();
        } else {
            propInfoLayout.setVisibility(View.GONE);
        }

        // 活动描述
        if (sourceType == 1) {
            videoInfoView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(info.activity_des)) {
                try {
                    // The one-argument decode uses the platform default charset; if it throws, the
                    // text stays as it was.
                    info.activity_des = URLDecoder.decode(info.activity_des);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Worked out before the keyword prefix is added below, because after that the text no
            // longer starts with "#".
            boolean isClickable = !TextUtils.isEmpty(info.activity_des) && info.activity_des.startsWith("#") &&
                    info.activity_value != null && info.activity_tab != null;

            // The fetched object is rewritten in place; with keyword "abc", "#dance" becomes "abc
            // : #dance" and empty text becomes "abc : …".
            String atName = info.keyword + " : ";
            if (TextUtils.isEmpty(info.activity_des)) {
                info.activity_des = atName + "…";
            } else {
                info.activity_des = atName + info.activity_des;
            }
            // Three listeners follow: the keyword name link, the orange activity span and the blue
            // user span.
            UrlUtils.setActivityText(isClickable, activity, atName, info.activity_des,
                    videoInfoView, new ClickableLinkSpan.OnLinkClickListener() {
                        @Override
                        public void onLinkClick(View v, String text) {
                            // When canOpenUserPage says no, the current activity is finished
                            // instead of opening a profile.
                            if (UrlUtils.canOpenUserPage(videoInfo, "" + info.userid)) {
                                IntentUtils.openUserProfile(activity, "" + info.userid, 30);
                            } else {
                                activity.finish();
                            }
                        }
                    }, new OrangeClickSpan.OnSpanClickListener() {
                        @Override
                        public void onSpanClick(View v, String text) {
                            Log.i(logTag, "onClick: ---------");
                            if (info.activity_value != null && info.activity_tab != null) {
                                // Tab "3" opens a web page with source values appended, tab "5"
                                // opens the tiny-video activity screen, and any other tab does
                                // nothing.
                                if ("3".equals(info.activity_tab)) {
                                    String path = info.activity_value;
                                    try {
                                        // URLEncoder with "utf-8" declares
                                        // UnsupportedEncodingException, which is caught here and
                                        // only printed.
                                        String rPath = UrlUtils.appendSource(path, URLEncoder.encode("H5活动页", "utf-8"),
                                                URLEncoder.encode("扎堆", "utf-8"));
                                        // The span text with every "#" removed becomes the page
                                        // title, so "#summer#" gives "summer".
                                        IntentUtils.openWebView(activity, text.replace
                                                        ("#", ""),
                                                rPath, "");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                } else if ("5".equals(info.activity_tab)) {
                                    TinyMp3ItemModel model = new TinyMp3ItemModel();
                                    model.setId(info.activity_value);
                                    model.setFromType("FROM_TYPE_TINYVIDEO_PLAY");
                                    model.setName(text.replace("#", ""));
                                    // The activity model pairs the cleaned name with the activity
                                    // id and uses activity_value as its pid.
                                    ActiveModel.Active modelTemp = new ActiveModel.Active();
                                    modelTemp.name = text.replace("#", "");
                                    modelTemp.id = info.activity_id;
                                    modelTemp.pid = info.activity_value;
                                    IntentUtils.openTinyVideoActive(activity, model,
                                            "小视频播放页", "小视频播放页活动",
                                            modelTemp);
                                }
                            }
                        }
                    }, new BlueClickSpan.OnBlueSpanClickListener() {
                        @Override
                        public void onSpanClick(View v, String text) {
                            Log.i(logTag, "onClick: ---------");
                            // The clicked span text itself is used as the user id.
                            if (UrlUtils.canOpenUserPage(videoInfo, "" + text)) {
                                IntentUtils.openUserProfile(activity, text, 28);
                            } else {
                                activity.finish();
                            }
                        }
                    });

        } else {
            videoInfoView.setVisibility(View.GONE);
        }

        // 播放次数
        if ((info.hits_total > videoInfo.hits_total)) {
            watchView.setText("" + UrlUtils.formatCount("" + info.hits_total));
        }

        // 点赞数
        LogUtils.debug(logTag, "result.good_total  " + info.good_total);
        // The like count is always replaced by the fetched value, both as text and as the raw tag.
        favNumView.setText(UrlUtils.formatCount(info.good_total));
        favNumView.setTag(info.good_total);

        if (listener != null) {
            listener.onBindEnd(info);
        }
    }

    /** 显示拍舍面板 **/
    private void showPaishePanel(final TalentVideoinfo.Infos info) {
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (paisheEnabled) {
                    TinyMp3ItemModel model = new TinyMp3ItemModel();
                    model.setId(info.lite_mp3id);
                    model.setMp3url(info.lite_mp3url);
                    model.setFromType("FROM_TYPE_XIUWU_ZHADUI");
                    model.setShowType("2");
                    IntentUtils.openExampleTinyVideo(activity, model, "秀舞", "扎堆");
                    StatisticsUtils.onEvent(activity, "EVENT_PLAY_PAISHE_ZHADUI");
                    reportPaishe(info.lite_mp3id);
                }
            }
        };

        ArrayList<Videoinfo> small_list = info.small_list;
        ArrayList<Videoinfo> user_small_list = info.user_small_list;
        final ArrayList<Videoinfo> resultList = new ArrayList<Videoinfo>();
        // Turns on position reports for the handler and keeps the paishe list views hidden.
        mp3PanelShown = true;
        mp3InfoLayout.setVisibility(View.VISIBLE);
        paisheLayout.setVisibility(View.GONE);
        paisheContainer.setVisibility(View.GONE);

        // 定时检测进度条位置
        try {
            // Both objects are rebuilt when cancelTimers has set them to null, since a cancelled
            // Timer or TimerTask cannot be scheduled again.
            if (timer == null) {
                timer = new Timer();
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        progressHandler.sendEmptyMessage(0);
                    }
                };
            }
            // First tick right away, then every 800 ms. Scheduling a task that is already
            // scheduled throws IllegalStateException, which lands in the catch while the existing
            // schedule keeps running.
            timer.schedule(timerTask, 0, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 扎堆统计
     *
     * @param mp3id
     */
    private void reportPaishe(String mp3id) {
        try {
            // Sends a stat for the mp3 id through TaskExecutor; failures are printed and ignored.
            TaskExecutor.execute(new StatsTask(mp3id, "4"), new String[]{""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析信息的异步线程
     **/
    public class InfosLoadTask extends AsyncTask<String, Integer, TalentVideoinfo.Infos> {
        /**
         * Written by fetchInfos on the background thread and read by handleResult after AsyncTask
         * hands the result back.
         */
        Exception error = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TalentVideoinfo.Infos doInBackground(String... params) {
            // Delegates to fetchInfos so the fetch logic sits in a plain method.
            return this.fetchInfos(params);
        }

        @Override
        @SuppressLint("NewApi")
        protected void onCancelled(TalentVideoinfo.Infos result) {
            // Delegates to handleCancel, which clears loadTask so a new load can start.
            handleCancel(result);
        }

        @Override
        protected void onPostExecute(TalentVideoinfo.Infos result) {
            handleResult(result);
        }

        protected void handleResult(TalentVideoinfo.Infos result) {
            super.onPostExecute(result);

            try {
                // Cleared first, so a new load can start even if binding below throws.
                loadTask = null;

                // A null result with no error ends quietly, with no binding and no toast.
                if (result != null || this.error != null) {
                    synchronized (lock) {
                        if (this.error == null) {
                            // Binding happens only when there is a result and no error.
                            if (result != null)
                                bindInfos(result);
                        } else {
                            // 提示 网络异常
                            ToastUtils.getInstance().show(activity,
                                    AppUtils2.getErrorMessage(activity, this.error,
                                            R.string.home_select_failed));
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
                // A missing string resource is printed and ignored.
                e.printStackTrace();
            } catch (Exception e) {
                LogUtils.debug(logTag, "e  " + e.getMessage());
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        protected void handleCancel(TalentVideoinfo.Infos result) {
            // Only clears loadTask; nothing is bound for a cancelled fetch.
            super.onCancelled(result);

            loadTask = null;
        }

        /**
         * Fetches by the video's vid and pc_uid. On an exception the error is stored for
         * handleResult and null is returned.
         */
        protected TalentVideoinfo.Infos fetchInfos(String... params) {
            TalentVideoinfo.Infos result = null;
            try {
                result = RpcHelper.getInstance(activity).getTalentInfos(videoInfo.vid, videoInfo.pc_uid);
            } catch (Exception e) {
                e.printStackTrace();
                this.error = e;
            }

            return result;
        }
    }

    /**
     * 删除视频
     *
     */
    private void deleteVideo(String vid) {

        // Sends the video id as the single request parameter.
        Map<String, Object> params = new HashMap<>();

        params.put("vid", vid);
        MapUtil.removeEmptyValues(params);

        RpcClient2.getInstance().request(null,
                RpcClient2.getBasicService2().deleteVideo(params),
                new SimpleResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object object, ResultCallback.PageInfo pageInfo) throws Exception {
                        // On success the activity returns result code 1832 to its caller and
                        // closes.
                        activity.setResult(1832);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(String code, int errorCode) throws Exception {
                        // The failure code string is shown as the toast text.
                        ToastUtils.getInstance().show(activity, code);
                    }
                });
    }

    /**
     * 取消定时刷新
     */
    public void cancelTimers() {
        // Both are set to null after cancelling so a later showPaishePanel builds new ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Can be set at any time; callbacks from then on go to the new listener, and null turns them
     * off.
     */
    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Reads talentInfos.effect_id, so it is only called after bindInfos has set talentInfos; it
     * posts through StatsPostTask with type "13".
     */
    private void reportPropShown() {
        Map<String, String> params = new HashMap<>();

        params.put("oid", talentInfos.effect_id);
        params.put("type", "13");

        StatsPostTask.submit(params);
    }

    /**
     * Also reads talentInfos.effect_id and adds a source label; it submits through StatsTask with
     * type "12".
     */
    private void reportPropUsed() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", talentInfos.effect_id);
        params.put("type", "12");
        params.put("source", "小视频播放页-道具扎堆");

        StatsTask.submit(params);
    }
}
