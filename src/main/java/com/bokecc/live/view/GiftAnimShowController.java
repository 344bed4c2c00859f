/*
 * Plays queued gift notices as animated rows inside a RelativeLayout, with at most two rows at a
 * time and one row per sender. addGift puts a GiftAnimModel on a bounded queue, and showGift
 * starts a polling loop on the handler. In that loop, GET_QUEUE_GIFT takes the next gift,
 * SHOW_GIFT_FLAG builds or updates that sender's row, and the end of each count animation
 * schedules the next poll. Each row keeps a timestamp as the tag of its tv_gift_name view; a Timer
 * task checks these every second and asks the handler to fade out rows idle for three seconds, and
 * a new sender evicts the older row when both slots are taken. onDestroy stops the handler, the
 * timer and the hosting Activity.
 */
package com.bokecc.live.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.live.gift.GiftController;
import com.bokecc.live.helper.InputLengthFilter;
import com.bokecc.live.model.GiftAnimModel;
import com.ixdatia.datasdk.model.GiftModel;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class GiftAnimShowController {

    /**
     * Message codes for the handler; REMOVE_GIFT_VIEW messages carry the child index to fade as an
     * Integer in obj.
     */
    private static final int GET_QUEUE_GIFT = 0;// 启动获取队列中的礼物
    private static final int SHOW_GIFT_FLAG = 1;// 展示礼物请求码
    private static final int REMOVE_GIFT_VIEW = 2;// 消失礼物请求码
    private RelativeLayout giftCon;
    private Context cxt;
    private TranslateAnimation inAnim;
    private AlphaAnimation outAnim;
    private AnimationSet giftNumAnim;
    private LinkedBlockingQueue<GiftAnimModel> queue;
    /**
     * Pause in milliseconds before the next poll, used both after a finished count animation and
     * when the queue was empty.
     */
    private final int delay_get_gift = 500;//控制动画间隔时间
    /**
     * The timer task fades a row once its timestamp is at least this many milliseconds old; each
     * new gift from the same sender refreshes the timestamp, so a steady stream keeps the row up.
     */
    private final int time_continue_send = 3 * 1000;//控制连送的时间
    private final int period_remove_gift = 1 * 1000; //消失礼物的间隔
    /**
     * Bound to the looper of the thread that builds this controller; all row views are created,
     * updated and removed here, and the timer task only posts messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_QUEUE_GIFT: {
                    // poll never blocks; on an empty queue the loop re-arms itself every 500 ms,
                    // so once started it keeps polling until onDestroy clears the messages.
                    GiftAnimModel gift = queue.poll();
                    if (gift != null) {
                        Message message = new Message();
                        message.obj = gift;
                        message.what = SHOW_GIFT_FLAG;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, delay_get_gift);
                    }

                    break;
                }
                case SHOW_GIFT_FLAG: {
                    GiftAnimModel args = (GiftAnimModel) msg.obj;
                    String userId = args.getUserId();
                    int num = args.getNum();
                    // Rows are tagged with the sender's user id, so a second gift from the same
                    // sender updates the existing row instead of adding one.
                    View giftItem = giftCon.findViewWithTag(userId);
                    // This animation object is shared by all rows; replacing its listener here
                    // means whichever count pulse ends next schedules the following poll.
                    giftNumAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, delay_get_gift);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (giftItem == null) {
                        // Both slots are held by other senders: fade the row with the older
                        // timestamp, put this gift back at the tail of the queue and restart
                        // polling in 600 ms, by which time the fade may have freed a slot.
                        if (giftCon.getChildCount() >= 2) {


                            long start1 = (long) ((TextView) giftCon.getChildAt(0)
                                    .findViewById(R.id.tv_gift_name)).getTag();
                            long start2 = (long) ((TextView) giftCon.getChildAt(1)
                                    .findViewById(R.id.tv_gift_name)).getTag();

                            Message message = new Message();
                            // A larger timestamp means newer; e.g. child 0 at 1000 ms and child 1
                            // at 800 ms gives index 1, so the older second row fades.
                            if (start1 > start2) {
                                message.obj = 1;
                            } else {
                                message.obj = 0;
                            }
                            message.what = REMOVE_GIFT_VIEW;
                            handler.sendMessage(message);
                            queue.offer(args);
                            showGift();

                            // Returning here skips the count animation, so its listener schedules
                            // no poll; the showGift call above provides the next one.
                            return;
                        }
                        giftItem = LayoutInflater.from(cxt).inflate(R.layout.live_gift_anim_item, null);
                        giftItem.setTag(userId);


                        // Local 50sp offset for the lower slot; it hides the field of the same
                        // name.
                        int mItemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 50, cxt.getResources().getDisplayMetrics());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Rows alternate between two slots: if the existing row sits at the offset
                        // the new one goes to the top, otherwise 50sp down; with no rows it takes
                        // the top.
                        if (giftCon.getChildCount() > 0) {
                            RelativeLayout.LayoutParams firtParams = (RelativeLayout.LayoutParams) giftCon.getChildAt(0).getLayoutParams();
                            if (firtParams.topMargin > 0) {
                                layoutParams.topMargin = 0;
                            } else {
                                layoutParams.topMargin = mItemMargin;
                            }
                        } else {
                            layoutParams.topMargin = 0;
                        }
                        giftItem.setLayoutParams(layoutParams);

                        final GiftCounterTextView giftNum = (GiftCounterTextView) giftItem
                                .findViewById(R.id.gift_num);

                        setNumber(giftNum, num);

                        GiftModel gift = GiftController.findGiftById(args.getGiftId());
                        final TextView tvDescription = (TextView) giftItem.findViewById(R.id.tv_gift_name);
                        tvDescription.setText(args.getDescription());
                        // Creation time in milliseconds, read back as a long by the eviction check
                        // above and by GiftTimerTask, so this tag has to stay a Long.
                        tvDescription.setTag(System.currentTimeMillis());

                        TextView tvName = (TextView) giftItem.findViewById(com.bokecc.tinyvideo.R.id.tv_user_name);
                        InputFilter[] filters = {InputLengthFilter.createLengthFilter(14)};
                        tvName.setFilters(filters);
                        tvName.setText(args.getName());
                        ImageView ivAvatar = (ImageView) giftItem.findViewById(com.bokecc.tinyvideo.R.id.iv_avatar);
                        ImageLoader.loadImage(UrlUtils.getFullUrl(args.getAvatar()), ivAvatar);
                        ImageView ivGift = (ImageView) giftItem.findViewById(R.id.iv_gift);
                        if (gift != null) {
                            ImageLoader.loadImage(UrlUtils.getFullUrl(gift.getPng()), ivGift);
                        }

                        giftCon.addView(giftItem);
                        // The row flips in around its X axis from 45 to 0 degrees over 500 ms;
                        // only when that ends does the count pulse start, and the pulse's end then
                        // schedules the next poll.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(giftItem, "rotationX", 45f, 0f);
                        objectAnimator.setInterpolator(new OvershootInterpolator());
                        objectAnimator.setDuration(500).start();
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                giftNum.startAnimation(giftNumAnim);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    } else {
                        final GiftCounterTextView giftNum = (GiftCounterTextView) giftItem
                                .findViewById(R.id.gift_num);
                        setNumber(giftNum, num);
                        TextView tvDescription = (TextView) giftItem.findViewById(R.id.tv_gift_name);
                        // Refreshing the timestamp restarts the three-second idle window for this
                        // row.
                        tvDescription.setTag(System.currentTimeMillis());

                        GiftModel gift = GiftController.findGiftById(args.getGiftId());
                        ImageView ivGift = (ImageView) giftItem.findViewById(R.id.iv_gift);
                        if (gift != null) {
                            ImageLoader.loadImage(UrlUtils.getFullUrl(gift.getPng()), ivGift);
                        }

                        // With more than ten gifts waiting, the count pulse is skipped and the
                        // next poll comes after 50 ms, so a backlog drains at about one gift per
                        // 50 ms instead of one per pulse plus 500 ms.
                        if (queue.size() > 10) {
                            handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, 50);
                        } else {
                            // The shorter duration is set on the shared animation and stays for
                            // every later pulse, including those of new rows.
                            giftNumAnim.setDuration(100);
                            giftNum.startAnimation(giftNumAnim);
                        }
                    }
                }
                break;
                case REMOVE_GIFT_VIEW:
                    // The index was taken when the message was sent; if no child exists there any
                    // more, getChildAt gives null and the checks below skip the fade.
                    final int index = (int) msg.obj;
                    final View giftItem = giftCon.getChildAt(index);
                    Animation rowOutAnim = AnimationUtils.loadAnimation(giftCon.getContext(), R.anim.gift_out);
                    rowOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Removal is by the faded row itself at fade end, so rows that moved
                            // meanwhile stay in place.
                            if (giftCon == null || giftItem == null) {
                                return;
                            }
                            giftCon.removeView(giftItem);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // A request for the same index as the last accepted one is dropped and clears
                    // the memory, so a third request in a row is acted on again; the timer can ask
                    // each second for a row that is still fading.
                    if (mLastRemovePosition != index) {
                        if (giftItem != null && rowOutAnim != null) {
                            giftItem.startAnimation(rowOutAnim);
                        }
                        mLastRemovePosition = index;
                    } else {
                        mLastRemovePosition = -1;
                    }
                    break;
            }
        }
    };
    private GiftTimerTask mGiftTimerTask;
    private Timer mTimer;
    private int mLastRemovePosition = -1;
    private int mItemMargin = 0;

    /**
     * The one-second timer starts at once, so onDestroy is needed to stop it; gifts are shown only
     * after showGift starts the polling loop.
     */
    public GiftAnimShowController(Context cxt, RelativeLayout giftCon) {
        this.cxt = cxt;
        this.giftCon = giftCon;
        // Bounded to 100. When it is full, offer drops the gift and returns false.
        queue = new LinkedBlockingQueue<>(100);


        this.inAnim = (TranslateAnimation) AnimationUtils.loadAnimation(cxt, R.anim.gift_in);
        this.outAnim = (AlphaAnimation) AnimationUtils.loadAnimation(cxt, R.anim.gift_out);
        this.giftNumAnim = (AnimationSet) AnimationUtils.loadAnimation(cxt, R.anim.gift_num);

        mItemMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 0, cxt.getResources().getDisplayMetrics());
        mGiftTimerTask = new GiftTimerTask();
        mTimer = new Timer();
        // Runs on the Timer's own thread with no initial delay and a one-second period.
        mTimer.schedule(mGiftTimerTask, 0, 1000);
    }

    /**
     * For num 5 this builds "×_5" and draws the live_number_space drawable over the "_"
     * (characters 1 to 2) on the baseline, so the drawable sits between the sign and the digits.
     */
    private void setNumber(TextView giftnum, int num) {
        String numStr = "×" + "_" + num;

        SpannableString spanString = new SpannableString(numStr);
        Resources resources = cxt.getResources();
        Drawable space = resources.getDrawable(R.drawable.live_number_space);
        space.setBounds(0, 0, space.getIntrinsicWidth(), space.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(space, ImageSpan.ALIGN_BASELINE);
        spanString.setSpan(span, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        giftnum.setText(spanString);
    }

    /**
     * 必须在addGift后调用
     */
    public void showGift() {
        // Polling begins 600 ms later; a second call starts another chain of GET_QUEUE_GIFT
        // messages next to any already running.
        handler.sendEmptyMessageDelayed(GET_QUEUE_GIFT, delay_get_gift + 100);
    }

    /**
     * 添加礼物
     *
     * @param args 礼物参数
     */
    public boolean addGift(final GiftAnimModel args) {
        // Returns false and drops the gift when the 100-slot queue is full; this only enqueues and
        // shows nothing by itself.
        return queue.offer(args);
    }

    /**
     * 生命周期onDestroy()调用
     */
    public void onDestroy() {
        // Clears every pending message, including the polling loop and queued removals.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Ending the host Activity is part of this call, not just releasing the controller.
        if (cxt instanceof Activity) {
            ((Activity) cxt).finish();
        }
        cxt = null;
        if (mGiftTimerTask != null) {
            mGiftTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Checks every row's timestamp and asks the handler to remove those idle for at least three
     * seconds; two expired rows produce two messages in one pass.
     */
    public class GiftTimerTask extends TimerTask {

        @Override
        public void run() {

            int count = giftCon.getChildCount();
            for (int i = 0; i < count; i++) {
                View giftItem = giftCon.getChildAt(i);
                if (giftItem == null) {
                    continue;
                }
                TextView tvDescription = (TextView) giftItem.findViewById(R.id.tv_gift_name);
                long startTime = (long) tvDescription.getTag();
                if (System.currentTimeMillis() - startTime >= time_continue_send) {
                    Message message = new Message();
                    message.obj = i;
                    message.what = REMOVE_GIFT_VIEW;
                    handler.sendMessage(message);
                }
            }

        }
    }


}
