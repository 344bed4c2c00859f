package com.bokecc.dance.fragment;

import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.models.VideoUserProfile;
import com.bokecc.dance.models.Videoinfo;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * A space's videos tab: the videos the user ("suid" of the host screen) posted
 * (video&ac=space_show_live), a page at a time.
 */
public class ProfileVideoFragment extends ProfileFavFragment {

    public static ProfileVideoFragment newInstance() {
        return new ProfileVideoFragment();
    }

    @Override
    protected Object loadInBackground() {
        try {
            Response<BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>>> response =
                    ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                            .getUserSpaceVideos(Integer.parseInt(getUserId()), 0, page, null).execute();
            Videoinfo.VideoinfoRequestData data = new Videoinfo.VideoinfoRequestData();
            data.datas = new ArrayList<>();
            BaseModel<List<com.ixdatia.datasdk.model.VideoUserProfile>> body = response.body();
            if (body != null && body.getDatas() != null) {
                for (com.ixdatia.datasdk.model.VideoUserProfile profile : body.getDatas()) {
                    data.datas.add(VideoUserProfile.convertFromNet(profile).convertVideoInfo());
                }
                data.pagesize = body.getPagesize();
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getEmptyText() {
        return "暂时还没有视频哦";
    }
}
