/*
 * Shows a list of dance songs grouped under category rows, filled from a cached JSON string and
 * then from a network request. onCreateView builds the list, parses any cached data and calls
 * lazyLoad, which triggers onRefresh after 200 ms; onRefresh requests songs only when a network is
 * available. Each successful response is serialized, cached and passed through the same parseSongs
 * used for the cache. loading stops a second request from starting while one is still pending.
 */
package com.bokecc.dance.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.utils.ObjectFileUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.adapter.DanceSongAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixdatia.datasdk.model.DanceSong;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pull gesture on the list calls onRefresh, which also serves the refresh started by lazyLoad.
 */
public class SongFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener {
	
	private LayoutInflater inflater;

	private DanceSongAdapter adapter;
	private ArrayList<DanceSong> songs;
	private PullToRefreshListView listView;
	private View emptyView;
	
	private boolean loading = false;
	//标识是否已缓存
	private boolean hasCache=false;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.inflater = activity.getLayoutInflater();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song, container, false);
        initViews(rootView,inflater);

        // The cache is parsed before lazyLoad runs, so cached rows can show while the request is
        // pending.
        loadCachedSongs();
        lazyLoad();
        return rootView;
    }
    
    @Override
    protected void lazyLoad() {
		scheduleRefresh();
    }

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Returns early while a request is pending or when the fragment is detached.
		if(loading || getActivity()==null) return;;
		if(NetWorkHelper.isNetworkAvailable(getActivity().getApplicationContext())) {
			requestSongs();
		} else {
			// Offline, it waits 500 ms before showing the toast and calling listView.j().
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(getActivity()!=null)
						ToastUtils.getInstance().showWithContext(getActivity().getApplicationContext(), "网络连接失败!请检查网络是否打开");
					if (listView!=null)
						listView.j();
				}
			}, 500);
		}
	}

	public void scheduleRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(listView!=null) {
					if(!hasCache){
						listView.k();
					}
					onRefresh(listView);
				}
			}
		},200);
	}

    private void initViews(View rootView,LayoutInflater inflater) {
		songs = new ArrayList<DanceSong>();
		listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
		adapter = new DanceSongAdapter(getHostActivity(), R.layout.item_dance_song, getActivity(), songs);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(this);
        emptyView = inflater.inflate(R.layout.empty_view, listView, false);
        ImageView ivPhoto = (ImageView)emptyView.findViewById(R.id.ivphoto);
        try {
			ivPhoto.setImageResource(R.drawable.kongbaiye);
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    
    private void requestSongs() {
    	
    	// This second guard also covers calls that do not pass through onRefresh.
    	if(loading) return;
    	
    	loading = true;
    	RpcClient2.getInstance().request(this, RpcClient2.getBasicService2().getDanceSong(), new SimpleResultCallback<Object>() {

			@Override
			public void onSuccess(Object object, ResultCallback.PageInfo pageInfo) throws Exception {
				loading = false;
				listView.j();
				// A null result shows the empty view and leaves the cache and current rows
				// unchanged.
				if(object == null) {
					if(listView!=null)
						listView.setEmptyView(emptyView);
				} else {
					// The result is serialized back to JSON so that network data and cached data
					// go through parseSongs the same way.
					final String data = JSON.toJSONString(object);
					ObjectFileUtils.saveString(data, "CACHE_KEY_DANCE_SONG_RECOMMENT");
					parseSongs(data);
				}
			}

			@Override
			public void onFailure(String errorMessage, int errorCode) throws Exception {
				loading = false;
				listView.j();
				ToastUtils.getInstance().show(errorMessage);
			}
		});
    }

	/**
	 * Expands each music_list entry into a category row (pid "-1", titled and typed from the
	 * entry) followed by the songs in the array named by that entry's index. For example, one
	 * entry whose index names a three-song array gives four rows, with the songs numbered 1 to 3.
	 */
	private void parseSongs(String data){
		if(!TextUtils.isEmpty(data)) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
				//歌曲类型列表
				JSONArray jsonArray = jsonObject.optJSONArray("music_list");
				// Rows are cleared only when music_list is non-empty, so a response without it
				// keeps the current rows.
				if(jsonArray != null && jsonArray.length() > 0) {
					songs.clear();
					for(int i=0;i<jsonArray.length();i++) {
						String music = jsonArray.optString(i);
						DanceSong.MusiclistData musiclistData = DanceSong.MusiclistData.fromJson(music);
						// A category whose index is blank, missing or JSON null is skipped, and so
						// is one whose array is empty.
						if(TextUtils.isEmpty(musiclistData.index) || new JSONObject(data).isNull(musiclistData.index)) {
							continue;
						}
						//歌曲索引key
						JSONArray array = new JSONObject(data).optJSONArray(musiclistData.index);
						if(array != null && array.length() > 0) {
							DanceSong dItem = new DanceSong();
							dItem.pid = "-1";
							dItem.keyword = musiclistData.title;
							dItem.type = musiclistData.type;
							songs.add(dItem);
							for(int j=0;j<array.length();j++){
								String song = array.optString(j);
								DanceSong item = DanceSong.fromJson(song);
								// Numbering restarts at 1 in each category.
								item.id = j+1;
								songs.add(item);
							}
						}
					}
					// The adapter's rows are replaced rather than appended to.
					if(songs != null && songs.size() > 0){
						adapter.clearSongs();
						adapter.addSongs(songs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	private void loadCachedSongs(){
		try {
			// Reads the same key that requestSongs writes; any exception is printed and the list
			// stays empty.
			String responseJson = ObjectFileUtils.loadString("CACHE_KEY_DANCE_SONG_RECOMMENT");
			if (!TextUtils.isEmpty(responseJson)) {
				hasCache=true;
				parseSongs(responseJson);
				
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
   
}
