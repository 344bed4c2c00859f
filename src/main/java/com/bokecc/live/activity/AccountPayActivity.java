/*
 * Shows a list of recharge packages fetched from the server, under a header that shows the user's
 * 糖币 balance, and starts payment when a logged-in user taps a package. onCreate registers a
 * PayBroadcastReceiver for the PAY_SUCCESS and PAY_FAILURE actions, then sets up the list and
 * header, starts the goods request and sets up the title bar. That order matters because initList
 * uses the list view that handleOPushClick looks up. The header first shows the balance saved in
 * preferences, then the server value on each resume and after the first successful payment. The
 * caller gets result code 100 on back press, or from the success dialog when the launching intent
 * asked for 100.
 */
package com.bokecc.live.activity;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.dialog.DialogHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.pay.PayBroadcastReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BalanceModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.GoodsModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 糖币充值页
 */
public class AccountPayActivity extends BaseActivity {

    private static final String TAG = AccountPayActivity.class.getSimpleName();
    /**
     * Reads goodsList directly, so a call to notifyDataSetChanged after goodsList changes is
     * enough to redraw the rows.
     */
    private GoodsAdapter adapter;
    /**
     * Backing data for GoodsAdapter; loadGoods refills it in place so the adapter keeps the same
     * list reference.
     */
    private ArrayList<GoodsModel.GoodsBean> goodsList = new ArrayList<>();
    // 左上角的返回键
    private TextView tvBack;
    private ImageView ivBack;
    private TextView tvFinish;
    private ImageView ivFinish;
    private TextView tvTitle;

    private PullToRefreshListView listView;
    /**
     * Package named in the success dialog. getView overwrites it with each row it renders, and the
     * row click handlers set it again to the tapped row just before opening payment.
     */
    private GoodsModel.GoodsBean selectedGoods;
    private PayBroadcastReceiver receiver;
    private PayBroadcastReceiver.PayResultListener callback;// 支付结果回调
    private View headerView;
    private TextView tvMoney;
    /**
     * Read from the launching intent's resultValue extra, default 0; only the value 100 makes the
     * success dialog's button set that result and close the screen.
     */
    private int resultValue;
    /**
     * Set after the first success dialog. From then on, later success broadcasts in this activity
     * neither show a dialog nor reload the balance.
     */
    private boolean dialogShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_pay);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        resultValue = getIntent().getIntExtra("resultValue", 0);

        updateSession();
        handleOPushClick();
        initList();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance on every return to the screen, including when the payment screen
        // closes; when logged out no balance request is sent.
        if (AccountUtil.isLoggedIn()) {
            loadBalance();
        }
    }

    private void updateSession() {

        // 注册支付结果广播
        receiver = new PayBroadcastReceiver();
        // The listener is kept in a field so onDestroy can remove this same listener from the
        // receiver before unregistering it.
        callback = handleNotificationIntent();
        receiver.addPayListener(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("PAY_SUCCESS");
        filter.addAction("PAY_FAILURE");
        // Registered here and unregistered only in onDestroy, so payment results still arrive
        // while the payment screen is in front.
        activity.registerReceiver(receiver, filter);
    }

    @NonNull
    private PayBroadcastReceiver.PayResultListener handleNotificationIntent() {
        return new PayBroadcastReceiver.PayResultListener() {
            @Override
            public void onPaySuccess() {
                // 支付成功提示
                try {
                    if (!dialogShown) {
                        // The confirm button closes the screen only when the caller passed 100,
                        // returning 100 as the result; for any other value it does nothing more.
                        // The message reads its gold amount from selectedGoods.
                        DialogHelper.createGeneralDialog(activity, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (resultValue == 100) {
                                    setResult(resultValue);
                                    AccountPayActivity.this.finish();
                                }
                            }
                        }, null, null, "恭喜！您已经成功充值" + selectedGoods.getGold() + "糖币", "确定", "");
                        // Reloads the balance so the header shows the credited amount without
                        // waiting for the next resume.
                        loadBalance();
                        dialogShown = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPayFailure() {
                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), "付款失败");
            }
        };
    }

    private void handleOPushClick() {
        listView = findViewById(R.id.mAccountListview);
        // Pull-to-refresh is off; the list is filled once per screen by loadGoods.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        // The header is inflated without a parent and added to the inner ListView here, before
        // initList sets the adapter, since older ListView versions require headers to be added
        // before setAdapter.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_account_pay, null);
        tvMoney = headerView.findViewById(R.id.tvMoney);
        // Shows the balance saved in preferences until loadBalance returns a server value.
        tvMoney.setText(PreferenceUtils.getUserAccountGold(activity) + "");
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);
    }

    private void initList() {

        adapter = new GoodsAdapter();
        listView.setAdapter(adapter);
        // Asynchronous; the list stays empty until the goods response arrives.
        loadGoods();
    }

    private void initTitleBar() {

        tvBack = findViewById(com.bokecc.tinyvideo.R.id.tv_back);
        ivBack = findViewById(com.bokecc.tinyvideo.R.id.ivback);
        tvTitle = findViewById(com.ixdatia.libijk.R.id.title);
        tvFinish = findViewById(com.bokecc.tinyvideo.R.id.tvfinish);
        ivFinish = findViewById(com.bokecc.tinyvideo.R.id.ivfinish);

        // 控件初始化
        tvBack.setText("");
        tvBack.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.GONE);
        tvTitle.setText("糖币充值");
        tvTitle.setVisibility(View.VISIBLE);

        tvBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes directly, so unlike the system back button it sets no result of 100.
                AccountPayActivity.this.finish();
            }
        });
    }

    private void loadGoods() {
        // On success the list is cleared and refilled from the response, and any exception, such
        // as a missing body, is caught and printed. On failure the current list stays as it is.
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getGoods().enqueue(new Callback<BaseModel<GoodsModel>>() {

            @Override
            public void onResponse(Call<BaseModel<GoodsModel>> call, Response<BaseModel<GoodsModel>> response) {
                try {
                    goodsList.clear();
                    goodsList.addAll(response.body().getDatas().getGoods());
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<GoodsModel>> call, Throwable t) {

            }
        });


    }

    private void loadBalance() {
        ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getBalance().enqueue(new DnsFallbackCallBack<BalanceModel>() {

            @Override
            public void onCResponse(Call<BaseModel<BalanceModel>> call, BaseModel<BalanceModel> response) {
                try {
                    // The server balance replaces the header text and is written to preferences,
                    // which handleOPushClick reads the next time the screen opens.
                    int money = response.getDatas().getGold();
                    tvMoney.setText(money + "");
                    PreferenceUtils.setUserAccountGold(activity, money);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCFailure(Call<BaseModel<BalanceModel>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets result 100 before the superclass finishes the activity, so the caller receives it
        // on every back press.
        setResult(100);
        super.onBackPressed();
    }

    private class GoodsAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getGoodsAt(position);
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        public GoodsModel.GoodsBean getGoodsAt(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are looked up once per inflated row and kept in the tag for recycled rows.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_account_pay, null);
                holder = new ViewHolder();
                holder.tvCurrency = convertView.findViewById(R.id.tvCurrency);
                holder.tvMoney = convertView.findViewById(R.id.tvMoney);
                holder.rlAccount = convertView.findViewById(R.id.rl_accout_pay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            selectedGoods = goodsList.get(position);
            holder.tvCurrency.setText(selectedGoods.getGold() + "糖币");
            holder.tvMoney.setText(selectedGoods.getYuan() + "元");

            // The price text and the whole row both start payment the same way. The captured
            // position makes each listener open the package for its own row, and a logged-out user
            // gets a toast instead.
            holder.tvMoney.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AccountUtil.isLoggedIn()) {
                        selectedGoods = goodsList.get(position);
                        IntentUtils.openPay(activity, goodsList.get(position).getId());
                    } else {
                        ToastUtils.getInstance().showToast(activity, "请先登录");
                    }
                }
            });
            holder.rlAccount.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountUtil.isLoggedIn()) {
                        selectedGoods = goodsList.get(position);
                        IntentUtils.openPay(activity, goodsList.get(position).getId());
                    } else {
                        ToastUtils.getInstance().showToast(activity, "请先登录");
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView tvCurrency;
            TextView tvMoney;
            RelativeLayout rlAccount;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Removes the listener before unregistering the receiver, undoing both steps of
            // updateSession.
            receiver.removePayListener(callback);
            unregisterReceiver(receiver);
        }
    }

}
