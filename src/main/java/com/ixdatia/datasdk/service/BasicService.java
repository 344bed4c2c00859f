/*
 * Declares a server's HTTP API as a Retrofit interface. Each method maps to one GET or POST on the
 * script api.php, where the mod and ac values in the path name the action. The remaining arguments
 * are appended as query parameters, form fields or multipart parts. Retrofit generates the
 * implementation at runtime. Observable methods send their request when subscribed; Call methods
 * send it on execute or enqueue. Most results are decoded into a BaseModel wrapper, while the
 * ResponseBody methods hand back the raw body. The interface holds no mutable state, so its
 * methods can be called in any order.
 */
package com.ixdatia.datasdk.service;

import com.ixdatia.datasdk.HashMapFilterNull;
import com.ixdatia.datasdk.model.ABStartModel;
import com.ixdatia.datasdk.model.ABTestModel;
import com.ixdatia.datasdk.model.Account;
import com.ixdatia.datasdk.model.ActiveModel;
import com.ixdatia.datasdk.model.AdManageModel;
import com.ixdatia.datasdk.model.BackgroundPic;
import com.ixdatia.datasdk.model.BalanceModel;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.BlackList;
import com.ixdatia.datasdk.model.CourseDetail;
import com.ixdatia.datasdk.model.CourseInfo;
import com.ixdatia.datasdk.model.CourseListModel;
import com.ixdatia.datasdk.model.DanceFeedback;
import com.ixdatia.datasdk.model.DanceSong;
import com.ixdatia.datasdk.model.EncodePolicy;
import com.ixdatia.datasdk.model.FeaturedModel;
import com.ixdatia.datasdk.model.Feedback;
import com.ixdatia.datasdk.model.Feedbackmessage;
import com.ixdatia.datasdk.model.Feedbackmessageinfo;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoEffectModel;
import com.ixdatia.datasdk.model.FirstTakeTinyVideoSrcModel;
import com.ixdatia.datasdk.model.Gift;
import com.ixdatia.datasdk.model.GiftModel;
import com.ixdatia.datasdk.model.GoodVideoModel;
import com.ixdatia.datasdk.model.GoodsModel;
import com.ixdatia.datasdk.model.HasNewFollowModel;
import com.ixdatia.datasdk.model.LiveOverModel;
import com.ixdatia.datasdk.model.LiveUserModel;
import com.ixdatia.datasdk.model.Members;
import com.ixdatia.datasdk.model.Message;
import com.ixdatia.datasdk.model.MessageNormal;
import com.ixdatia.datasdk.model.MineNum;
import com.ixdatia.datasdk.model.Mp3Rank;
import com.ixdatia.datasdk.model.NearbyPerson;
import com.ixdatia.datasdk.model.NearbyTeam;
import com.ixdatia.datasdk.model.PermissionModel;
import com.ixdatia.datasdk.model.PictureTab;
import com.ixdatia.datasdk.model.PlayUrl;
import com.ixdatia.datasdk.model.PolicyModel;
import com.ixdatia.datasdk.model.Profileinfo;
import com.ixdatia.datasdk.model.Question;
import com.ixdatia.datasdk.model.RecommendBanner;
import com.ixdatia.datasdk.model.RecommendFollowModel;
import com.ixdatia.datasdk.model.RecommendMember;
import com.ixdatia.datasdk.model.RecommendModel;
import com.ixdatia.datasdk.model.RegModel;
import com.ixdatia.datasdk.model.ReleaseInfo;
import com.ixdatia.datasdk.model.SearchAllResult;
import com.ixdatia.datasdk.model.SearchKey;
import com.ixdatia.datasdk.model.SearchMp3;
import com.ixdatia.datasdk.model.SearchNear;
import com.ixdatia.datasdk.model.SearchResult;
import com.ixdatia.datasdk.model.SearchUserMore;
import com.ixdatia.datasdk.model.SearchVideoModel;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.Tag;
import com.ixdatia.datasdk.model.TeamFeedModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TeamMember;
import com.ixdatia.datasdk.model.TeamRanking;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.datasdk.model.TinySong;
import com.ixdatia.datasdk.model.TinyVideoFilterModel;
import com.ixdatia.datasdk.model.TinyVideoMp3NameIdModel;
import com.ixdatia.datasdk.model.TinyVideoStickerModel;
import com.ixdatia.datasdk.model.UserBaseModel;
import com.ixdatia.datasdk.model.UserModel;
import com.ixdatia.datasdk.model.VideoAttentionModel;
import com.ixdatia.datasdk.model.VideoHeaderModel;
import com.ixdatia.datasdk.model.VideoModel;
import com.ixdatia.datasdk.model.VideoMp3TinyVideoBaseModel;
import com.ixdatia.datasdk.model.VideoUserProfile;
import com.ixdatia.datasdk.model.WXOrderModel;
import com.ixdatia.datasdk.model.WXShareModel;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every path is relative, so it resolves against the base URL of the Retrofit instance that
 * creates this interface; methods carry no host of their own.
 */
public interface BasicService {

    /**
     * Interface fields are implicitly public static final, so this is a shared constant; its text
     * equals the script prefix that begins every relative path below.
     */
    String mVersion = "api.php?";

    /**
     * 普通请求
     */
    @GET("api.php?mod=message&ac=all_follow")
    Observable<BaseModel<ArrayList<Members>>> atFans(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=user&ac=space_user")
    Observable<BaseModel<Object>> getVerify(@Query("mobile") String mobile, @Query("zone") String zone);

    @GET("api.php?mod=user&ac=updatepwd")
    Observable<BaseModel<Account>> changePwdPhone(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=user&ac=bindmobile")
    Observable<BaseModel<Object>> bindMobile(@QueryMap Map<String, Object> map);

    /**
     * Calls the same isreg action as isreg(mobile, zone) below, but takes arbitrary parameters and
     * returns an Observable with an untyped payload, not a Call decoded to RegModel.
     */
    @GET("api.php?mod=user&ac=isreg")
    Observable<BaseModel<Object>> checkRegister(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=user&ac=reg_new")
    Observable<BaseModel<Account>> registerByPhone(@QueryMap Map<String, Object> map);

    /**
     * The Java parameter is named nickname, but it goes out under the key name.
     */
    @GET("api.php?mod=user&ac=updatename")
    Observable<BaseModel<Account>> changeNickname(@Query("name") String nickname);

    @GET("api.php?mod=user&ac=user_black_list")
    Observable<BaseModel<List<BlackList>>> getBlackList();

    /**
     * Returns a Call, so nothing is sent until execute or enqueue. Its counterpart delBlackList
     * returns an Observable that sends on subscription, so the two need different calling code.
     */
    @GET("api.php?mod=user&ac=add_user_black")
    Call<BaseModel<Object>> addBlackList(@Query("reuid") String reuid);

    @GET("api.php?mod=user&ac=del_user_black")
    Observable<BaseModel<Object>> delBlackList(@Query("reuid") String reuid);

    @GET("api.php?mod=top&ac=sub_vote")
    Call<BaseModel<Object>> sub_vote(@Query("issue") String issue, @Query("result") String result);

    /**
     * The path fixes only mod=fav, so the map must supply ac as well. toCollectList and
     * unCollectList below fix ac=add and ac=cancel in their paths instead.
     */
    @GET("api.php?mod=fav")
    Observable<BaseModel<Object>> editfavVideo(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=user&ac=isreg")
    Call<BaseModel<RegModel>> isreg(@Query("mobile") String mobile, @Query("zone") String zone);

    @GET("api.php?mod=gcw_team&ac=sign_in")
    Observable<BaseModel<SignInModel>> signin(@Query("teamid") String teamid);

    /**
     * Calls the same update_space_pic action as uploadSpaceBg below; this variant sends a choice
     * in the default query parameter instead of uploading an image.
     */
    @GET("api.php?mod=user&ac=update_space_pic")
    Observable<BaseModel<Object>> getDefaultBg(@Query("default") String pic);

    @Multipart
    @POST("api.php?mod=user&ac=update_space_pic")
    Observable<BaseModel<Object>> uploadSpaceBg(@Part List<MultipartBody.Part> parts);

    @GET("api.php?mod=top&ac=tag")
    Observable<BaseModel<ArrayList<Tag>>> getTags();

    @GET("api.php?mod=top&ac=isnew_diu")
    Call<BaseModel<UserModel>> isNewDiu();

    @GET("api.php?mod=message&ac=count")
    Observable<BaseModel<Message>> getMessages();

    /**
     * isNewDiuDay and fetch_Newbie call the same isnew_diu_day action. fetch_Newbie also sends day
     * and decodes to Object rather than UserModel.
     */
    @GET("api.php?mod=top&ac=isnew_diu_day")
    Call<BaseModel<UserModel>> isNewDiuDay();

    /**
     * Unlike most map methods here, the values are typed String, so callers convert numbers to
     * text before putting them in. This is a different action from updateUserInfo, which takes
     * Object values.
     */
    @GET("api.php?mod=user&ac=mondify_userinfo")
    Observable<BaseModel<Object>> changeUserInfo(@QueryMap Map<String, String> map);

    @GET("api.php?mod=user&ac=show_question")
    Observable<BaseModel<Question>> getQuestion();

    @GET("api.php?mod=user&ac=chick_question")
    Observable<BaseModel<Object>> sendQuestion();

    @GET("api.php?mod=top&ac=isnew_diu_day")
    Call<BaseModel<Object>> fetch_Newbie(@Query("day") String day);

    @GET("api.php?mod=top&ac=music_recommend")
    Observable<BaseModel<ArrayList<DanceSong>>> getDanceSongList(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=top&ac=music_recommend_index")
    Observable<BaseModel<Object>> getDanceSong();

    @GET("api.php?mod=emptylog&ac=slide")
    Call<BaseModel<Object>> getDanceTinySlided(@Query("vid") String vid, @Query("action") String action,
                                               @Query("vpara") String vpara, @Query("source") String source, @Query("client_mdule") String client_mdule);

    @GET("api.php?mod=user&ac=update_userinfo")
    Observable<BaseModel<Object>> updateUserInfo(@QueryMap Map<String, Object> map);


    /**
     * Sends no parameters beyond the fixed mod and ac.
     */
    @GET("api.php?mod=user&ac=update_city")
    Observable<BaseModel<Object>> updateLocation();

    @GET("api.php?mod=user&ac=update_signature")
    Observable<BaseModel<Object>> changeSignnature(@Query("signature") String sign);

    /**
     * This and the other mod=emptylog calls that return Call leave the caller to choose between a
     * blocking execute and a queued enqueue.
     */
    @GET("api.php?mod=emptylog&ac=cdn_upload_speed")
    Call<BaseModel<Object>> uploadCdnSpeed(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=emptylog&ac=upload_error")
    Call<BaseModel<Object>> uploadError(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=video_upload&ac=mp3_list")
    Observable<BaseModel<ArrayList<SearchMp3>>> getDanceMp3List(@Query("key") String key);


    @GET("api.php?mod=txdfeed&ac=message_list")
    Observable<BaseModel<ArrayList<Feedbackmessage>>> getDanceFeedbackMessage(@Query("page") int page);

    /**
     * Paired with getDanceFeedbackMessage above: that one pages the list by an int, while this one
     * takes all its keys from the map.
     */
    @GET("api.php?mod=txdfeed&ac=message_info")
    Observable<BaseModel<ArrayList<Feedbackmessageinfo>>> getDanceFeedbackMessageinfo(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=txdfeed&ac=message_info_all")
    Observable<BaseModel<String>> getChatUserinfo(@Query("id") String id);

    @GET("api.php?mod=txdfeed&ac=message_send")
    Observable<BaseModel<Object>> sendDanceFeedback(@QueryMap Map<String, Object> map);

    /**
     * Sends no arguments; the payload decodes to a DanceFeedback.
     */
    @GET("api.php?mod=txdfeed&ac=message_num")
    Observable<BaseModel<DanceFeedback>> danceFeedback();

    /**
     * Both vid and type are strings; a null for either drops that key from the URL.
     */
    @GET("api.php?mod=video&ac=count_video")
    Observable<BaseModel<Object>> sendDownloadtotal(@Query("vid") String vid, @Query("type") String type);

    @GET("api.php?mod=message&ac=txdbanner")
    Call<BaseModel<RecommendBanner>> getRecommendBanner();


    /**
     * Pages the list by an int page, sent as its decimal text.
     */
    @GET("api.php?mod=message&ac=txdfeed")
    Observable<BaseModel<ArrayList<Feedback>>> getFeedback(@Query("page") int page);

    @GET("api.php?mod=message&ac=txdfeed_add")
    Observable<BaseModel<Object>> sendFeedback(@Query("content") String content);

    /**
     * Overloads sendFeedback(String) by argument count but targets another action,
     * video&ac=mp3_loss, and returns a Call rather than an Observable. Choosing the overload by
     * argument count therefore also picks the endpoint and the calling style.
     */
    @GET("api.php?mod=video&ac=mp3_loss")
    Call<BaseModel<Object>> sendFeedback(@Query("name") String name, @Query("team") String team);

    /**
     * The path has no mod or ac, so the map alone must name the action as well as supply its
     * arguments.
     */
    @GET("api.php?")
    Observable<BaseModel<String>> reportComment(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=message&ac=video_comment_del")
    Observable<BaseModel<Object>> deleteComment(@QueryMap Map<String, Object> map);

    /**
     * The Java parameter is named uid, but the wire key is suid, as in getUserInfo.
     */
    @GET("api.php?mod=user&ac=space_user")
    Observable<BaseModel<Profileinfo>> getSpaceUserByUid(@Query("suid") String uid);

    @GET("api.php?mod=emptylog&ac=user_role")
    Observable<BaseModel<Object>> sendAddlog(@QueryMap Map<String, Object> map);

    /**
     * Calls ab_start with no parameters and leaves the payload untyped; getSplashABStart below
     * calls a different action, test_abc, and decodes to ABStartModel.
     */
    @GET("api.php?mod=video&ac=ab_start")
    Observable<BaseModel<Object>> getABStart();

    /**
     * Returns the raw ResponseBody with no conversion. The caller reads the bytes and must close
     * the body to release the connection.
     */
    @GET("api.php?mod=video&ac=gcw_channel")
    Observable<ResponseBody> getHomeDanceInfo();

    /**
     * Only mod=top is fixed; the map supplies ac and any other values.
     */
    @GET("api.php?mod=top")
    Observable<BaseModel<ArrayList<Object>>> sendsemId(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=top&ac=nomusic")
    Observable<BaseModel<Object>> addNoMp3(@Query("vid") String vid);

    @GET("api.php?mod=top&ac=ushare")
    Observable<BaseModel<Object>> shareSuccessSum(@Query("vid") String vid);

    @GET("api.php?mod=emptylog&ac=share_onclick")
    Observable<BaseModel<Object>> shareClick(@QueryMap Map<String, Object> map);

    /**
     * Only mod=user is fixed, so the map decides the action.
     */
    @GET("api.php?mod=user")
    Observable<BaseModel<Object>> shareCallback(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=message&ac=active_list")
    Call<BaseModel<List<ActiveModel>>> getActives(@Query("page") int page);

    @GET("api.php?mod=top&ac=count_plush")
    Observable<BaseModel<Object>> addNotification(@QueryMap Map<String, Object> map);

    /**
     * The hits action is shared with getVideoDisplayClick below; here every parameter comes from
     * the map.
     */
    @GET("api.php?mod=top&ac=hits")
    Observable<BaseModel<Object>> watchVideo(@QueryMap Map<String, Object> map);

    /**
     * Same hits action as watchVideo, but with two named keys, source and client_module, and a
     * Call result.
     */
    @GET("api.php?mod=top&ac=hits")
    Call<BaseModel<Object>> getVideoDisplayClick(@Query("source") String source, @Query("client_module") String client_module);

    @GET("api.php?mod=top&ac=uplay")
    Observable<BaseModel<Object>> watchPersonNum(@Query("vid") String vid);

    @GET("api.php?mod=emptylog&ac=live_onclick")
    Call<BaseModel<Object>> liveOnclick(@Query("source") String source, @Query("client_module") String client_module, @Query("suid") String suid);

    @GET("api.php?mod=video&ac=mp4")
    Observable<BaseModel<ArrayList<PlayUrl>>> getPlayUrlList(@Query("vid") String vid);

    /**
     * The declared type is HashMapFilterNull, not Map, so callers must build that type. The path
     * fixes only mod=video_upload, so ac comes from the map.
     */
    @GET("api.php?mod=video_upload")
    Observable<BaseModel<ArrayList<Mp3Rank>>> getMp3Ranks(@QueryMap HashMapFilterNull<String, Object> map);

    @GET("api.php?mod=video_upload&ac=get_mp3_info")
    Observable<BaseModel<Mp3Rank>> getMp3InfoByVid(@Query("vid") String vid);

    /**
     * Retrofit applies parameters in declaration order, so type and mp3id are appended first, then
     * every map entry. A map key equal to type or mp3id is appended again rather than replacing
     * it. For example, type=A plus a map holding type=B sends type=A&mp3id=...&type=B.
     */
    @GET("api.php?mod=video_upload&ac=policy")
    Call<BaseModel<PolicyModel>> getPolicy(@Query("type") String type, @Query("mp3id") String id, @QueryMap Map<String, Object> map);

    /**
     * The uid and models values are sent as plain query keys; a null for either drops that key.
     */
    @GET("api.php?mod=encode&ac=policy")
    Call<BaseModel<EncodePolicy>> getEncodePolicy(@Query("uid") String uid, @Query("models") String models);

    @GET("api.php?mod=emptylog&ac=videoplay_recommend")
    Observable<BaseModel<String>> addRecommedlog(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=emptylog&ac=download_onclick")
    Observable<BaseModel<String>> downloadOnclick(@QueryMap Map<String, Object> map);

    /**
     * The key is cid, not vid as in most video calls.
     */
    @GET("api.php?mod=message&ac=video_praise")
    Observable<BaseModel<Object>> likeVideo(@Query("cid") String cid);

    /**
     * getMyMessage and getFansList share the path mod=message and differ only in declared result
     * type. The ac in the map picks the list the server returns, and it must match the type being
     * decoded.
     */
    @GET("api.php?mod=message")
    Observable<BaseModel<ArrayList<MessageNormal>>> getMyMessage(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=message")
    Observable<BaseModel<List<UserModel>>> getFansList(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=message&ac=is_first_lite")
    Call<BaseModel<Object>> isFirstLite(@Query("uid") String uid);

    /**
     * ac is a parameter here, so one method reaches several video actions. page, endid and endtime
     * are Strings, whereas getRecommend and getMoreFavList send int values to the same path.
     */
    @GET("api.php?mod=video")
    Observable<BaseModel<List<VideoAttentionModel>>> loadHomeDanceMore(@Query("ac") String ac, @Query("page") String page,
                                                              @Query("endid") String endid, @Query("endtime") String endtime);

    @GET("api.php?mod=fav&ac=lists")
    Observable<BaseModel<List<VideoModel>>> getCollectList(@Query("suid") String suid);

    @GET("api.php?mod=fav&ac=add")
    Observable<BaseModel<Object>> toCollectList(@Query("vid") String vid);

    @GET("api.php?mod=fav&ac=cancel")
    Observable<BaseModel<Object>> unCollectList(@Query("vid") String vid);

    /**
     * Deletion parameters come entirely from the map.
     */
    @GET("api.php?mod=video&ac=delete")
    Observable<BaseModel<Object>> deleteVideo(@QueryMap Map<String, Object> map);

    /**
     * getABTest, getAd and getPermission take no arguments and return Calls decoded to typed
     * payloads.
     */
    @GET("api.php?mod=top&ac=abtest")
    Call<BaseModel<List<ABTestModel>>> getABTest();

    @GET("api.php?mod=top&ac=get_ad")
    Call<BaseModel<List<AdManageModel>>> getAd();

    @GET("api.php?mod=top&ac=rbac")
    Call<BaseModel<PermissionModel>> getPermission();

    /**
     * Sends ac, page and endid. A null endid is dropped from the URL, while page, an int, is
     * always sent.
     */
    @GET("api.php?mod=video")
    Call<BaseModel<List<VideoAttentionModel>>> getRecommend(@Query("ac") String ac, @Query("page") int page,
                                                            @Query("endid") String endid);

    /**
     * endtime is an int, so an endtime of 0 is still sent as endtime=0.
     */
    @GET("api.php?mod=video")
    Call<BaseModel<List<VideoAttentionModel>>> getMoreFavList(@Query("ac") String ac, @Query("page") int page,
                                                              @Query("endid") String endid, @Query("endtime") int endtime);

    @GET("api.php?mod=gift&ac=info")
    Observable<BaseModel<Gift.Datas>> getGiftDatas();

    /**
     * ac is chosen by the caller; the Java id goes out as mp3id.
     */
    @GET("api.php?mod=litevideo")
    Call<BaseModel<UserBaseModel>> getMp3LitePeople(@Query("ac") String ac, @Query("mp3id") String id, @Query("pid") String pid, @Query("page") int page);

    /**
     * Shares mod=litevideo and the ac, mp3id, pid and page keys with getMp3LitePeople. It adds
     * type and decodes a list of VideoMp3TinyVideoBaseModel.
     */
    @GET("api.php?mod=litevideo")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getMp3LiteVideo(@Query("ac") String ac, @Query("mp3id") String id, @Query("pid") String pid, @Query("page") int page, @Query("type") String type);

    @GET("api.php?mod=video_upload&ac=theme_list_new")
    Call<BaseModel<List<BackgroundPic>>> getHotTabList(@Query("page") int page);

    @GET("api.php?mod=message&ac=home_active_list")
    Call<BaseModel<List<ActiveModel>>> getHomeActives(@Query("page") int page);

    @GET("api.php?mod=pay&ac=balance")
    Call<BaseModel<BalanceModel>> getBalance();

    /**
     * The Java id and nums go out as gid and num. The result reuses BalanceModel, the same type
     * getBalance returns.
     */
    @GET("api.php?mod=live&ac=gift_send")
    Call<BaseModel<BalanceModel>> sendGift(@Query("suid") String suid, @Query("gid") String id, @Query("num") String nums);

    @GET("api.php?mod=pay&ac=goods")
    Call<BaseModel<GoodsModel>> getGoods();

    /**
     * Sends taskid and decodes the reply as an ActiveModel.
     */
    @GET("api.php?mod=task&ac=draw")
    Call<BaseModel<ActiveModel>> drawMedal(@Query("taskid") String taskid);

    @POST("api.php?mod=video&ac=similar_video")
    Call<BaseModel<List<VideoModel>>> similarVideo(@Query("vid") String vid, @Query("child_category") String child_category);

    @GET("api.php?mod=active&ac=get_info")
    Call<BaseModel<ActiveModel>> getActiveInfo(@Query("pid") String pid);

    /**
     * Calls the same recommend_follow action that getRecommendFollowUser calls with GET. This one
     * uses POST with page and suid still in the query, and it decodes to RecommendFollowModel
     * instead of SearchUserMore.
     */
    @POST("api.php?mod=follow&ac=recommend_follow")
    Call<BaseModel<List<RecommendFollowModel>>> getUserProfileRecommend(@Query("page") int page, @Query("suid") String suid);

    @FormUrlEncoded
    @POST("api.php?mod=follow&ac=rand_list")
    Call<BaseModel<List<RecommendFollowModel>>> getAttentionRecommend(@Field("phones") String phones);

    @GET("api.php?mod=follow&ac=has_new")
    Call<BaseModel<HasNewFollowModel>> getHasNewFollow();

    @GET("api.php?mod=follow&ac=recommend")
    Call<BaseModel<List<RecommendFollowModel>>> getRegiterAttentionRecommend();

    @GET("api.php?mod=video&ac=recommend_daren")
    Call<BaseModel<List<RecommendModel>>> recommend_daren();

    @GET("api.php?mod=user&ac=match_rand")
    Call<BaseModel<List<RecommendMember>>> getRecommendList();

    /**
     * This is the third method on space_user; here suid is decoded into a UserModel, where
     * getSpaceUserByUid decodes to Profileinfo.
     */
    @GET("api.php?mod=user&ac=space_user")
    Call<BaseModel<UserModel>> getUserInfo(@Query("suid") String suid);

    /**
     * Sends msgs as a form field and returns the raw ResponseBody, which the caller must close.
     */
    @FormUrlEncoded
    @POST("api.php?mod=user&ac=save_info")
    Call<ResponseBody> postInfo(@Field("msgs") String msgs);

    /**
     * ac picks the action, so one method can reach the actions that follow_user and unfollow_user
     * below fix in their paths. It sends no client_module, unlike follow_user.
     */
    @GET("api.php?mod=user")
    Observable<BaseModel<Object>> followUser(@Query("ac") String ac, @Query("reuid") String reuid);

    @GET("api.php?mod=user&ac=follow_user")
    Call<BaseModel<Object>> follow_user(@Query("reuid") String reuid, @Query("client_module") String client_module);

    @GET("api.php?mod=user&ac=unfollow_user")
    Call<BaseModel<Object>> unfollow_user(@Query("reuid") String reuid);

    /**
     * Calls the same recommend_follow action as getUserProfileRecommend, but with GET and a
     * SearchUserMore list result.
     */
    @GET("api.php?mod=follow&ac=recommend_follow")
    Call<BaseModel<List<SearchUserMore>>> getRecommendFollowUser(@Query("suid") String suid, @Query("page") int page);

    /**
     * suid and endid are ints here, while most user ids elsewhere are Strings. They go out as
     * decimal text, so an id outside int range cannot be expressed through this method.
     */
    @GET("api.php?mod=video&ac=space_show_flower")
    Call<BaseModel<List<VideoUserProfile>>> getUserLikeVideos(@Query("suid") int suid, @Query("endid") int endid);

    /**
     * Same int suid and endid as above, plus an int page and a String key; only a null key is
     * dropped.
     */
    @GET("api.php?mod=video&ac=space_show_live")
    Call<BaseModel<List<VideoUserProfile>>> getUserSpaceVideos(@Query("suid") int suid, @Query("endid") int endid, @Query("page") int page, @Query("key") String key);

    /**
     * endtime is an int and is always sent, including 0.
     */
    @GET("api.php?mod=video&ac=live")
    Call<BaseModel<List<LiveUserModel>>> getLiveUserList(@Query("endtime") int endtime);

    @GET("api.php?mod=live&ac=info")
    Call<BaseModel<LiveOverModel>> getLiveOverResult(@Query("suid") String suid);

    /**
     * Sends no arguments beyond mod and ac; the reply is untyped.
     */
    @GET("api.php?mod=live&ac=stop")
    Call<BaseModel<Object>> overLive();

    @GET("api.php?mod=live&ac=gift")
    Call<BaseModel<List<GiftModel>>> getGiftList();

    /**
     * getGood sends vid and lite, while getCancelGood sends only vid; both decode to
     * GoodVideoModel.
     */
    @GET("api.php?mod=flower&ac=good")
    Call<BaseModel<GoodVideoModel>> getGood(@Query("vid") String vid, @Query("lite") String lite);

    @GET("api.php?mod=flower&ac=cancel_good")
    Call<BaseModel<GoodVideoModel>> getCancelGood(@Query("vid") String vid);

    @GET("api.php?mod=video_upload&ac=video_header")
    Call<BaseModel<List<VideoHeaderModel>>> getVideoHeaderList(@Query("page") int page);

    /**
     * Calls test_abc, a different action from the ab_start action that getABStart calls.
     */
    @GET("api.php?mod=video&ac=test_abc")
    Call<BaseModel<ABStartModel>> getSplashABStart();

    @GET("api.php?mod=user&ac=local_user")
    Call<BaseModel<List<NearbyPerson>>> getNearby(@Query("page") int page);

    @GET("api.php?mod=follow&ac=random_list")
    Call<BaseModel<List<RecommendFollowModel>>> randomList(@Query("page") int page);

    /**
     * Calls the same suggest_overall action as getSugList below, decoded as SearchResult items in
     * a Call.
     */
    @GET("api.php?mod=search&ac=suggest_overall")
    Call<BaseModel<List<SearchResult>>> search(@Query("key") String key);

    @GET("api.php?mod=search&ac=all_user")
    Call<BaseModel<List<SearchUserMore>>> getSearchMoreUser(@Query("key") String key, @Query("page") int page);

    @GET("api.php?mod=search&ac=all")
    Observable<BaseModel<SearchAllResult>> getSearchList(@Query("key") String key);

    @GET("api.php?mod=search&ac=all_video")
    Observable<BaseModel<List<SearchVideoModel>>> getSearchMore(@Query("key") String key, @Query("page") int page,
                                                       @Query("type") int type);

    /**
     * Same suggest_overall action as search above, but decoded as SearchKey items and delivered
     * through an Observable.
     */
    @GET("api.php?mod=search&ac=suggest_overall")
    Observable<BaseModel<List<SearchKey>>> getSugList(@Query("key") String key);

    @GET("api.php?mod=search&ac=radar")
    Observable<BaseModel<ArrayList<SearchNear>>> getNearSearchRecommend();

    @GET("api.php?mod=video&ac=home_ad")
    Call<BaseModel<ActiveModel>> getAdSplash();

    @GET("api.php?mod=video&ac=screen_home")
    Call<BaseModel<ActiveModel>> getScreenHome();

    /**
     * The Java mergeId goes out as vtype and id as oid.
     */
    @GET("api.php?mod=video&ac=get_merge_data")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getVideoMergeData(@Query("vtype") String mergeId, @Query("oid") String id);

    @GET("api.php?mod=litevideo&ac=add_persion_active")
    Call<BaseModel<ActiveModel>> addPersonActive(@Query("name") String name, @Query("instr") String instr, @Query("per_active_id") String per_active_id);

    @GET("api.php?mod=follow&ac=kof_list")
    Observable<BaseModel<List<RecommendFollowModel>>> getHistoryRecommend();

    /**
     * Five logging values go out as separate keys; any null among them is dropped.
     */
    @GET("api.php?mod=emptylog&ac=video_display")
    Call<BaseModel<Object>> getVideoDisplay(@Query("vid") String vid, @Query("source") String source,
                                            @Query("client_module") String client_module, @Query("suid") String suid, @Query("pid") String pid);

    /**
     * The Java tag goes out under the key category.
     */
    @GET("api.php?mod=video_upload&ac=theme_list_more")
    Call<BaseModel<List<BackgroundPic>>> getPicturesInTab(@Query("category") String tag, @Query("page") int page);

    @GET("api.php?mod=video_upload&ac=theme_list_category")
    Call<BaseModel<List<PictureTab>>> getTabs();

    @GET("api.php?mod=video&ac=local_city")
    Call<BaseModel<List<VideoAttentionModel>>> getSameCityData(@Query("page") int page);

    /**
     * The Java dance goes out under the key smallvideo.
     */
    @GET("api.php?mod=user&ac=mynums")
    Observable<BaseModel<MineNum>> getMineNums(@Query("smallvideo") String dance);

    @GET("api.php?mod=litevideo&ac=choice_theme")
    Call<BaseModel<List<VideoMp3TinyVideoBaseModel>>> getThemeLiteVideo(@Query("pid") String pid, @Query("page") int page, @Query("type") String type);

    @GET("api.php?mod=litevideo&ac=get_video_mp3_type")
    Call<BaseModel<List<TinySong>>> getTinyVideoMp3Type(@Query("stype") String stype);

    @GET("api.php?mod=litevideo&ac=mp3_suggest")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSearchSong(@Query("key") String key);

    @GET("api.php?mod=litevideo&ac=sound_list")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSong(@Query("page") int page);

    @GET("api.php?mod=litevideo&ac=is_smallmp3_by_name")
    Call<BaseModel<List<TinyVideoMp3NameIdModel>>> getTinyVideoMp3ID(@Query("name") String name);

    /**
     * The Java id goes out as mp3id, alongside vid.
     */
    @GET("api.php?mod=litevideo&ac=lite_mp3_info")
    Call<BaseModel<TinyMp3ItemModel>> lite_mp3_info(@Query("mp3id") String id, @Query("vid") String vid);

    /**
     * ac is supplied by the caller, so one method covers whichever litevideo action it names for
     * the given mp3id.
     */
    @GET("api.php?mod=litevideo")
    Call<BaseModel<Object>> getTinyVideoMp3Fav(@Query("ac") String ac, @Query("mp3id") String id);

    /**
     * Overloads getTinyVideoSong(int), but the path fixes no ac, so the caller's ac picks the
     * action instead of sound_list. The argument count therefore decides which path is used.
     */
    @GET("api.php?mod=litevideo")
    Call<BaseModel<List<TinyMp3ItemModel>>> getTinyVideoSong(@Query("ac") String ac, @Query("page") int page, @Query("type") String type, @Query("stype") String stype);

    /**
     * Sends two user ids, reuid and suid.
     */
    @GET("api.php?mod=live&ac=deny_user")
    Call<BaseModel<Object>> addLiveBlack(@Query("reuid") String reuid, @Query("suid") String suid);

    @GET("api.php?mod=video&ac=get_weixin_share")
    Observable<BaseModel<WXShareModel>> getWeixinShare(@Query("vid") String vid);

    @GET("api.php?mod=emptylog&ac=push_arrival")
    Observable<BaseModel<Object>> pushReceived(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=emptylog&ac=sug_onclick")
    Observable<BaseModel<Object>> sendSug(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=litevideo&ac=cool_effect")
    Call<BaseModel<List<TinyVideoStickerModel>>> getTinyVideoSticker();

    /**
     * The key lite_effect carries the selected effect.
     */
    @GET("api.php?mod=litevideo&ac=get_effect")
    Call<BaseModel<TinyVideoStickerModel>> getStickerInfo(@Query("lite_effect") String lite_effect);

    @GET("api.php?mod=litevideo&ac=is_first_sticker_smallvideo")
    Call<BaseModel<FirstTakeTinyVideoEffectModel>> getIsFirstTakeStickerTinyVideo();

    @GET("api.php?mod=litevideo&ac=is_first_take_smallvideo")
    Call<BaseModel<List<FirstTakeTinyVideoSrcModel>>> getIsFirstTakeTinyVideo();

    @GET("api.php?mod=litevideo&ac=video_effect_list")
    Call<BaseModel<List<TinyVideoFilterModel>>> getTinyVideoEffect(@Query("page") int page, @Query("mp3id") String mp3id);

    /**
     * Calls a different action from getTinyVideoEffect above and sends three extra keys: effect,
     * type and screen.
     */
    @GET("api.php?mod=litevideo&ac=video_tools_list")
    Call<BaseModel<List<TinyVideoFilterModel>>> getTinyVideoEffectNew(@Query("page") int page, @Query("effect") String effect,
                                                                      @Query("mp3id") String mp3id, @Query("type") String type,
                                                                      @Query("screen") String screen);

    @GET("api.php?mod=video&ac=index_choice")
    Call<BaseModel<List<FeaturedModel>>> getFeaturedList(@Query("page") int page);

    /**
     * goodsid is sent as the single query key; the reply decodes to WXOrderModel.
     */
    @GET("api.php?mod=pay&ac=wx_trade_pay")
    Call<BaseModel<WXOrderModel>> getWXOrder(@Query("goodsid") String goodsid);

    /**
     * Relays prepayid and scene as query keys and leaves the reply untyped.
     */
    @GET("api.php?mod=pay&ac=wx_sync")
    Call<BaseModel<Object>> wxSyncPayResult(@Query("prepayid") String prepayid, @Query("scene") String scene);

    @GET("api.php?mod=emptylog&ac=discrad_shot")
    Observable<BaseModel<Object>> discradVideo(@Query("discon") String discon, @Query("disid") String disid);

    @GET("api.php?mod=emptylog&ac=show_template")
    Call<BaseModel<Object>> showTemplate(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=emptylog&ac=grow_recytea")
    Call<BaseModel<Object>> growRecytea(@Query("action") String action);

    @GET("api.php?mod=emptylog&ac=grow_downflo")
    Call<BaseModel<Object>> growDownflo(@Query("action") String action);

    @GET("api.php?mod=emptylog&ac=ad_stat")
    Call<BaseModel<ActiveModel>> adStat(@Query("adid") String adid, @Query("type") String type,
                                        @Query("action") String action, @Query("position") String position);

    /**
     * Overloads adStat with vpara appended after the same four keys; both call ad_stat. A null
     * vpara is dropped, so this form then sends the same URL as the four-argument form.
     */
    @GET("api.php?mod=emptylog&ac=ad_stat")
    Call<BaseModel<ActiveModel>> adStat(@Query("adid") String adid, @Query("type") String type,
                                        @Query("action") String action, @Query("position") String position,
                                        @Query("vpara") String vpara);

    @GET("api.php?mod=course&ac=get_course_list")
    Observable<BaseModel<ArrayList<CourseListModel>>> getCourseList(@Query("page") int page);

    @GET("api.php?mod=course&ac=get_course_bought_list")
    Observable<BaseModel<ArrayList<CourseListModel>>> getCourseBoughtList(@Query("page") int page);

    /**
     * The Java cid goes out as c_id; the reply reuses WXOrderModel, like getWXOrder.
     */
    @GET("api.php?mod=course&ac=wx_pay")
    Call<BaseModel<WXOrderModel>> getWXCourseOrder(@Query("c_id") String cid);

    @GET("api.php?mod=course&ac=get_course_details")
    Observable<BaseModel<CourseDetail>> getCourseDetail(@Query("c_id") String c_id);

    /**
     * Sends p_id and uid as query keys and decodes a CourseInfo.
     */
    @GET("api.php?mod=course&ac=get_periods_url")
    Observable<BaseModel<CourseInfo>> getCoursePeriodUrl(@Query("p_id") String p_id, @Query("uid") String uid);

    @GET("api.php?mod=course&ac=period_count_pv")
    Observable<BaseModel<Object>> periodCoursePv(@Query("p_id") String p_id);

    @GET("api.php?mod=top&ac=team_recommend_index")
    Observable<BaseModel<Object>> getDaren();

    /**
     * tradeCoursePlay and tradePlay return a String payload rather than a model.
     */
    @GET("api.php?mod=course&ac=ali_pay")
    Observable<BaseModel<String>> tradeCoursePlay(@Query("c_id") String c_id);

    @GET("api.php?mod=pay&ac=alipay_trade_pay")
    Observable<BaseModel<String>> tradePlay(@Query("goodsid") String goodsid);

    /**
     * Sends type and decodes a ReleaseInfo.
     */
    @GET("api.php?mod=main&ac=update_flow2")
    Observable<BaseModel<ReleaseInfo>> getReleaseInfo(@Query("type") String type);

    /**
     * 舞队相关
     */
    @GET("api.php?mod=myteam&ac=update_location")
    Observable<BaseModel<String>> UpdateTeamLocation(@Query("teamid") String teamid);

    /**
     * Only mod=myteam is fixed; the map supplies ac and the query values, and the reply is a list
     * of TeamInfo.
     */
    @GET("api.php?mod=myteam")
    Observable<BaseModel<List<TeamInfo>>> getTeaminfo(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=myteam&ac=teamInfo")
    Observable<BaseModel<TeamInfo>> getTeaminfobyUid();

    /**
     * getMyTeam and getTeamInfo call gcw_team actions and decode a single TeamInfo; only
     * getTeamInfo names a teamid.
     */
    @GET("api.php?mod=gcw_team&ac=myteam")
    Observable<BaseModel<TeamInfo>> getMyTeam();

    @GET("api.php?mod=gcw_team&ac=info")
    Observable<BaseModel<TeamInfo>> getTeamInfo(@Query("teamid") String teamid);

    @GET("api.php?mod=gcw_team&ac=check_team")
    Observable<BaseModel<Object>> checkInTeamOrNot();

    @GET("api.php?mod=gcw_team&ac=revoke_team_join")
    Observable<BaseModel<Object>> cancelApplyTeam();

    @GET("api.php?mod=gcw_team&ac=team_join")
    Observable<BaseModel<Object>> teamJoin(@Query("teamid") String teamid);

    /**
     * Four string keys go out in declaration order; any null among them is dropped.
     */
    @GET("api.php?mod=gcw_team&ac=team_message")
    Observable<BaseModel<Object>> teamMessage(@Query("m_uid") String m_uid, @Query("teamid") String teamid,
                                     @Query("status") String status, @Query("m_id") String m_id);

    /**
     * page is an int here, while getTeamMember and teamFeed send page as a String.
     */
    @GET("api.php?mod=gcw_team&ac=team_message_list")
    Observable<BaseModel<List<TeamInfo>>> getTeamMessageList(@Query("page") int page, @Query("endid") String endid);

    @GET("api.php?mod=gcw_team&ac=team_user")
    Observable<BaseModel<List<TeamMember>>> getTeamMember(@Query("teamid") String teamid, @Query("page") String page);

    @GET("api.php?mod=gcw_team&ac=remove_member")
    Observable<BaseModel<Object>> removeMember(@Query("teamid") String teamid, @Query("reguid") String reguid);

    @GET("api.php?mod=gcw_team&ac=dissolve_team")
    Observable<BaseModel<Object>> dissolveTeam(@Query("teamid") String teamid);

    @GET("api.php?mod=gcw_team&ac=save_address")
    Observable<BaseModel<Object>> saveTeamAddress(@QueryMap Map<String, Object> map);

    @GET("api.php?mod=gcw_team&ac=save_name")
    Observable<BaseModel<Object>> saveTeamName(@QueryMap Map<String, Object> map);

    @Multipart
    @POST("api.php?mod=gcw_team&ac=add_team")
    Observable<BaseModel<TeamInfo>> addTeam(@QueryMap Map<String, Object> map, @Part List<MultipartBody.Part> parts);

    @Multipart
    @POST("api.php?mod=gcw_team&ac=add_photo")
    Observable<BaseModel<TeamInfo>> addPhoto(@Query("teamid") String teamid, @Part List<MultipartBody.Part> parts);

    /**
     * Calls save_photo, a different action from add_photo above, with the same teamid key and part
     * list.
     */
    @Multipart
    @POST("api.php?mod=gcw_team&ac=save_photo")
    Observable<BaseModel<TeamInfo>> addTeamPhoto(@Query("teamid") String teamid, @Part List<MultipartBody.Part> parts);

    @GET("api.php?mod=gcw_team&ac=delete_photo")
    Observable<BaseModel<Object>> deletePhoto(@Query("teamid") String teamid, @Query("feedid") String feedid);

    /**
     * teamid, endid and page are all Strings, so a null for any of them drops that key.
     */
    @GET("api.php?mod=gcw_team&ac=feed")
    Observable<BaseModel<List<TeamFeedModel>>> teamFeed(@Query("teamid") String teamid, @Query("endid") String endid,
                                               @Query("page") String page);

    /**
     * Sends teamid and decodes a single TeamRanking.
     */
    @GET("api.php?mod=gcw_team&ac=team_list")
    Observable<BaseModel<TeamRanking>> getTeamRanking(@Query("teamid") String teamid);

    @GET("api.php?mod=gcw_team&ac=location")
    Observable<BaseModel<List<NearbyTeam>>> getNearbyTeam(@Query("page") int page);

    /**
     * Calls the search action with the same int page as getNearbyTeam, plus a key; a null key is
     * dropped.
     */
    @GET("api.php?mod=gcw_team&ac=search")
    Observable<BaseModel<List<NearbyTeam>>> getSearchNearbyTeam(@Query("page") int page, @Query("key") String key);

}
