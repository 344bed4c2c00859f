/*
 * Lets a logged-in user report missing music by submitting a music name and, in the default flow,
 * an author name through the basic service's sendFeedback call. The music name is prefilled from
 * the "musicname" extra. onCreate binds views with ButterKnife and reads the "from" extra into
 * source. Only then does it set up the title bar, the FLAG_FROM_TINY layout and the submit
 * listener, all of which rely on the bound views or on source. A progress dialog covers the
 * request, and the callbacks dismiss it before reporting the outcome.
 */
package com.bokecc.dance.app;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import retrofit2.Call;

public class MusicMissActivity extends BaseActivity {

    @BindView(R.id.ivback)
    ImageView mIvback;
    @BindView(R.id.tv_back)
    TextView mTvBack;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.tvfinish)
    TextView mTvfinish;
    @BindView(R.id.ivfinish)
    ImageView mIvfinish;
    @BindView(R.id.header_public)
    LinearLayout mHeaderPublic;
    @BindView(R.id.header)
    RelativeLayout mHeader;
    @BindView(R.id.tv_music_name)
    TextView mTvMusicName;
    @BindView(R.id.edtMusicName)
    EditText mEdtMusicName;
    @BindView(R.id.ll_music_name)
    LinearLayout mLlMusicName;
    @BindView(R.id.line)
    View mLine;
    @BindView(R.id.edtMusicAuthor)
    EditText mEdtMusicAuthor;
    @BindView(R.id.ll_music_author)
    LinearLayout mLlMusicAuthor;
    @BindView(R.id.tvSubmit)
    TextView mTvSubmit;
    public static int FLAG_FROM_SHOW = 0;
    public static int FLAG_FROM_TINY = 1;
    private String musicName;
    private String authorName;
    private Dialog progressDialog;

    /**
     * Values other than the two flags keep the author row visible but make the author optional,
     * because validation only requires it when source equals FLAG_FROM_SHOW.
     */
    private int source = FLAG_FROM_SHOW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_miss);
        // Must come before any view field is touched; until bind runs, every @BindView field is
        // null.
        ButterKnife.bind(this);

        // Extras are read before the helpers below, because adjustForTinyFlow and the submit
        // listener both branch on source.
        musicName = getIntent().getStringExtra("musicname");
        source = getIntent().getIntExtra("from", FLAG_FROM_SHOW);
        initTitleBar();
        adjustForTinyFlow();
        initSubmitListener();
        if (!TextUtils.isEmpty(musicName)) {
            mEdtMusicName.setText(musicName);
        }
    }

    private void initSubmitListener() {
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are read again at click time, replacing the extra-supplied
                // musicName. In the FLAG_FROM_TINY flow the hidden author box is still read and
                // sent, normally empty.
                musicName = mEdtMusicName.getText().toString();
                authorName = mEdtMusicAuthor.getText().toString();

                // A name is always required, and an author only when source is FLAG_FROM_SHOW.
                // Both failures show the same toast and send nothing.
                if (TextUtils.isEmpty(musicName)) {
                    ToastUtils.getInstance().show(activity, "请输入反馈内容");
                } else if (source == FLAG_FROM_SHOW && TextUtils.isEmpty(authorName)) {
                    ToastUtils.getInstance().show(activity, "请输入反馈内容");
                } else {
                    AppUtils2.hideKeyboard(activity);
                    if (AccountUtil.isLoggedIn()) {
                        // Any dialog left from an earlier tap is dismissed before the reference is
                        // replaced.
                        if (progressDialog != null)
                            progressDialog.dismiss();

                        progressDialog = ProgressDialog.show(activity, "正在提交...", "请稍候");
                        progressDialog.show();
                        ApiClient.getInstance(
                                RpcHelper.getBaseUrl()).getBasicService()
                                .sendFeedback(musicName, authorName)
                                .enqueue(new DnsFallbackCallBack<Object>() {

                                    @Override
                                    public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        ToastUtils.getInstance().show(getApplicationContext(), "提交失败！");
                                    }

                                    @Override
                                    public void onCResponse(Call<BaseModel<Object>> call,
                                                            BaseModel<Object> response) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        // A null response or a non-zero code only closes the
                                        // dialog, with no toast.
                                        if (response != null && response.getCode() == 0) {
                                            ToastUtils.getInstance().show(getApplicationContext(), "提交成功");
                                        }
                                    }

                                    @Override
                                    public void onErrorMessage(String error) {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        super.onErrorMessage(error);

                                        ToastUtils.getInstance().show(getApplicationContext(), "提交失败！");
                                    }
                                });
                    } else {
                        // Without login nothing is sent; the user is taken to the login screen
                        // instead.
                        ToastUtils.getInstance().show(activity, "请先登录");
                        IntentUtils.showLogin((Context) activity);
                    }
                }


            }
        });
    }

    /**
     * Swaps the image back button for an empty text one that calls onBackPressed, and shows the
     * fixed title.
     */
    private void initTitleBar() {
        mTvBack.setText("");
        mTvBack.setVisibility(View.VISIBLE);
        mIvback.setVisibility(View.GONE);
        mTitle.setText("音乐缺失反馈");
        mTitle.setVisibility(View.VISIBLE);
        mTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * In the FLAG_FROM_TINY flow this hides the author row and its divider and relabels the name
     * field. It reads source, so onCreate must set source first.
     */
    private void adjustForTinyFlow() {
        if (source == FLAG_FROM_TINY) {
            mLlMusicAuthor.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
            mTvMusicName.setText("音乐名称");
        }
    }
}
