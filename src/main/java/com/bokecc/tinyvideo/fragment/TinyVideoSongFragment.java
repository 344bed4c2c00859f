/*
 * Shows a paged list of songs in a RecyclerView, loads pages from the server by listType, page,
 * type and isAlbum, and highlights one row as the current song with a prepare or playing
 * animation. The host activity must implement Callbacks; row clicks call playAt and then the
 * activity, which reports playback back through setPlaying and refreshList. When the network is
 * down the list is rebuilt from audio files on disk, and for type "1" the first page is cached as
 * JSON and shown at startup. Favourite changes are sent to the server and broadcast as an
 * IndexedLabel on EventBus, which this fragment also receives to update or drop the matching row.
 */
package com.bokecc.tinyvideo.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.download.DownloadTaskManager;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcClient;
import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.FileUtils2;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LogUtils;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.fragment.BaseFragment;
import com.bokecc.dance.interfacepack.ThrottleClickListener;
import com.bokecc.dance.task.StatsPostTask;
import com.bokecc.dance.task.TaskExecutor;
import com.bokecc.tinyvideo.R;
import com.bokecc.tinyvideo.model.IndexedLabel;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class TinyVideoSongFragment extends BaseFragment {

    public String label = null;
    /**
     * Read from the arguments; "-1" selects the favourites list, "1" turns on the first-page
     * cache, "-2" hides the favourite icon, and "8" keeps the accompaniment suffix off titles.
     */
    public String type = null;
    /**
     * Read from the "isablum" argument with default "0"; "1" makes the current row show only tv_ok
     * instead of the two action buttons.
     */
    private String isAlbum = "0";
    private Callbacks callbacks;
    private MultipleItemAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View emptyView;
    private TextView rotateText;
    private ImageView photoView;

    /**
     * Sent as the first request parameter; reloadList switches it to "myfav" for type "-1".
     */
    public String listType = "mp3_list";
    public String extraId = null;
    public String extraName = null;
    /**
     * True only in the favourites list, where the row icon becomes a delete button and failed
     * unfavourites are not rolled back on the row.
     */
    private boolean isMyFav = false;
    /**
     * False shows the wave animation on the current row, true shows the frame animation; playAt
     * resets it to false.
     */
    private boolean isPlaying = false;
    private boolean isInit = false;

    /**
     * Written in onScrolled and only logged.
     */
    private int visibleCount;
    private int firstVisibleItem;

    /**
     * The same list object is the adapter's data, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private ArrayList<TinyMp3ItemModel> songs = new ArrayList<>();
    /**
     * One instance is reused for every post, so subscribers see the same object each time with new
     * values.
     */
    private IndexedLabel favEvent = new IndexedLabel();

    /**
     * Lets reloadList send a request only on its first call, except in the favourites list.
     */
    private boolean initialized = false;
    /**
     * Next page to request; it starts at 1 and rises by one after each successful response.
     */
    private int page = 1;
    /**
     * Cleared by a short or empty page and by the offline load; scroll paging checks it before
     * loading.
     */
    private boolean hasMore = true;
    /**
     * Blocks a second request while one is in flight; each network callback clears it.
     */
    private boolean loading = false;
    private ImageView playView;
    private AnimationDrawable playDrawable;
    private Animation waveAnimation;

    private Integer spareCount = 0;
    private Integer spareLimit = 0;

    /**
     * Adapter position of the highlighted row, or -1 for none.
     */
    private int playPosition = -1;

    /**
     * onViewClick receives a null model after a favourite row is deleted, together with the
     * position that row had.
     */
    public interface Callbacks {
        void onViewClick(View view, TinyMp3ItemModel mp3Item, int position);
        void onFinish();
    }

    public static TinyVideoSongFragment newInstance() {
        return new TinyVideoSongFragment();
    }

    /**
     * Needs arguments to be set on the fragment, since getArguments() is read without a check. The
     * wave animation is loaded once and shared by every row.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("type");
        type = getArguments().getString("type");
        waveAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wave1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws at attach time if the activity lacks Callbacks, so callbacks is set before any
        // view or click handler uses it.
        if (activity instanceof Callbacks)
            this.callbacks = ((Callbacks) activity);
        else
            throw new IllegalStateException("fragment所在的Activity必须实现Callbacks接口");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tiny_video_mp3, container, false);
        ButterKnife.bind(this,view);
        // Guarded because the view can be created again while the fragment is still registered;
        // onDestroy is where it unregisters.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Order matters: initViews sets recyclerView and playView, which initScrollListener and
        // initPlayback then read.
        initViews(view);
        initScrollListener();
        initPlayback();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void lazyLoad() {
        // Reads the arguments again and loads only when type is set.
        type = getArguments().getString("type");
        isAlbum = getArguments().getString("isablum","0");
        if (!TextUtils.isEmpty(type)){
            reloadList();
        }
    }


    /**
     * Page resets to 1 only when a request is sent: on the first call or when type is
     * "-1". Type "-1" switches to the favourites list, which reloads each time the fragment
     * becomes visible.
     */
    private void reloadList() {
        if (!initialized || (!TextUtils.isEmpty(type) && "-1".equals(type))) {
            page = 1;
            if (!TextUtils.isEmpty(type) && "-1".equals(type)) {
                isMyFav = true;
                listType = "myfav";
            }
            loadSongs();
        }
        // Set after the first call, so later calls for types other than "-1" send nothing.
        initialized = true;
    }


    private void initPlayback() {
        // For type "1" the cached first page fills songs before any request returns.
        if (!TextUtils.isEmpty(type) &&"1".equals(type)){
            loadCachedSongs();
        }
        // The fragment-level play indicator must hold an AnimationDrawable; the cast throws
        // otherwise.
        playDrawable = (AnimationDrawable) playView.getDrawable();
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.ll_empty_data);
        rotateText = (TextView) view.findViewById(R.id.tvrotate);
        photoView = (ImageView) view.findViewById(R.id.ivphoto);
        emptyView.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rec_view);
        adapter = new MultipleItemAdapter(getActivity(), songs);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        playView = (ImageView) view.findViewById(R.id.iv_play);
    }


    /**
     * 滑动监听
     */
    private void initScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops, the ids of the visible rows are joined by commas and
                // reported, e.g. rows 2 to 4 with ids a, b, c give "a,b,c".
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    Log.i("MoreVideoListFragment", "onScrollStateChanged:firstVisibleItems  start--" + firstVisibleItems);
                    int lastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    Log.i("MoreVideoListFragment", "onScrollStateChanged:lastVisibleItems  last--" + lastVisibleItems);
                    StringBuffer sb = new StringBuffer();
                    for (int i = firstVisibleItems; i < lastVisibleItems + 1; i++) {
                        // A bad index, such as -1 when no row is visible, ends the loop and sends
                        // whatever was joined so far.
                        try {
                            if (i == lastVisibleItems)
                                sb.append(songs.get(i).getId());
                            else
                                sb.append(songs.get(i).getId()+",");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            break;
                        }
                    }
                    reportPlayedIds(sb);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls update the counts and may trigger paging.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    visibleCount = visibleItemCount;
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    firstVisibleItem = firstVisibleItems;
                    Log.i("MoreVideoListFragment", "onScrolled: mFristVisibleItem " + firstVisibleItem + "--mVisibleItemCount--" + visibleCount);
                    // Prefetches when within six rows of the end: with 20 items and 5 visible from
                    // position 10, 15 >= 14 and the next page loads.
                    if ((visibleItemCount + firstVisibleItems) >= totalItemCount - 6) {
                        if (hasMore && !loading) {
                            loadSongs();
                        }
                    }
                }

            }
        });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

    }

    /**
     * Clears the highlight on every row and redraws.
     */
    public void resetPlayback() {
        if (adapter != null) {
            playPosition = -1;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws all rows, for example after setPlaying has changed the flag.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag; refreshList or playAt must redraw for it to show.
     */
    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }


    /**
     * Reads the JSON saved by loadSongs for type "1"; songs is replaced only when the cache is
     * non-empty.
     */
    private void loadCachedSongs() {
        String msg = ObjectFileUtils.loadString("CACHE_KEY_TINYVIDEO_MP3_LIST");
        if (!TextUtils.isEmpty(msg)) {
            List<TinyMp3ItemModel> models = JSON.parseArray(msg, TinyMp3ItemModel.class);
            if (songs.size() > 0)
                songs.clear();
            songs.addAll(models);
        }
    }


    private void loadSongs() {
        // Offline, after a 600 ms delay, songs is rebuilt from files on disk and redrawn; loading
        // is left untouched.
        if (!NetWorkHelper.isNetworkAvailable(GlobalApplication.getAppContext())){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalSongs();
                    adapter.notifyDataSetChanged();
                }
            },600);
        }else if (!loading) {
            // showList runs before the login check, so the list is shown even when no request
            // follows.
            showList();
            // The favourites list needs a login; without one only a toast is shown and loading
            // stays false.
            if ("myfav".equals(listType) && !AccountUtil.isLoggedIn()) {
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                }
            } else {
                // Set before enqueue so scroll events cannot start a second request; every
                // callback below clears it.
                loading = true;
                Call<BaseModel<List<TinyMp3ItemModel>>> call = ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getTinyVideoSong(listType, page, type,isAlbum);
                call.enqueue(new DnsFallbackCallBack<List<TinyMp3ItemModel>>() {
                    @Override
                    public void onCResponse(Call<BaseModel<List<TinyMp3ItemModel>>> call, BaseModel<List<TinyMp3ItemModel>> model) {
                        loading = false;
                        // Page 1 replaces the list, so a reload starts clean even if the response
                        // is empty.
                        if (page == 1) {
                            songs.clear();
                        }

                        if (model != null && model.getDatas() != null && model.getDatas().size() > 0) {
                            songs.addAll(model.getDatas());
                            // A short page ends paging: with a page size of 20, a reply of 12
                            // songs sets hasMore false.
                            if (model.getDatas().size() < model.getPagesize()) {
                                hasMore = false;
                            }
                            // Only the first page of type "1" is saved, and it is exactly what
                            // songs holds at this point.
                            if (page == 1){
                                if ("1".equals(type))
                                    ObjectFileUtils.saveString(JSON.toJSON(songs).toString(), "CACHE_KEY_TINYVIDEO_MP3_LIST");
                            }
                        } else {
                            // An empty later page keeps the rows already shown and only stops
                            // paging.
                            if (page == 1)
                                showEmptyHint();
                            hasMore = false;
                        }
                        adapter.notifyDataSetChanged();

                        page++;
                    }
                    @Override
                    public void onCFailure(Call<BaseModel<List<TinyMp3ItemModel>>> call, Throwable t) {
                        // page is not advanced on failure, so the next attempt asks for the same
                        // page.
                        loading = false;
                        if (isAdded()) {
                            ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                        }
                    }
                    @Override
                    public void onErrorMessage(String message) {
                        loading = false;
                        super.onErrorMessage(message);
                        if (isAdded()) {
                            if (!AccountUtil.isLoggedIn()) {
                                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), getResources().getString(R.string.login_please));
                            } else {
                                ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), message);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the joined ids with "0" as the second argument; any exception is printed and dropped.
     */
    private void reportPlayedIds(final StringBuffer sb) {
        try {
            TaskExecutor.execute(new StatsPostTask(sb.toString(), "0"), new String[]{""});
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * The caller has already changed is_fav and the icon before this runs. On success the change
     * is broadcast with position 1 for fav and 0 for unfav; on an error message the flag is set
     * back, except in the favourites list where the row is already gone.
     */
    private void setFavorite(final String action, final TinyMp3ItemModel mp3Item) {
        Call<BaseModel<Object>> call = ApiClient.getInstance(RpcClient.getBaseUrl()).getBasicService().getTinyVideoMp3Fav(action, mp3Item.getId());
        call.enqueue(new DnsFallbackCallBack<Object>() {
            @Override
            public void onCResponse(Call<BaseModel<Object>> call, BaseModel<Object> model) {
                adapter.notifyDataSetChanged();
                if (action.equals("unfav")){
                    favEvent.setPosition(0);
                }else {
                    favEvent.setPosition(1);
                }
                favEvent.setLabel(mp3Item.getId());
                // This fragment receives its own post as well, through onSetfav.
                EventBus.getDefault().post(favEvent);
            }
            @Override
            public void onCFailure(Call<BaseModel<Object>> call, Throwable t) {
                adapter.notifyDataSetChanged();
                if (isAdded()) {
                    ToastUtils.getInstance().showToast(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                }
            }
            @Override
            public void onErrorMessage(String message) {
                // Error messages show a login prompt when signed out and a failure toast
                // otherwise.
                if (action.equals("unfav")) {
                    if (!AccountUtil.isLoggedIn()) {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), GlobalApplication.getAppContext().getString(R.string.login_please));
                    } else {
                        ToastUtils.getInstance().showToast("取消收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFav)
                        mp3Item.setIs_fav(1);
                } else {
                    if (!AccountUtil.isLoggedIn()) {
                        ToastUtils.getInstance().showToast(GlobalApplication.getAppContext(), GlobalApplication.getAppContext().getString(R.string.login_please));
                    } else {
                        ToastUtils.getInstance().showToast("收藏失败", Toast.LENGTH_SHORT);
                    }
                    if (!isMyFav)
                        mp3Item.setIs_fav(0);
                }
                adapter.notifyDataSetChanged();
                super.onErrorMessage(message);
            }
        });
    }

    /**
     * Marks the row as current and sets isPlaying false, so it shows the wave animation until
     * setPlaying(true) and a refresh.
     */
    public void playAt(int position) {
        isPlaying = false;
        if (playPosition != position) {
            playPosition = position;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the model as an example before handing it on; nothing happens when the fragment has no
     * activity.
     */
    private void openExample(TinyMp3ItemModel mp3Item) {
        if (getActivity() != null) {
            mp3Item.setShowType("2");
            mp3Item.setFromType("FROM_TYPE_EXAMPLE");
            IntentUtils.openExampleTinyVideo(getActivity(), mp3Item, "音乐页", "扎堆");
        }
    }


    /**
     * Runs on the main thread. A favourites list drops the matching row; other lists set is_fav to
     * the event position, 1 or 0. Empty or unknown ids change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetfav(IndexedLabel item) {
        String id = item.getLabel();
        int position = item.getPosition();
        if (!TextUtils.isEmpty(id)) {
            int result = indexOfId(id);
            if (result >= 0) {
                if (type.equals("-1")) {
                    songs.remove(result);
                } else {
                    songs.get(result).setIs_fav(position);
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search for the first row with this id; -1 when the id is empty, the list is empty or
     * no row matches.
     */
    private  int indexOfId(String id) {
        if (TextUtils.isEmpty(id) || songs == null || songs.size() == 0) {
            return -1;
        }
        for (int i = 0; i < songs.size(); i++) {
            String itemId = songs.get(i).getId();
            if (!TextUtils.isEmpty(itemId) && itemId.equals(id))
                return i;
        }
        return -1;
    }

    /**
     * items is the fragment's songs list itself, and getItemCount reads songs directly, so both
     * refer to the same data.
     */
    class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<TinyMp3ItemModel> items;
        private final LayoutInflater inflater;

        public MultipleItemAdapter(Context context, ArrayList<TinyMp3ItemModel> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(inflater.inflate(R.layout.item_tiny_song, parent, false));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Listeners are made anew on every bind and capture this bind's position and model.
            final TinyMp3ItemModel model = items.get(position);
            final ItemHolder itemHolder = (ItemHolder) holder;
            String title = model.getName();
            String tag = model.getTag();
            final int is_fav = model.getIs_fav();
            if (!TextUtils.isEmpty(title)){
                // Accompaniment songs get a suffix on their title unless type is "8".
                if (model.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC && !"8".equals(type)){
                    title = title+"(K歌版)";
                }
                itemHolder.tv_song_title.setText(title);
            }else{
                itemHolder.tv_song_title.setText("");
            }
            if (!TextUtils.isEmpty(tag)){
                itemHolder.tv_song_des.setVisibility(View.GONE);
                itemHolder.tv_song_des.setText(tag);
            }else{
                itemHolder.tv_song_des.setVisibility(View.GONE);
            }

            if ("-2".equals(type)){
                itemHolder.iv_song_select.setVisibility(View.GONE);
            }

            // Outside favourites the icon reflects is_fav; in favourites it is always the delete
            // icon.
            if (!isMyFav) {
                if (is_fav == 1) {
                    itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                } else {
                    itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                }
            } else {
                itemHolder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete);
            }
            // The tag carries is_fav to the click handler below, which reads it back as an
            // Integer.
            itemHolder.iv_song_select.setTag(is_fav);

            LogUtils.i("MoreVideoListFragment", "--playPosition--" + playPosition + "--position--" + position);
            // Both animations are driven together: the row's own iv_play and the fragment's
            // playDrawable.
            if (playPosition == position) {
                if (!isPlaying) {
                    itemHolder.iv_prepare.setVisibility(View.VISIBLE);
                    itemHolder.iv_play.setVisibility(View.GONE);
                    itemHolder.iv_prepare.startAnimation(waveAnimation);
                    playDrawable.stop();
                    ((AnimationDrawable) itemHolder.iv_play.getDrawable()).stop();
                } else {
                    itemHolder.iv_prepare.setVisibility(View.GONE);
                    itemHolder.iv_play.setVisibility(View.VISIBLE);
                    itemHolder.iv_prepare.clearAnimation();
                    playDrawable.start();
                    ((AnimationDrawable) itemHolder.iv_play.getDrawable()).start();
                }
                // In album mode the current row offers only tv_ok; otherwise it shows the two
                // action buttons and their divider.
                if (!TextUtils.isEmpty(isAlbum) && "1".equals(isAlbum)){
                    itemHolder.tv_paishe.setVisibility(View.GONE);
                    itemHolder.tv_video_example.setVisibility(View.GONE);
                    itemHolder.tv_ok.setVisibility(View.VISIBLE);
                    itemHolder.v_middle.setVisibility(View.GONE);
                }else{
                    itemHolder.tv_ok.setVisibility(View.GONE);
                    itemHolder.tv_paishe.setVisibility(View.VISIBLE);
                    itemHolder.tv_video_example.setVisibility(View.VISIBLE);
                    itemHolder.v_middle.setVisibility(View.VISIBLE);
                }
                itemHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_ff5374));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_ffa9b9));
                if (isMyFav){
                    itemHolder.iv_song_select.setImageResource(R.drawable.tinyvideo_delete_select);
                }
            } else {
                // Rows other than the current one reset every view, because a recycled holder may
                // still carry the current row's state.
                itemHolder.tv_paishe.setVisibility(View.GONE);
                itemHolder.tv_video_example.setVisibility(View.GONE);
                itemHolder.v_middle.setVisibility(View.GONE);
                itemHolder.tv_ok.setVisibility(View.GONE);
                ((AnimationDrawable) itemHolder.iv_play.getDrawable()).stop();
                itemHolder.iv_play.setVisibility(View.GONE);
                itemHolder.iv_prepare.setVisibility(View.GONE);
                itemHolder.tv_song_title.setTextColor(getResources().getColor(R.color.c_333333));
                itemHolder.tv_song_des.setTextColor(getResources().getColor(R.color.c_999999));
            }

            // tv_paishe and tv_ok log the same event and both ask the activity to finish.
            itemHolder.tv_paishe.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callbacks.onFinish();
                }
            });

            itemHolder.tv_ok.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_PAISHE");
                    callbacks.onFinish();
                }
            });

            // Stops both play animations before opening the example.
            itemHolder.tv_video_example.setOnClickListener(new ThrottleClickListener() {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    StatisticsUtils.onEvent(GlobalApplication.getAppContext(), "EVENT_TINY_MP3_LIST_EXAMPLE");
                    playDrawable.stop();
                    ((AnimationDrawable) itemHolder.iv_play.getDrawable()).stop();
                    openExample(model);
                }
            });
            // Description, title, play icon and row area all select the song the same way.
            itemHolder.tv_song_des.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt(position);
                    callbacks.onViewClick(v, model, position);
                }
            });
            itemHolder.tv_song_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt(position);
                    callbacks.onViewClick(v, model, position);
                }
            });
            itemHolder.iv_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt(position);
                    callbacks.onViewClick(v, model, position);
                }
            });
            itemHolder.rl_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAt(position);
                    callbacks.onViewClick(v, model, position);
                }
            });
            itemHolder.iv_song_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside favourites this toggles is_fav at once and lets setFavorite roll it
                    // back on error; in favourites the row is removed, the highlight cleared, and
                    // the empty hint shown when nothing is left.
                    int isFav = (Integer) itemHolder.iv_song_select.getTag();
                    if (!isMyFav) {
                        if (isFav == 0) {
                            setFavorite("fav", songs.get(position));
                            songs.get(position).setIs_fav(1);
                            itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav_select);
                        } else {
                            setFavorite("unfav", songs.get(position));
                            songs.get(position).setIs_fav(0);
                            itemHolder.iv_song_select.setImageResource(R.drawable.tiny_fav);
                        }
                    } else {
                        setFavorite("unfav", songs.get(position));
                        songs.remove(position);
                        playPosition = -1;
                        adapter.notifyDataSetChanged();
                        callbacks.onViewClick(v,null,position);
                        if (songs.size() == 0)
                            showEmptyHint();
                    }
                }
            });

        }

        /**
         * All rows share one view type.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getItemCount() {
            return songs == null ? 0 : songs.size();
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_song_title)
            TextView tv_song_title;
            @BindView(R.id.tv_bottom_view)
            TextView tv_bottom_view;
            @BindView(R.id.tv_song_des)
            TextView tv_song_des;
            @BindView(R.id.tv_paishe)
            TextView tv_paishe;
            @BindView(R.id.tv_video_example)
            TextView tv_video_example;
            @BindView(R.id.v_middle)
            View v_middle;
            @BindView(R.id.iv_prepare)
            ImageView iv_prepare;
            @BindView(R.id.iv_play)
            ImageView iv_play;
            @BindView(R.id.rl_item)
            RelativeLayout rl_item;
            @BindView(R.id.iv_song_select)
            ImageView iv_song_select;
            @BindView(R.id.tv_ok)
            TextView tv_ok;

            ItemHolder(View itemView) {
                super(itemView);
                // Fills the annotated fields through the matching binding class; each id must
                // exist in item_tiny_song.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Shows the list and hides the empty view before a request is sent.
     */
    private void showList() {
        if (recyclerView != null)
            recyclerView.setVisibility(View.VISIBLE);
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the empty view with a network message in place of the list.
     */
    private void showNetworkError() {
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (rotateText != null)
            rotateText.setText("请检查网络是否连接");
    }

    /**
     * 读取本地音乐文件夹
     */
    private void loadLocalSongs() {
        //音乐路径
        String dirPath = FileUtils2.getTinyVideoAudioDir();
        File[] lists = new File(dirPath).listFiles();//音乐文件夹
        // With no files on disk the network error is shown and songs is left as it was.
        if (lists == null || lists.length == 0) {
            showNetworkError();
            ToastUtils.getInstance().showToast("请检查网络是否连接");
            return;
        }
        // Cleared only once files are known to exist, so a missing folder keeps the old rows.
        songs.clear();
        for (int i = 0; i < lists.length; i++) {
            String l = lists[i].getName();
            // For example, "12_abc_3_audio_x.mp3" gives id 12, name abc, genre 3 and mp3url
            // "/audio/x.mp3". Extra underscores are taken as part of the name. A non-numeric
            // genre throws NumberFormatException.
            String[] sn = lists[i].getName().split("_");
            // Names with fewer than five parts are deleted as unusable.
            if (sn != null && sn.length >= 5) {
                //文件名格式: id_name_genre_path1_path2
                TinyMp3ItemModel music = new TinyMp3ItemModel();
                music.setId(sn[0]);
                music.setName(TextUtils.join("_", Arrays.copyOfRange(sn, 1, sn.length - 3)));
                music.setGenre(Integer.parseInt(sn[sn.length - 3]));
                music.setMp3url("/" + sn[sn.length - 2] + "/" + sn[sn.length - 1]);
                // A file is kept only if the download manager reports its full URL ready;
                // otherwise it is deleted, together with its unpacked folder for a .zip.
                if (DownloadTaskManager.getInstance(getActivity()).isLocalFileReady(UrlUtils.getFullUrl(music.getMp3url()))) {
                    songs.add(music);
                } else {
                    if (lists[i].getPath().endsWith(".zip")) {
                        FileUtils2.deleteDirectory(lists[i].getPath().replace(".zip", ""));
                    }
                    FileUtils2.deleteFile(lists[i].getPath());
                    LogUtils.d("MoreVideoListFragment", "initLocalAudio: Jorin --- url 不存在 " + music.getMp3url());
                }
            } else {
                FileUtils2.deleteFile(lists[i].getPath());
            }
        }
        LogUtils.d("MoreVideoListFragment", "initLocalAudio:  ---  size = " + songs.size());
        // Stops scroll paging, since the whole folder has already been listed.
        hasMore = false;
    }

    /**
     * In favourites the photo is shown; elsewhere a fixed hint text is set on rotateText.
     */
    private void showEmptyHint() {
        if (emptyView != null)
            emptyView.setVisibility(View.VISIBLE);
        if (recyclerView != null)
            recyclerView.setVisibility(View.GONE);
        if (photoView != null && isMyFav)
            photoView.setVisibility(View.VISIBLE);
        if (rotateText != null && !isMyFav) {
            rotateText.setText("暂时还没有添加音乐哦，请耐心等待");
        }
    }

}
