/*
 * Shows a flat list of videos two per list row. getCount halves the video count, rounding up, and
 * getView maps row p to videos 2p and 2p+1, filling each half with a title, like count, cover and
 * uploader avatar. A tap on a cover or title opens playback and can send a click report through
 * SubmitTask, and a tap on an avatar opens the uploader's profile. The stat info, header,
 * local-video type and report settings come from setters, and the click listeners read these
 * fields when a tap happens rather than when the row is bound.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.sdk.DownloadConfig;
import com.bokecc.dance.task.SubmitTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.dance.views.CircleImageView;

import java.util.ArrayList;

public class VideoTutorialAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<Videoinfo> videos;
    /**
     * Gates reportVideoClick; stays false until setReportParams turns it on.
     */
    private boolean reportEnabled = false;

    private int sourceType = 0;
    private String reportPage = "";
    private String reportChannel = "";
    private String reportFrom = "";
    /**
     * Null until setReportParams is called, and passed as-is into the report parameters.
     */
    private String reportExtra;

    public VideoTutorialAdapter(ArrayList<Videoinfo> mItems, Activity activity) {
        this.videos = mItems;
        inflater = activity.getLayoutInflater();
        this.activity = activity;
    }

    /**
     * Passed to playVideoWithSourceDetail on each tap; setStatInfo may be called at any time
     * because the listeners read these fields at click time.
     */
    private String statPage = "";
    private String statSection = "";

    public void setStatInfo(String statPage, String statSection) {
        this.statPage = statPage;
        this.statSection = statSection;
    }

    @Override
    public int getCount() {
        // Two videos per row, rounded up: 5 videos gives 5 % 2 = 1, so 5 / 2 + 1 = 3 rows; 4
        // videos gives 2 rows.
        int len = videos.size() % 2 == 0 ? videos.size() / 2 : videos.size() / 2 + 1;
        return len;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the flat video list directly with the given position; returns null when the list
        // is null or the position is past its end.
        return videos != null && position < videos.size() ? videos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Rows report themselves as disabled, so the list does not handle row taps itself; only
        // the listeners on covers, titles and avatars react.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            VideoViewHolder viewHolder;
            Videoinfo video1 = null;
            Videoinfo video2 = null;
            // Inflated against the parent without attaching, then the holder is kept as the tag so
            // recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_video_tutorial, parent, false);
                viewHolder = new VideoViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VideoViewHolder) convertView.getTag();
            }
            // The header shows only on row 0, only when headerType is 0 and the title is
            // non-empty. Since headerType starts at -1, nothing shows until setHeaderType(0).
            // Every other case sets GONE so a recycled row does not keep the header.
            if (headerType == 0 && position==0&&!TextUtils.isEmpty(headerTitle)) {
                viewHolder.tvHeaderTitle.setVisibility(View.VISIBLE);
                viewHolder.tvHeaderTitle.setText(headerTitle);
            } else {
                viewHolder.tvHeaderTitle.setVisibility(View.GONE);
            }
            // With 5 videos, row 1 gives 3 < 5, so it takes videos 2 and 3. Row 2 gives 5 == 5, so
            // it takes only video 4. If 2p+1 were past the size, both halves would stay null and
            // be hidden.
            if (position*2+1<videos.size()){
                // 判断列表是否结束
                video1 = videos.get(position * 2);
                video2 = videos.get(position * 2 + 1);
            }else if (position*2+1==videos.size()){
                // 列表结束，可能仅有一个Item
                video1 = videos.get(position * 2);
            }

            if (null != video1) {
                viewHolder.tvContent1.setVisibility(View.VISIBLE);
                viewHolder.tvLove1.setVisibility(View.VISIBLE);
                // An empty like count is shown as "0" instead of being formatted.
                if (TextUtils.isEmpty(video1.good_total)) {
                    viewHolder.tvLove1.setText("0");
                } else {
                    viewHolder.tvLove1.setText(UrlUtils.formatCount(video1.good_total + ""));
                }
                // The highlight text wins over the plain title. Either one goes through
                // convertHighlight, then formatTitle, then Html.fromHtml, so em markers render as
                // colored text.
                if (!TextUtils.isEmpty(video1.highlight)) {
                    viewHolder.tvContent1.setText(Html.fromHtml(UrlUtils.formatTitle(convertHighlight(video1.highlight))));
                } else if (!TextUtils.isEmpty(video1.title)) {
                    viewHolder.tvContent1.setText(Html.fromHtml(UrlUtils.formatTitle(convertHighlight(video1.title))));
                } else {
                    viewHolder.tvContent1.setText("");
                    viewHolder.tvContent1.setVisibility(View.GONE);
                }
                // Clearing the cover first cancels any Glide request still pending from the row's
                // previous video, so an old image cannot land in this row, and the placeholder
                // shows until the new load finishes.
                com.bumptech.glide.Glide.clear(viewHolder.ivCover1);
                viewHolder.ivCover1.setImageResource(R.drawable.defaut_pic);
                if (!TextUtils.isEmpty(video1.pic) && activity != null) {
                    ImageLoader.loadImage(UrlUtils.getFullUrl(video1.pic), viewHolder.ivCover1, R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);

                }
                // The avatar is shown only for a non-empty uid other than "0"; an empty avatar URL
                // falls back to the default round head.
                if (!TextUtils.isEmpty(video1.uid) && !"0".equals(video1.uid)) {
                    viewHolder.ivAvatar1.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(video1.avatar)) {
                        com.bumptech.glide.Glide.clear(viewHolder.ivAvatar1);
                        viewHolder.ivAvatar1.setImageResource(R.drawable.default_round_head);
                    } else {
                        ImageLoader.loadAvatar(UrlUtils.getFullUrl(video1.avatar), viewHolder.ivAvatar1, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                    }
                    // The uid is stored on the view under a tag key, and the listener reads it
                    // back from the tapped view, so a recycled avatar always opens the profile of
                    // the video bound last.
                    viewHolder.ivAvatar1.setTag(R.id.iv_tag1, video1.uid);
                    viewHolder.ivAvatar1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag(R.id.iv_tag1) != null) {
                                String uid = v.getTag(R.id.iv_tag1).toString();
                                IntentUtils.openUserProfile(activity, uid, 16);
                            }
                        }
                    });
                } else {
                    viewHolder.ivAvatar1.setVisibility(View.GONE);
                    LogUtils.log("Dvrel", "getView: ----1-------  Dvrel  ==  " + position);
                }
                // The video is stored on the cover keyed by the cover's own view id, and the
                // listener below reads it back from the same key.
                viewHolder.ivCover1.setTag(viewHolder.ivCover1.getId(), video1);
                viewHolder.ivCover1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Videoinfo video = (Videoinfo) v.getTag(viewHolder.ivCover1.getId());
                        // A video whose status is not 0 ignores the tap: no playback and no
                        // report. Here the status check runs before reportLocalVideoEvent, so
                        // skipped taps are not counted.
                        if (video != null && video.status != 0)
                            return;
                        reportLocalVideoEvent();
                        if (video != null) {
                            IntentUtils.playVideoWithSourceDetail(activity, video,
                                    statPage, statSection, video.page, video.position);
                        }
                        // A click report is sent only after setReportParams has enabled it, using
                        // the video's own page and position.
                        if (reportEnabled) {
                            reportVideoClick(video.page, video.position, video.vid,
                                    reportPage, reportChannel, reportFrom, reportExtra);
                        }
                    }
                });
                viewHolder.tvContent1.setTag(viewHolder.tvContent1.getId(), video1);
                viewHolder.tvContent1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the cover listener, this one logs the local-video event before
                        // the status check, so it counts taps on videos that then do not play.
                        reportLocalVideoEvent();
                        Videoinfo video = (Videoinfo) v.getTag(viewHolder.tvContent1.getId());
                        if (video != null && video.status != 0)
                            return;
                        if (video != null) {
                            IntentUtils.playVideoWithSourceDetail(activity, video,
                                    statPage, statSection, video.page, video.position);
                        }
                        if (reportEnabled) {
                            reportVideoClick(video.page, video.position, video.vid,
                                    reportPage, reportChannel, reportFrom, reportExtra);
                        }
                    }
                });
                viewHolder.ivCover1.setVisibility(View.VISIBLE);
                viewHolder.tvContent1.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(video1.child_category_txt)) {
                    builder.append(video1.child_category_txt);
                }

                if (!TextUtils.isEmpty(video1.degree) && !"0".equals(video1.degree)) {
                    if (DownloadConfig.levelNames.containsKey(video1.degree)) {
                        if (!TextUtils.isEmpty(video1.child_category_txt)) {
                            builder.append(" . ").append(DownloadConfig.levelNames.get(video1.degree).toString());
                        } else {
                            builder.append(DownloadConfig.levelNames.get(video1.degree).toString());
                        }
                    }
                }

                if (!TextUtils.isEmpty(video1.genre_txt)) {
                    if (!TextUtils.isEmpty(video1.degree) && !"0".equals(video1.degree)) {
                        builder.append(" . ").append(video1.genre_txt);
                    } else {
                        if (!TextUtils.isEmpty(video1.child_category_txt)) {
                            builder.append(" . ").append(video1.genre_txt);
                        } else {
                            builder.append(video1.genre_txt);
                        }
                    }

                }
                viewHolder.layoutItem1.setVisibility(View.VISIBLE);

            }else {
                // INVISIBLE rather than GONE keeps the empty half's space in the layout.
                viewHolder.ivCover1.setVisibility(View.INVISIBLE);
                viewHolder.tvContent1.setVisibility(View.INVISIBLE);
                viewHolder.ivAvatar1.setVisibility(View.INVISIBLE);
                viewHolder.tvLove1.setVisibility(View.INVISIBLE);
                viewHolder.layoutItem1.setVisibility(View.INVISIBLE);
            }

        // The second half mirrors the first. Its avatar visibility is set after the image load
        // starts. Its cover listener, like both title listeners, logs the local-video event before
        // the status check.
        if (null != video2) {
                viewHolder.layoutItem2.setVisibility(View.VISIBLE);
                viewHolder.tvLove2.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(video2.good_total)) {
                    viewHolder.tvLove2.setText("0");
                } else {
                    viewHolder.tvLove2.setText(UrlUtils.formatCount(video2.good_total + ""));
                }
                viewHolder.tvContent2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(video2.highlight)) {
                    viewHolder.tvContent2.setText(Html.fromHtml(UrlUtils.formatTitle(convertHighlight(video2.highlight))));
                } else if (!TextUtils.isEmpty(video2.title)) {
                    viewHolder.tvContent2.setText(Html.fromHtml(UrlUtils.formatTitle(convertHighlight(video2.title))));
                } else {
                    viewHolder.tvContent2.setText("");
                    viewHolder.tvContent2.setVisibility(View.GONE);
                }
                com.bumptech.glide.Glide.clear(viewHolder.ivCover2);
                viewHolder.ivCover2.setImageResource(R.drawable.defaut_pic);
                if (!TextUtils.isEmpty(video2.pic) && activity != null) {
                    ImageLoader.loadImage(UrlUtils.getFullUrl(video2.pic), viewHolder.ivCover2, R.drawable.defaut_pic, R.drawable.defaut_pic, 480, 270);
                }

                if (!TextUtils.isEmpty(video2.uid) && !"0".equals(video2.uid)) {
                    if (TextUtils.isEmpty(video2.avatar)) {
                        com.bumptech.glide.Glide.clear(viewHolder.ivAvatar2);
                        viewHolder.ivAvatar2.setImageResource(R.drawable.default_round_head);
                    } else {
                        ImageLoader.loadAvatar(UrlUtils.getFullUrl(video2.avatar), viewHolder.ivAvatar2, R.drawable.default_round_head, R.drawable.default_round_head, 200, 200);
                    }
                    viewHolder.ivAvatar2.setVisibility(View.VISIBLE);
                    viewHolder.ivAvatar2.setTag(R.id.iv_tag2, video2.uid);
                    viewHolder.ivAvatar2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag(R.id.iv_tag2) != null) {
                                String uid = v.getTag(R.id.iv_tag2).toString();
                                IntentUtils.openUserProfile(activity, uid, 16);
                            }
                        }
                    });
                } else {
                    viewHolder.ivAvatar2.setVisibility(View.GONE);
                }
                viewHolder.ivCover2.setTag(viewHolder.ivCover2.getId(), video2);
                viewHolder.ivCover2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportLocalVideoEvent();
                        Videoinfo video = (Videoinfo) v.getTag(viewHolder.ivCover2.getId());
                        if (video != null && video.status != 0)
                            return;
                        if (video != null) {
                            IntentUtils.playVideoWithSourceDetail(activity, video,
                                    statPage, statSection, video.page, video.position);
                        }
                        if (reportEnabled) {
                            reportVideoClick(video.page, video.position, video.vid,
                                    reportPage, reportChannel, reportFrom, reportExtra);
                        }
                    }
                });
                viewHolder.tvContent2.setTag(viewHolder.tvContent2.getId(), video2);
                viewHolder.tvContent2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reportLocalVideoEvent();
                        Videoinfo video = (Videoinfo) v.getTag(viewHolder.tvContent2.getId());
                        if (video != null && video.status != 0)
                            return;
                        if (video != null) {
                            IntentUtils.playVideoWithSourceDetail(activity, video,
                                    statPage, statSection, video.page, video.position);
                        }
                        if (reportEnabled) {
                            reportVideoClick(video.page, video.position, video.vid,
                                    reportPage, reportChannel, reportFrom, reportExtra);
                        }
                    }
                });
                viewHolder.ivCover2.setVisibility(View.VISIBLE);
                viewHolder.tvContent2.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(video2.child_category_txt)) {
                    builder.append(video2.child_category_txt);
                }

                if (!TextUtils.isEmpty(video2.degree)&&!"0".equals(video2.degree)) {
                    if (DownloadConfig.levelNames.containsKey(video2.degree)) {
                        if(!TextUtils.isEmpty(video2.child_category_txt)){
                            builder.append(" . ").append(DownloadConfig.levelNames.get(video2.degree).toString());
                        }else{
                            builder.append(DownloadConfig.levelNames.get(video2.degree).toString());
                        }
                    }
                }

                if (!TextUtils.isEmpty(video2.genre_txt)) {
                    if(!TextUtils.isEmpty(video2.degree)&&!"0".equals(video2.degree)){
                        builder.append(" . ").append(video2.genre_txt);
                    }else {
                        builder.append(video2.genre_txt);
                    }

                }

            }else {
                // A row holding a single video hides the second half but keeps its space in the
                // layout.
                viewHolder.ivCover2.setVisibility(View.INVISIBLE);
                viewHolder.tvContent2.setVisibility(View.INVISIBLE);
                viewHolder.tvLove2.setVisibility(View.INVISIBLE);
                viewHolder.ivAvatar2.setVisibility(View.INVISIBLE);
                viewHolder.layoutItem2.setVisibility(View.INVISIBLE);
            }
        return convertView;
    }

    /**
     * Turns em tags into an orange font tag, so "a<em>b</em>" becomes "a<font
     * color='#ff9800'>b</font>". Null or empty input returns "".
     */
    private String convertHighlight(String title) {
        return !TextUtils.isEmpty(title) ? title.replace("<em>", "<font color='#ff9800'>").replace("</em>", "</font>") : "";
    }

    /**
     * Holds both halves of a row. The avatar views use the ids iv_tag1 and iv_tag2, the same ids
     * used as tag keys on them in getView.
     */
    public class VideoViewHolder {
        public TextView tvHeaderTitle;
        public TextView tvContent1;
        public TextView tvContent2;
        public ImageView ivCover1;
        public ImageView ivCover2;
        public CircleImageView ivAvatar1;
        public CircleImageView ivAvatar2;
        public TextView tvLove1;
        public TextView tvLove2;
        public RelativeLayout layoutItem1;
        public RelativeLayout layoutItem2;

        public VideoViewHolder(View view) {
            tvContent1 = (TextView) view.findViewById(R.id.tvContent1);
            tvContent2 = (TextView) view.findViewById(R.id.tvContent2);
            ivCover1 = (ImageView) view.findViewById(R.id.ivImageView1);
            ivCover2 = (ImageView) view.findViewById(R.id.ivImageView2);
            tvHeaderTitle = (TextView) view.findViewById(R.id.tv_header_title);
            ivAvatar1 = (CircleImageView) view.findViewById(R.id.iv_tag1);
            ivAvatar2 = (CircleImageView) view.findViewById(R.id.iv_tag2);
            tvLove1 = (TextView) view.findViewById(R.id.tv_tutorial_love1);
            tvLove2 = (TextView) view.findViewById(R.id.tv_tutorial_love2);
            layoutItem1 = (RelativeLayout) view.findViewById(R.id.rl_item_1);
            layoutItem2 = (RelativeLayout) view.findViewById(R.id.rl_item_2);
        }
    }

    /**
     * Starts at -1; only the value 3 makes reportLocalVideoEvent log anything.
     */
    private int localVideoType = -1;
    private int headerType = -1;
    private String headerTitle = "";

    public void setLocalVideoType(int type) {
        localVideoType = type;
    }

    /**
     * Only 0 enables the header on row 0, and only together with a non-empty title.
     */
    public void setHeaderType(int type) {
        headerType = type;
    }

    public void setHeaderTitle(String title) {
        headerTitle = title;
    }

    /**
     * Called from the cover and title click listeners and logs the home local-video statistics
     * event only when the type is 3.
     */
    private void reportLocalVideoEvent() {
        if (localVideoType == 3) {
            StatisticsUtils.onEvent(activity, "EVENT_HOME_LOCAL_VIDEO");
        }
    }

    /**
     * Stores the report settings used by every later tap. kind becomes reportChannel, groupId
     * becomes reportFrom, and openFrom becomes reportExtra.
     */
    public void setReportParams(boolean isEnableReport, int sourceType, String pageName, String kind, String groupId, String openFrom) {
        this.reportEnabled = isEnableReport;
        this.sourceType = sourceType;
        this.reportPage = pageName;
        this.reportChannel = kind;
        this.reportFrom = groupId;
        this.reportExtra = openFrom;
    }

    /**
     * Builds eight string parameters, the last one empty, and runs SubmitTask with them on
     * TaskExecutor. The concatenation with "" turns a null page or position into the text "null".
     */
    private void reportVideoClick(String page, String position, String vid, String pagename, String kind, String mediaFrom, String openFrom) {
        // 上报视频点击行为
        String[] params = {page + "", position + "", vid, pagename, kind, mediaFrom, openFrom, ""};
        TaskExecutor.execute(new SubmitTask(activity), params);
    }
}
