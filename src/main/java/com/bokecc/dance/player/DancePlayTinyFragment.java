package com.bokecc.dance.player;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bokecc.basic.rpc.DisposableManager;
import com.bokecc.basic.rpc.ResultCallback;
import com.bokecc.basic.rpc.RpcClient2;
import com.bokecc.basic.rpc.SimpleResultCallback;
import com.bokecc.dance.R;
import com.bokecc.dance.models.DanceTinyPagerData;
import com.bokecc.dance.player.comment.PlayerTinyCommentWrapper;
import com.bokecc.dance.player.comment.PlayerTinyUIController;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.libijk.core.IjkVideoView;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * One page of the tiny-video player: the video, looping while its page is the visible one, above
 * the comment list whose header carries the overlay controls and the video's details. The play
 * address is the video's own url, or the first one video&ac=mp4 returns.
 */
public class DancePlayTinyFragment extends Fragment {
    public String source;
    private String position;
    private DanceTinyPagerData data;
    private View rootView;
    private IjkVideoView videoView;
    private PlayerTinyUIController controller;
    private String playUrl;

    public static DancePlayTinyFragment newInstance(Activity activity, String position) {
        DancePlayTinyFragment fragment = new DancePlayTinyFragment();
        fragment.position = position;
        return fragment;
    }

    public void setData(DanceTinyPagerData data) {
        this.data = data;
        this.source = data.source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dance_play_tiny, container, false);
        videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                videoView.seekTo(0);
                videoView.start();
            }
        });
        PlayerTinyCommentWrapper commentWrapper = new PlayerTinyCommentWrapper(getActivity(), rootView);
        commentWrapper.setRatio(data.ratio);
        commentWrapper.setVideoInfo(data.videoinfo);
        commentWrapper.init();
        View header = commentWrapper.getHeaderView();
        controller = new PlayerTinyUIController(getActivity(), data.videoinfo, header, header);
        controller.setHost(this);
        controller.initPlayer();
        commentWrapper.setPlayerCallback(controller);
        controller.loadTeachInfos();
        if (getUserVisibleHint()) {
            play();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (videoView == null) {
            return;
        }
        if (isVisibleToUser) {
            play();
        } else {
            videoView.pause();
        }
    }

    private void play() {
        if (!TextUtils.isEmpty(playUrl)) {
            videoView.start();
            return;
        }
        if (!TextUtils.isEmpty(data.videoinfo.videourl)) {
            startUrl(data.videoinfo.videourl);
            return;
        }
        RpcClient2.getInstance().request((DisposableManager) getActivity(), RpcClient2.getBasicService2().getPlayUrlList(data.vid),
                new SimpleResultCallback<ArrayList<PlayUrl>>() {
                    @Override
                    public void onSuccess(ArrayList<PlayUrl> urls, ResultCallback.PageInfo pageInfo) throws Exception {
                        if (urls != null && !urls.isEmpty() && isAdded() && getUserVisibleHint()) {
                            startUrl(urls.get(0).url);
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) throws Exception {
                    }
                });
    }

    private void startUrl(String url) {
        playUrl = url;
        videoView.setVideoPath(url);
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && getUserVisibleHint() && !TextUtils.isEmpty(playUrl)) {
            videoView.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            videoView.release(true);
        }
        playUrl = null;
    }
}
