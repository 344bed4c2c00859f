/*
 * Shows a bottom gift panel for a live room. Gifts are spread over ViewPager pages of GridViews,
 * the user selects one, and sending calls the gift API, whose reply updates both the shown gold
 * balance and the cached balance. For gifts whose bat value is "1", the send button becomes a
 * repeat button: each tap raises sendCount and restarts a CountDownTimer, and the plain send
 * button returns when the timer finishes. A pay broadcast receiver, registered in onCreate and
 * removed in dismiss, refreshes the balance after a successful payment. Send results go to an
 * optional GiftSendListener.
 */
package com.bokecc.live.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.bokecc.live.adapter.GiftGridAdapter;
import com.bokecc.live.adapter.GiftPagerAdapter;
import com.bokecc.live.helper.LoginCheckClickListener;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BalanceModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GiftModel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class LivePresentDialog extends Dialog {
    /**
     * Replaced by the list given to the constructor.
     */
    private List<GiftModel> gifts = new ArrayList<>();
    /**
     * Holds one GridView per page of gifts.
     */
    private List<View> viewPages;
    /**
     * The pulse animation played on the repeat-send button while a gift is being sent repeatedly.
     */
    private ScaleAnimation heartAnimation;
    private PayBroadcastReceiver payReceiver;
    private PayBroadcastReceiver.PayResultListener payCallback;
    /**
     * Found by id in initViews. It uses the same id as vp_present.
     */
    private ViewPager viewPager;

    @BindView(R.id.vp_present)
    ViewPager vp_present;
    @BindView(com.bokecc.tinyvideo.R.id.tv_pay)
    TextView tv_pay;
    @BindView(R.id.tv_account_money)
    TextView tv_account_money;
    @BindView(R.id.tv_send_present)
    TextView tv_send_present;
    @BindView(R.id.tv_con_present)
    TextView tv_con_present;
    @BindView(R.id.indicator)
    CirclePageIndicator mCirclePageIndicator;




    /**
     * The constructor casts the context to Activity, so passing any other Context throws
     * ClassCastException.
     */
    private Activity activity;

    /**
     * Set to the first gift when the pages are built and changed by a grid tap. Both send buttons
     * use it, and it supplies the id reported to the listener.
     */
    private GiftModel selectedGift;

    public LivePresentDialog(Context context, List<GiftModel> gifts,String liveId) {
        super(context, R.style.NewDialog);
        this.liveId = liveId;
        activity = (Activity) context;
        this.gifts = gifts;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public void setPresentListener(final GiftSendListener presentListener) {
        this.presentListener = presentListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_present);
        Window window = getWindow();
        // Binding must follow setContentView so the annotated views can be found. initViews and
        // bindClickListeners depend on those fields.
        ButterKnife.bind(this);
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // dimAmount 0 together with FLAG_DIM_BEHIND keeps the content behind the panel
            // undarkened.
            layoutParams.dimAmount = 0f;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(layoutParams);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setWindowAnimations(R.style.senddialogstyle);
            // Views, the pay receiver and the listeners are only set up when the dialog has a
            // window.
            initViews();
            bindClickListeners();
        }
    }

    private void initViews() {
        // The cast requires the animation resource to be a scale animation.
        heartAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(activity, R.anim.gift_sequence_heart);
        viewPager = (ViewPager) findViewById(R.id.vp_present);
        initGiftPages();
        refreshBalance();
        registerPayReceiver();
        // Takes its duration from countdownMillis when it is built here, 3000 ms, with a tick
        // every 200 ms. A later assignment to that field does not change this timer.
        countDownTimer = new CountDownTimer(countdownMillis, 200) {

            @Override
            public void onTick(long millisUntilFinished) {
                String.format(activity.getString(R.string.text_live_gift_give_consequence), Long.toString(millisUntilFinished / 100));
            }

            @Override
            public void onFinish() {
                // When the countdown expires, the dialog leaves repeat mode: the single-send
                // button comes back and lastSentId is cleared.
                updateSendButtons(false);
            }
        };
        tv_con_present.setAnimation(heartAnimation);
    }

    private void initGiftPages() {
        final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.gift_selected_scale);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Sets the number of gifts per page to twice the configured column count. For example, if
        // the integer is 4, each page holds 8 gifts, and 17 gifts give ceil(17 / 8) = 3 pages.
        int numColumns = activity.getResources().getInteger(R.integer.HomePageHeaderColumn) * 2;
        int pageCount = (int) Math.ceil(gifts.size() * 1.0 / numColumns);
        viewPages = new ArrayList<>();
        for (int i = 0; i < pageCount; ++i) {
            // Each adapter gets the whole gift list together with its page index i.
            GiftGridAdapter adapter = new GiftGridAdapter(activity, gifts, i);
            if (gifts != null && gifts.size() > 0) {
                adapter.selectFirst();
                // Runs for every page, so after the loop the first gift in the list is the
                // selected one.
                selectedGift = gifts.get(0);
            }
            adapter.setOnGiftClickListener(new GiftGridAdapter.OnGiftClickListener() {
                @Override
                public void onItemClick(int giftIndex, View view) {
                    View itemImage = view.findViewById(R.id.iv_present_img);
                    itemImage.setAnimation(animation);
                    animation.start();
                    try {
                        countDownTimer.cancel();
                        sendCount = 1;
                        updateSendButtons(false);
                        selectedGift = gifts.get(giftIndex);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Inflated against the pager for layout params but not attached. GiftPagerAdapter
            // receives it through viewPages.
            GridView gridView = (GridView) inflater.inflate(R.layout.item_live_present_viewpager, viewPager, false);
            gridView.setAdapter(adapter);
            viewPages.add(gridView);
        }
        viewPager.setAdapter(new GiftPagerAdapter(viewPages));
        mCirclePageIndicator.setViewPager(viewPager);
        mCirclePageIndicator.setSnap(true);
        // The indicator is hidden for a single page. With no gifts, pageCount is 0 and the
        // indicator stays visible.
        if (viewPages.size() == 1) {
            mCirclePageIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Passing true enters repeat mode. Passing false returns to single send and clears lastSentId.
     */
    private void updateSendButtons(boolean isSendingFollow) {
        if (isSendingFollow) {
            tv_con_present.setAnimation(heartAnimation);
            heartAnimation.start();
            tv_send_present.setVisibility(View.GONE);
            tv_con_present.setVisibility(View.VISIBLE);
        } else {
            lastSentId = "";
            heartAnimation.cancel();
            tv_con_present.clearAnimation();
            tv_send_present.setVisibility(View.VISIBLE);
            tv_con_present.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {

        // notLogin is left empty, so this dialog does nothing of its own in that case.
        tv_send_present.setOnClickListener(new LoginCheckClickListener(activity, new LoginCheckClickListener.LoginClickCallback() {
            @Override
            public void onClick(View view) {
                if(selectedGift == null){
                    ToastUtils.getInstance().showToast(activity, "请选中一个礼物！");
                    return;
                }
                // Compares against the gold cached in preferences, not a fresh server value.
                // getGold is parsed with Integer.valueOf, so a non-numeric value throws
                // NumberFormatException.
                if (selectedGift != null && PreferenceUtils.getUserAccountGold(activity) < Integer.valueOf(selectedGift.getGold())) {
                    ToastUtils.getInstance().showToast(activity, "余额不足，请充值");
                } else {
                    // Nothing is sent when liveId is empty.
                    if (!TextUtils.isEmpty(liveId)) {
                        sendCount = 1;
                        sendGift(liveId, selectedGift.getId(), sendCount);
                        // Only gifts whose bat value is "1" start the countdown and switch to the
                        // repeat button.
                        if (selectedGift.getBat().equals("1")) {
                            countDownTimer.start();
                            updateSendButtons(true);
                        }
                    }

                }
            }

            @Override
            public void notLogin() {

            }
        }));

        tv_con_present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap sends the running total, not 1. For example, a first send of 1 followed
                // by two taps sends n = 2 and then n = 3, and each reply reaches onGiftSentCount.
                if (!TextUtils.isEmpty(liveId)) {
                    if (selectedGift != null && PreferenceUtils.getUserAccountGold(activity) < Integer.valueOf(selectedGift.getGold())) {
                        ToastUtils.getInstance().showToast(activity, "余额不足，请充值");
                        return;
                    }
                    sendCount = sendCount + 1;
                    countdownMillis = 3000;
                    countDownTimer.cancel();
                    countDownTimer.start();
                    sendGift(liveId, selectedGift.getId(), sendCount);
                }
            }
        });

        // The pay button and the balance text both open the account pay screen with request code
        // 100.
        tv_pay.setOnClickListener(new LoginCheckClickListener(activity, new LoginCheckClickListener.LoginClickCallback() {
            @Override
            public void onClick(View view) {
                IntentUtils.openAccountPay(activity, 100);
            }

            @Override
            public void notLogin() {

            }
        }));

        tv_account_money.setOnClickListener(new LoginCheckClickListener(activity, new LoginCheckClickListener.LoginClickCallback() {
            @Override
            public void onClick(View view) {
                IntentUtils.openAccountPay(activity, 100);
            }

            @Override
            public void notLogin() {

            }
        }));
    }

    /**
     * The receiver listens for "PAY_SUCCESS" and "PAY_FAILURE" on the activity. Its pair call is
     * unregisterReceiver in dismiss.
     */
    private void registerPayReceiver() {
        payReceiver = new PayBroadcastReceiver();
        payCallback = createPayCallback();
        payReceiver.addPayListener(payCallback);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PAY_SUCCESS");
        intentFilter.addAction("PAY_FAILURE");
        activity.registerReceiver(payReceiver, intentFilter);
    }

    @NonNull
    private PayBroadcastReceiver.PayResultListener createPayCallback() {
        return new PayBroadcastReceiver.PayResultListener() {
            @Override
            public void onPaySuccess() {
                refreshBalance();
            }

            @Override
            public void onPayFailure() {

            }
        };
    }

    /**
     * A later refreshBalance, for example after a payment, can overwrite this value.
     */
    public void setAccountMoney(String money) {
        tv_account_money.setText(money);
    }

    /**
     * When logged out, the balance shows "0". Otherwise the cached gold is shown at once and then
     * replaced by the server value, which is also cached, but only if the reply has code 0 and
     * data. A failed request leaves the cached value on screen.
     */
    private void refreshBalance() {
        if (!AccountUtil.isLoggedIn()) {
            tv_account_money.setText("0");
        } else {
            tv_account_money.setText("" + PreferenceUtils.getUserAccountGold(activity));
            ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getBalance().enqueue(new DnsFallbackCallBack<BalanceModel>() {
                @Override
                public void onCResponse(Call<BaseModel<BalanceModel>> call, BaseModel<BalanceModel> response) {
                    if (response != null && response.getCode() == 0 && response.getDatas() != null) {
                        int gold = response.getDatas().getGold();
                        tv_account_money.setText("" + gold);
                        PreferenceUtils.setUserAccountGold(activity, gold);
                    }
                }

                @Override
                public void onCFailure(Call<BaseModel<BalanceModel>> call, Throwable t) {
                }
            });
        }
    }


    /**
     * Read only when the CountDownTimer is built in initViews.
     */
    private int countdownMillis = 3 * 1000;
    private CountDownTimer countDownTimer;
    /**
     * The number of this gift sent in the current repeat run. It is reset to 1 by a fresh send or
     * a new selection.
     */
    private int sendCount = 1;
    // 正在赠送中礼物的id
    private String lastSentId = "";
    private GiftSendListener presentListener;
    private String liveId;
    private final int defaultCountdown = 3000;
    private final int tickMillis = 200;

    /**
     * 发送礼物接口
     */
    private void sendGift(final String r, final String g, final int n) {
        // The parameters are r, the live id, g, the gift id, and n, the count, which is sent as a
        // string. On code 0 the returned gold updates the text and the cache, and the listener
        // hears onGiftSentCount when n > 1 or onGiftSent otherwise, using selectedGift's id. Any
        // other code shows the server message. Exceptions inside the handler are printed, not
        // rethrown.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().sendGift(r, g, String.valueOf(n)).enqueue(new DnsFallbackCallBack<BalanceModel>() {
            @Override
            public void onCResponse(Call<BaseModel<BalanceModel>> call, BaseModel<BalanceModel> model) {
                try {
                    if (model.getCode() == 0) {
                        int gold = model.getDatas().getGold();
                        tv_account_money.setText("" + gold);
                        PreferenceUtils.setUserAccountGold(activity, gold);
                        if (presentListener != null) {
                            if (n > 1) {
                                presentListener.onGiftSentCount(selectedGift.getId(), n);
                            } else {
                                presentListener.onGiftSent(selectedGift.getId());
                            }
                        }
                        lastSentId = selectedGift.getId();
                    } else {
                        ToastUtils.getInstance().show(model.getMsg(), Toast.LENGTH_SHORT);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<BalanceModel>> call, Throwable t) {
                ToastUtils.getInstance().show("", Toast.LENGTH_SHORT);
            }
        });

    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * a second dismiss only prints the error.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (payReceiver != null) {
            try {
                payReceiver.removePayListener(payCallback);
                activity.unregisterReceiver(payReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by the dialog's owner to learn which gift was sent and, for repeat sends, the
     * running count.
     */
    public interface GiftSendListener {
        void onGiftSent(String giftId);

        void onGiftSentCount(String lastSentId, int n);
    }

    /**
     * Returns the id of the last successfully sent gift. It is empty after a repeat run ends or
     * before any send succeeds.
     */
    public String getLastSentId() {
        return lastSentId;
    }

}
