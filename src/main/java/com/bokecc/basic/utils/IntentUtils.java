/*
 * Gathers the app's screen navigation into static helpers. Each helper builds an explicit Intent
 * for one screen, fills its extras and starts it, most often from an Activity and sometimes from a
 * support Fragment or a plain Context. Most helpers first call recordPageEvent, which turns the
 * target page key and the caller's class into display titles through getPageTitle and sends both
 * with an ActivityLogger. Screens whose answer the caller needs are started for a result under
 * fixed request codes, and several related screens share a code. Shared state is the login
 * debounce flag plus static instance fields of the player, tiny-video and login screens, which
 * some helpers check or finish before starting a new copy; opening the tiny-video recorder may
 * also wait on a network request for an encode policy.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.course.activity.CourseDetailActivity;
import com.bokecc.course.activity.CoursePlayActivity;
import com.bokecc.dance.activity.AddressChangeActivity;
import com.bokecc.dance.activity.AtFansActivity;
import com.bokecc.dance.activity.BindPhoneNewActivity;
import com.bokecc.dance.activity.BlackActivity;
import com.bokecc.dance.activity.CropImageActivity;
import com.bokecc.dance.activity.CropSpaceImageActivity;
import com.bokecc.dance.activity.DanceFeedbackActivity;
import com.bokecc.dance.activity.DanceSongActivity;
import com.bokecc.dance.activity.DirectoryFileActivity;
import com.bokecc.dance.activity.DraftsActivity;
import com.bokecc.dance.activity.EditNickNameActivity;
import com.bokecc.dance.activity.FansActivity;
import com.bokecc.dance.activity.FeedbackMessageDetailActivity;
import com.bokecc.dance.activity.FindPasswordActivity;
import com.bokecc.dance.activity.LoginActivity;
import com.bokecc.dance.activity.LoginPhoneActivity;
import com.bokecc.dance.activity.LoginThirdPartyActivity;
import com.bokecc.dance.activity.MainActivity;
import com.bokecc.dance.activity.MessageActivity;
import com.bokecc.dance.activity.MyCollectActivity;
import com.bokecc.dance.activity.MyDownloadActivity;
import com.bokecc.dance.activity.NearbyPersonActivity;
import com.bokecc.dance.activity.OtherLoginActivity;
import com.bokecc.dance.activity.PathDialogActivity;
import com.bokecc.dance.activity.PayActivity;
import com.bokecc.dance.activity.PersonaliseActivity;
import com.bokecc.dance.activity.ProfileActivity;
import com.bokecc.dance.activity.RecommendFollowActivity;
import com.bokecc.dance.activity.RegisterActivity;
import com.bokecc.dance.activity.RegisterRecommendActivity;
import com.bokecc.dance.activity.ReportCommentActivity;
import com.bokecc.dance.activity.ReportVideoActivity;
import com.bokecc.dance.activity.SearchActivity2;
import com.bokecc.dance.activity.SearchMoreActivity;
import com.bokecc.dance.activity.SendfileActivity;
import com.bokecc.dance.activity.SetActivity;
import com.bokecc.dance.activity.SetNewActivity;
import com.bokecc.dance.activity.ShareActivity;
import com.bokecc.dance.activity.SongVideoActivity;
import com.bokecc.dance.activity.SpecialTopListActivity;
import com.bokecc.dance.activity.StartThemeActivitiesActivity;
import com.bokecc.dance.activity.SystemWebViewActivity;
import com.bokecc.dance.activity.IxdaTiaGuanfangActivity;
import com.bokecc.dance.activity.UpdateSpaceBgActivity;
import com.bokecc.dance.activity.UserProfileActivity;
import com.bokecc.dance.activity.UserProfileMoreActivity;
import com.bokecc.dance.activity.VideoCropActivity;
import com.bokecc.dance.activity.VideosTutorialActivity;
import com.bokecc.dance.activity.WatchHistoryActivity;
import com.bokecc.dance.activity.WebViewActivity;
import com.bokecc.dance.activity.friends.ContactsActivity;
import com.bokecc.dance.activity.localPlayer.IJKLocalVideoPlayerActivity;
import com.bokecc.dance.activity.team.CreateTeamActivity;
import com.bokecc.dance.activity.team.SignInSuccessActivity;
import com.bokecc.dance.activity.team.TeamDetailActivity;
import com.bokecc.dance.activity.team.TeamImageSelectorActivity;
import com.bokecc.dance.activity.team.TeamMembersActivity;
import com.bokecc.dance.activity.team.TeamMsgListActivity;
import com.bokecc.dance.activity.team.TeamRankingActivity;
import com.bokecc.dance.activity.team.TeamRegisterActivity;
import com.bokecc.dance.activity.team.TeamSearchActivity;
import com.bokecc.dance.activity.team.TeamSetActivity;
import com.bokecc.dance.app.GlobalApplication;
import com.bokecc.dance.app.MusicMissActivity;
import com.bokecc.dance.country.CountryActivity;
import com.bokecc.dance.analytics.ActivityLogger;
import com.bokecc.dance.models.ActiveModel;
import com.bokecc.dance.models.Videoinfo;
import com.bokecc.dance.player.DancePlayActivity;
import com.bokecc.dance.player.DancePlayLiteTinyActivity;
import com.bokecc.live.LivePublishActivity;
import com.bokecc.live.activity.AccountPayActivity;
import com.bokecc.live.activity.LiveOverActivity;
import com.bokecc.sdk.mobile.util.HttpUtil;
import com.bokecc.tinyvideo.activity.ExampleTinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinySongActivity;
import com.bokecc.tinyvideo.activity.TinySongSearchActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActiveActivity;
import com.bokecc.tinyvideo.activity.TinyVideoActivity;
import com.bokecc.tinyvideo.activity.TinyVideoCollectionActivity;
import com.bokecc.tinyvideo.activity.TinyVideoEditorActivity;
import com.bokecc.tinyvideo.activity.TinyVideoFilterActivity;
import com.bokecc.tinyvideo.activity.TinyVideoSendActivity;
import com.bokecc.tinyvideo.activity.VideoEditorBaseActivity;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.CourseDetail;
import com.ixdatia.datasdk.model.CourseInfo;
import com.ixdatia.datasdk.model.EncodePolicy;
import com.ixdatia.datasdk.model.SignInModel;
import com.ixdatia.datasdk.model.TeamInfo;
import com.ixdatia.datasdk.model.TinyMp3ItemModel;
import com.ixdatia.recorder.entry.CommonUtil;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Every method is static and the only field is the login flag, so no instance state is ever
 * needed.
 */
public class IntentUtils {
  /**
   * Push entry: MainActivity receives "notification" as a boolean and "id" as a string. No flags
   * are set, so the launch follows whatever launch mode is declared for MainActivity.
   */
  public static void openMainActivityForPush(Activity context, boolean isNotie, String id) {
    recordPageEvent("MainActivity", context, "");
    Intent intent = new Intent();
    intent.setClass(context, MainActivity.class);
    intent.putExtra("notification", isNotie);
    intent.putExtra("id", id);
    context.startActivity(intent);
  }

  /**
   * Same launch as the push helper, but it carries only "isscheme", so MainActivity can tell a
   * scheme launch from a normal one by that boolean.
   */
  public static void openMainActivityForScheme(Activity context, boolean isScheme) {
    recordPageEvent("MainActivity", context, "");
    Intent intent = new Intent();
    intent.setClass(context, MainActivity.class);
    intent.putExtra("isscheme", isScheme);
    context.startActivity(intent);
  }

  /**
   * Carries the index of the tab to select under "tab". The value is passed through unchecked, so
   * its valid range is whatever MainActivity accepts.
   */
  public static void openMainActivityTab(Activity context, int tab) {
    recordPageEvent("MainActivity", context, "");
    Intent intent = new Intent();
    intent.setClass(context, MainActivity.class);
    intent.putExtra("tab", tab);
    context.startActivity(intent);
  }

  /**
   * Entry point of the share chain. It fixes lite to "1" and sets the app id and page path to
   * empty strings, then delegates through shareContentWithAppId to shareContentFull, where the
   * Intent is built; the int is stored as "share_type".
   */
  public static void shareContent(Activity context, String imagePath,
      String contentUrl, String content,
      String title, String sub_title,
      String keyword, int designate, String utm_type) {
    shareContentWithAppId(context, imagePath, contentUrl, content, title, sub_title,
        keyword, designate, utm_type, "1", "", "");
  }

  /**
   * Like shareContent, but it forwards a real app id and page path. Lite is still fixed to "1", so
   * the two helpers differ only in those two extras.
   */
  public static void shareContentWithLite(Activity context, String imagePath,
      String contentUrl, String content,
      String title, String sub_title,
      String keyword, int designate, String utm_type, String app_id, String path) {
    shareContentWithAppId(context, imagePath, contentUrl, content, title, sub_title,
        keyword, designate, utm_type, "1", app_id, path);
  }

  /**
   * Middle step of the chain: it adds a null cover and hands every other argument to
   * shareContentFull unchanged, so the "playingUrl" extra is null on this path.
   */
  public static void shareContentWithAppId(Activity context, String imagePath,
      String contentUrl, String content,
      String title, String sub_title,
      String keyword, int share_type, String utm_type, String lite, String app_id, String path) {
    shareContentFull(context, imagePath, contentUrl, content, title, sub_title,
        keyword, share_type, utm_type, lite, null, app_id, path);
  }

  /**
   * Builds the ShareActivity Intent. Keys do not follow parameter names: imagePath goes under
   * "shareurl", contentUrl under "targetUrl", title under "vid", sub_title under "title", keyword
   * under "activity_title" and cover under "playingUrl". A new caller must pass values in this
   * parameter order, not by key name.
   */
  public static void shareContentFull(Activity context, String imagePath,
      String contentUrl, String content,
      String title, String sub_title,
      String keyword, int share_type, String utm_type, String lite, String cover, String app_id,
      String path) {
    recordPageEvent("ShareActivity", context, "");
    Intent intent = new Intent(context, ShareActivity.class);
    intent.putExtra("targetUrl", contentUrl);
    intent.putExtra("shareurl", imagePath);

    intent.putExtra("sharecontent", content);
    intent.putExtra("vid", title);
    intent.putExtra("title", sub_title);
    intent.putExtra("activity_title", keyword);
    intent.putExtra("share_type", share_type);
    intent.putExtra("utm_type", utm_type);
    intent.putExtra("lite", lite);
    intent.putExtra("playingUrl", cover);
    intent.putExtra("shareAppId", app_id);
    intent.putExtra("sharePagePath", path);
    context.startActivity(intent);
  }

  public static void openOtherLogin(Activity context) {
    recordPageEvent("OtherLoginActivity", context, "");
    context.startActivity(new Intent(context, OtherLoginActivity.class));
  }

  /**
   * The page key "TangXiaoDouActivity" has no case in getPageTitle, so the logged target title is
   * that key itself.
   */
  public static void openTangXiaoDou(Activity context) {
    recordPageEvent("TangXiaoDouActivity", context, "");
    context.startActivity(new Intent(context, IxdaTiaGuanfangActivity.class));
  }

  /**
   * The page event uses the key "FeedbackActivity", which getPageTitle maps to its own title.
   * musicname and from pass through under keys of the same name.
   */
  public static void openMusicMiss(Activity context, String musicname, int from) {
    recordPageEvent("FeedbackActivity", context, "");
    Intent intent = new Intent(context, MusicMissActivity.class);
    intent.putExtra("musicname", musicname);
    intent.putExtra("from", from);
    context.startActivity(intent);
  }

  /**
   * Also logs under the "FeedbackActivity" key; type and title go straight into extras of the same
   * names.
   */
  public static void openDanceSong(Activity context, String type, String title) {
    recordPageEvent("FeedbackActivity", context, "");
    Intent intent = new Intent(context, DanceSongActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("title", title);
    context.startActivity(intent);
  }

  public static void openCreateTeam(Activity context) {
    recordPageEvent("CreateTeamActivity", context, "");
    context.startActivity(new Intent(context, CreateTeamActivity.class));
  }

  /**
   * The int type travels as "msgtype". The event is logged under "MessageTeamActivity", which has
   * its own case in getPageTitle.
   */
  public static void openMessageTeam(Activity context, int type) {
    recordPageEvent("MessageTeamActivity", context, "");
    Intent intent = new Intent(context, TeamMsgListActivity.class);
    intent.putExtra("msgtype", type);
    context.startActivity(intent);
  }

  /**
   * The page event is recorded first, so it is sent even when the file is missing. A missing path
   * then gets a toast and no launch, while an existing one also fires a statistics event before
   * the player starts.
   */
  public static void playLocalVideo(Activity context, String local_path, boolean isfromLile) {
    recordPageEvent("VideoPlayerActivity", context, "");
    if (!FileUtils2.isFileExists(local_path)) {
      ToastUtils.getInstance().show(context.getApplicationContext(), "文件已经不存在，请检查文件是否已经被删除");
    } else {
      StatisticsUtils.onEvent(context.getApplicationContext(),
          "EVENT_LIXIAN_PLAYER_NUM_FOUR_FIVE");
      Intent intent = new Intent(context, IJKLocalVideoPlayerActivity.class);
      // NEW_TASK is set even though an Activity starts the player; setFlags replaces any earlier
      // flags on this Intent.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("itemLocation", local_path);
      // A bare path has no title or vid, so both are empty. Playback begins at position 0 with
      // fromStart false, and isfromLile alone decides "isShowControll".
      intent.putExtra("itemTitle", "");
      intent.putExtra("itemVid", "");
      intent.putExtra("isShowControll", isfromLile);
      intent.putExtra("fromStart", false);
      intent.putExtra("itemPosition", 0);
      // With a null name, getPageTitle uses the caller's class: a caller whose local class name is
      // "activity.MainActivity" yields "MainActivity" and then its mapped title.
      intent.putExtra("old_activity", getPageTitle(context, null));
      context.startActivity(intent);
    }
  }

  /**
   * An empty title does nothing, not even the existence check, though the page event is already
   * recorded. path must be non-null, because endsWith runs before the emptiness test.
   */
  public static void playLocalVideoByName(Activity context, String title, String path,
      String vid) {
    recordPageEvent("VideoPlayerActivity", context, "");
    if (!TextUtils.isEmpty(title)) {
      String local_path = "";
      // Path resolution: a path ending in ".mp4" is used as is; otherwise the file is title plus
      // ".mp4" inside that directory, or inside the download dir when path is empty. Example:
      // title "abc" with path "/sd/v" gives "/sd/v/abc.mp4", and path "" gives getDownloadDir() +
      // "/abc.mp4".
      if (!path.endsWith(".mp4")) {
        if (TextUtils.isEmpty(path)) {
          local_path = FileUtils2.getDownloadDir() + "/".concat(title) + ".mp4";
        } else {
          local_path = path + "/".concat(title) + ".mp4";
        }
      } else {
        local_path = path;
      }
      // Same missing-file toast and launch extras as playLocalVideo, except that title and vid
      // carry real values and "isShowControll" is not set.
      if (!FileUtils2.isFileExists(local_path)) {
        ToastUtils.getInstance().show(context.getApplicationContext(), "文件已经不存在，请检查文件是否已经被删除");
      } else {
        StatisticsUtils.onEvent(context.getApplicationContext(),
            "EVENT_LIXIAN_PLAYER_NUM_FOUR_FIVE");
        Intent intent = new Intent(context, IJKLocalVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("itemLocation", local_path);
        intent.putExtra("itemTitle", title);
        intent.putExtra("itemVid", vid);
        intent.putExtra("fromStart", false);
        intent.putExtra("itemPosition", 0);
        intent.putExtra("old_activity", getPageTitle(context, null));
        context.startActivity(intent);
      }
    }
  }

  /**
   * Shortest entry of the online-play chain: it passes empty source, module, page and position
   * strings, and every branch ends in startDancePlay.
   */
  public static void playVideo(Activity activity, Videoinfo videoinfo) {
    playVideoWithSourceDetail(activity, videoinfo, "", "", "", "");
  }

  public static void playVideoWithSource(Activity activity, Videoinfo videoinfo, String source,
      String client_module) {
    playVideoWithSourceDetail(activity, videoinfo, source, client_module, "", "");
  }

  /**
   * Logs the page event with the video's keyword as the action, then passes the video's own title.
   * videoinfo must be non-null, since both fields are read here.
   */
  public static void playVideoWithSourceDetail(Activity activity, Videoinfo videoinfo,
      String source,
      String clientmoudle, String sourcePage, String sourcePostion) {
    recordPageEvent("PlayerActivity", activity, videoinfo.keyword);
    startDancePlay(activity, videoinfo, false, videoinfo.title, source, clientmoudle, sourcePage,
        sourcePostion);
  }

  /**
   * An existing DancePlayActivity held in its static field is finished and the field cleared
   * before the new Intent is built, so the field does not keep pointing at the old screen.
   */
  private static void startDancePlay(Activity activity, Videoinfo videoinfo, boolean isLocalPlay,
      String title, String source, String clientmoudle, String source_page,
      String source_postion) {
    if (DancePlayActivity.mDancePlayActivity != null) {
      DancePlayActivity.mDancePlayActivity.finish();
      DancePlayActivity.mDancePlayActivity = null;
    }
    Intent intent = new Intent(activity, DancePlayActivity.class);
    intent.putExtra("videoinfo", videoinfo);
    intent.putExtra("isLocalPlay", isLocalPlay);
    intent.putExtra("title", title);
    // old_activity gets the mapped title of the calling page; an empty name means the caller's
    // class decides it.
    intent.putExtra("old_activity", getPageTitle(activity, ""));
    intent.putExtra("source", source);
    intent.putExtra("clientmoudle", clientmoudle);
    intent.putExtra("source_page", source_page);
    intent.putExtra("source_position", source_postion);
    // The vid is sent separately as "id" only when pic is empty; a video with a picture gives the
    // receiver only the Videoinfo.
    if (TextUtils.isEmpty(videoinfo.pic)) {
      intent.putExtra("id", videoinfo.vid);
    }
    // Started for a result under request code 0, the same code the lite player and drafts helpers
    // use.
    activity.startActivityForResult(intent, 0);
  }

  /**
   * Accepts only an Activity or a support Fragment; any other type throws ClassCastException at
   * the Fragment cast. A fragment yields getContext(), which is null once it is detached, and
   * callers then cast that result to Activity.
   */
  private static Context toContext(Object o) {
    return o instanceof Activity ? (Activity) o : ((Fragment) o).getContext();
  }

  /**
   * The Context from toContext is cast to Activity for logging, so a Fragment caller must be
   * hosted by an Activity. Only the id, source and module reach the lite player.
   */
  public static void openDancePlayLite(Object o, String tiny_id, String source,
      String clientmoudle, boolean isunrestricted) {
    Context context = toContext(o);
    recordPageEvent("DancePlayTinyActivity", (Activity) context, "");
    Intent intent = new Intent(context, DancePlayLiteTinyActivity.class);
    intent.putExtra("id", tiny_id);
    intent.putExtra("source", source);
    intent.putExtra("clientmoudle", clientmoudle);
    // Started with startActivity, not for a result, even for a Fragment caller, unlike the two
    // lite helpers below.
    context.startActivity(intent);
  }

  /**
   * Logs with the video's keyword, then delegates with isLocalPlay false and the video's title;
   * imageH rides along as a float extra.
   */
  public static void openDancePlayLiteWithVideo(Object o, Videoinfo videoinfo, String source,
      String clientmoudle, String source_page, String source_postion, float imageH) {
    recordPageEvent("DancePlayTinyActivity", (Activity) toContext(o), videoinfo.keyword);
    startDancePlayLite(o, videoinfo, false, videoinfo.title, source, clientmoudle, source_page,
        source_postion, imageH);
  }

  /**
   * Unlike startDancePlay, it neither finishes an earlier player instance nor adds "id".
   */
  private static void startDancePlayLite(Object o, Videoinfo videoinfo, boolean isLocalPlay,
      String title, String source, String clientmoudle, String source_page,
      String source_postion, float imageH) {
    Context context = toContext(o);
    Intent intent = new Intent();
    intent.setClass(context, DancePlayLiteTinyActivity.class);
    intent.putExtra("videoinfo", videoinfo);
    intent.putExtra("isLocalPlay", isLocalPlay);
    intent.putExtra("title", title);
    intent.putExtra("old_activity", getPageTitle((Activity) context, ""));
    intent.putExtra("source", source);
    intent.putExtra("clientmoudle", clientmoudle);
    intent.putExtra("source_page", source_page);
    intent.putExtra("source_position", source_postion);
    intent.putExtra("imageH", imageH);
    // When a Fragment was passed, starting through it sends the result to that Fragment's
    // onActivityResult instead of the host's; both paths use request code 0.
    if (o instanceof Activity) {
      ((Activity) o).startActivityForResult(intent, 0);
    } else {
      ((Fragment) o).startActivityForResult(intent, 0);
    }
  }

  /**
   * Carries only the starting position and the hint flag, with no Videoinfo, and expects a result
   * under code 0.
   */
  public static void openDancePlayLiteForResult(Object o, int position, boolean showhint) {
    Context context = toContext(o);
    recordPageEvent("DancePlayTinyActivity", (Activity) context, "");
    Intent intent = new Intent();
    intent.setClass(context, DancePlayLiteTinyActivity.class);
    intent.putExtra("originPosition", position);
    intent.putExtra("showhint", showhint);
    if (o instanceof Activity) {
      ((Activity) o).startActivityForResult(intent, 0);
    } else {
      ((Fragment) o).startActivityForResult(intent, 0);
    }
  }

  public static void openFindPassword(Activity context, String zone) {
    recordPageEvent("FindPasswordActivity", context, "");
    Intent intent = new Intent(context, FindPasswordActivity.class);
    intent.putExtra("zone", zone);
    context.startActivity(intent);
  }

  /**
   * phone and zone go through as given, with no check for empty values.
   */
  public static void openSetNew(Activity context, String phone, String zone) {
    recordPageEvent("SetNewActivity", context, "");
    Intent intent = new Intent(context, SetNewActivity.class);
    intent.putExtra("phone", phone);
    intent.putExtra("zone", zone);
    context.startActivity(intent);
  }

  /**
   * No page event is recorded for the directory browser, nor for the send-file screen further
   * down.
   */
  public static void openDirectoryFile(Activity context, String path) {
    Intent intent = new Intent(context, DirectoryFileActivity.class);
    intent.putExtra("path", path);
    context.startActivity(intent);
  }

  public static void openSearch(Activity context) {
    recordPageEvent("SearchActivity", context, "");
    context.startActivity(new Intent(context, SearchActivity2.class));
  }

  /**
   * Request code 237 is used by no other helper here, so the caller can match its result on that
   * code alone.
   */
  public static void openTeamDetail(Activity context, String teamid) {
    recordPageEvent("TeamDetailActivity", context, "");
    Intent intent = new Intent(context, TeamDetailActivity.class);
    intent.putExtra("param_teamid", teamid);
    context.startActivityForResult(intent, 237);
  }

  /**
   * Shared by the three profile helpers so that all of them target UserProfileActivity the same
   * way; each caller adds its own extras.
   */
  private static Intent initUserProfileIntent(Context context) {
    Intent intentUserProfile = new Intent();
    intentUserProfile.setClass(context, UserProfileActivity.class);
    return intentUserProfile;
  }

  /**
   * An empty uid or "0" returns without launching, though the page event was already sent. Any
   * other uid must parse as a decimal int, because Integer.valueOf throws NumberFormatException
   * otherwise, for example on "12a".
   */
  public static void openUserProfile(Activity context, String uid, int fromKey) {
    recordPageEvent("UserProfileActivity", context, "");
    if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
      return;
    }
    Intent intentUserProfile = initUserProfileIntent(context);
    intentUserProfile.putExtra("uid", Integer.valueOf(uid));
    intentUserProfile.putExtra("fromkey", fromKey);
    // 1830 is the request code for both profile helpers that expect a result.
    context.startActivityForResult(intentUserProfile, 1830);
  }

  /**
   * Same guard and parse as openUserProfile, plus the splash flag under
   * "KEY_PARAM_IS_FROM_SPLASH".
   */
  public static void openUserProfileFromSplash(Activity context, String uid, int fromKey,
      boolean isFromSplash) {
    recordPageEvent("UserProfileActivity", context, "");
    if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
      return;
    }
    Intent intentUserProfile = initUserProfileIntent(context);
    intentUserProfile.putExtra("uid", Integer.valueOf(uid));
    intentUserProfile.putExtra("fromkey", fromKey);
    intentUserProfile.putExtra("KEY_PARAM_IS_FROM_SPLASH", isFromSplash);
    context.startActivityForResult(intentUserProfile, 1830);
  }

  /**
   * Unlike the other two helpers, a null or empty uid becomes "0" and the profile still opens with
   * uid 0. It is started without waiting for a result.
   */
  public static void openUserProfileUpdate(Activity context, String uid, boolean isupdate,
      String mp3id, int fromKey) {
    recordPageEvent("UserProfileActivity", context, "");
    String vestUid = uid;
    if (vestUid == null || TextUtils.isEmpty(vestUid)) {
      vestUid = "0";
    }
    Intent intentUserProfile = initUserProfileIntent(context);
    intentUserProfile.putExtra("uid", Integer.valueOf(vestUid));
    intentUserProfile.putExtra("isupdate", isupdate);
    intentUserProfile.putExtra("mp3id", mp3id);
    intentUserProfile.putExtra("fromkey", fromKey);
    context.startActivity(intentUserProfile);
  }

  /**
   * Keys again differ from parameter names: keyType goes under "pid", tagKey under "flag", alltag
   * under "tagkey" and isShowId under "isPid".
   */
  public static void openSongVideo(Activity context, String type, String name, String keyType,
      String tagKey, String alltag, boolean isShowId, String module, int fromKey) {
    recordPageEvent("SongVideoActivity", context, "");
    Intent intent = new Intent(context, SongVideoActivity.class);
    intent.putExtra("type", type);
    intent.putExtra("name", name);
    intent.putExtra("pid", keyType);
    intent.putExtra("flag", tagKey);
    intent.putExtra("tagkey", alltag);
    intent.putExtra("isPid", isShowId);
    intent.putExtra("module", module);
    intent.putExtra("fromkey", fromKey);
    context.startActivity(intent);
  }

  /**
   * Each web link is added only when non-empty, so SetActivity sees a missing extra rather than an
   * empty string.
   */
  public static void openSet(Activity context, String jsonKOL, String inviteUrl) {
    recordPageEvent("SetActivity", context, "");
    Intent intent = new Intent(context, SetActivity.class);
    if (!TextUtils.isEmpty(jsonKOL)) {
      intent.putExtra("intent_kolh5", jsonKOL);
    }
    if (!TextUtils.isEmpty(inviteUrl)) {
      intent.putExtra("intent_invite_codeh5", inviteUrl);
    }
    context.startActivity(intent);
  }

  public static void openRecommendFollow(Activity context) {
    recordPageEvent("RecommendFollowActivity", context, "");
    context.startActivity(new Intent(context, RecommendFollowActivity.class));
  }

  /**
   * Drafts open for a result under code 0, the code shared with the play helpers.
   */
  public static void openDrafts(Activity context) {
    recordPageEvent("DraftsActivity", context, "");
    context.startActivityForResult(new Intent(context, DraftsActivity.class), 0);
  }

  public static void openDanceFeedback(Activity context) {
    recordPageEvent("DanceFeedbackActivity", context, "");
    context.startActivity(new Intent(context, DanceFeedbackActivity.class));
  }

  /**
   * Parameters are stored under other keys: type as "uid", indxe as "position" and cid as "page".
   * The result comes back under 220.
   */
  public static void openFeedbackMessageDetail(Activity context, String title, String type,
      String indxe, String cid) {
    recordPageEvent("FeedbackMessageDetailActivity", context, "");
    Intent intent = new Intent(context, FeedbackMessageDetailActivity.class);
    intent.putExtra("title", title);
    intent.putExtra("uid", type);
    intent.putExtra("position", indxe);
    intent.putExtra("page", cid);
    context.startActivityForResult(intent, 220);
  }

  // Blocks repeated login screens for one second after one is shown
  private static boolean isLoginShowing;

  /**
   * The flag is set before the delayed reset runs, so any call within about one second after a
   * shown login is ignored, whatever context it comes from. No page event is sent here.
   */
  public static void showLogin(Context context) {
    if (!isLoginShowing) {
      // The reset is posted with the context's main looper, so it runs on the main thread one
      // second later even when showLogin is called off that thread.
      new Handler(context.getMainLooper()).postDelayed(new Runnable() {
        @Override
        public void run() {
          isLoginShowing = false;
        }
      }, 1000);
      isLoginShowing = true;
      Log.d("showLoginActivity", "showLoginActivity");
      Intent intent = new Intent(context, LoginActivity.class);
      // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start
      // the screen. The flag is set only for that branch.
      // An Activity gets the result under 233, the code shared by every login and register screen
      // in this class.
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, 233);
      } else {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
    }
  }

  /**
   * Guarded by LoginActivity's static instance instead of the timer: while that field is non-null,
   * nothing starts and no page event is sent.
   */
  public static void showLoginForResult(Activity context) {
    if (LoginActivity.mLogActivity == null) {
      Log.d("showLoginActivity", "showLoginActivityForResult");
      recordPageEvent("LoginActivity", context, "");
      context.startActivityForResult(new Intent(context, LoginActivity.class), 233);
    }
  }

  /**
   * code is stored as "source", and the result comes back under 233 like the login screens.
   */
  public static void openRegister(Activity context, String phone, String code) {
    recordPageEvent("RegisterActivity", context, "");
    Intent intent = new Intent(context, RegisterActivity.class);
    intent.putExtra("phone", phone);
    intent.putExtra("source", code);
    context.startActivityForResult(intent, 233);
  }

  public static void openRegisterRecommend(Activity context) {
    recordPageEvent("RegisterRecommendActivity", context, "");
    context.startActivityForResult(new Intent(context, RegisterRecommendActivity.class), 233);
  }

  /**
   * period is sent as "myflowerNum". Request 226 reaches the Fragment itself when a Fragment is
   * passed.
   */
  public static void openProfile(Object o, int period) {
    Context context = toContext(o);
    recordPageEvent("ProfileActivity", (Activity) context, "");
    Intent intent = new Intent(context, ProfileActivity.class);
    intent.putExtra("myflowerNum", period);
    if (o instanceof Activity) {
      ((Activity) o).startActivityForResult(intent, 226);
    } else {
      ((Fragment) o).startActivityForResult(intent, 226);
    }
  }

  public static void openPersonalise(Activity context) {
    recordPageEvent("PersonaliseActivity", context, "");
    context.startActivity(new Intent(context, PersonaliseActivity.class));
  }

  public static void openWatchHistory(Activity context) {
    recordPageEvent("WatchHistoryActivity", context, "");
    context.startActivity(new Intent(context, WatchHistoryActivity.class));
  }

  public static void openSendFile(Context context, String sendpath) {
    Intent intent = new Intent(context, SendfileActivity.class);
    intent.putExtra("path", sendpath);
    context.startActivity(intent);
  }

  /**
   * A request code of 0 means a plain startActivity; any other value starts the screen for a
   * result with that code. The boolean goes under "type".
   */
  public static void openBindPhone(Activity context, boolean show, int request) {
    recordPageEvent("BindPhoneNewActivity", context, "");
    Intent intent = new Intent(context, BindPhoneNewActivity.class);
    intent.putExtra("type", show);
    if (request != 0) {
      context.startActivityForResult(intent, request);
    } else {
      context.startActivity(intent);
    }
  }

  /**
   * Result code 203 is used by no other helper here.
   */
  public static void openPathDialog(Activity context) {
    recordPageEvent("PathDialogActivity", context, "");
    context.startActivityForResult(new Intent(context, PathDialogActivity.class), 203);
  }

  public static void openLivePublish(Activity context, String livePublish) {
    recordPageEvent("LivePublishActivity", context, "");
    Intent intent = new Intent(context, LivePublishActivity.class);
    intent.putExtra("EXTRA_PULLID", livePublish);
    context.startActivity(intent);
  }

  /**
   * Same as openLivePublish, plus source and module strings under their own keys.
   */
  public static void openLivePublishWithSource(Activity context, String livePublish, String source,
      String client_module) {
    recordPageEvent("LivePublishActivity", context, "");
    Intent intent = new Intent(context, LivePublishActivity.class);
    intent.putExtra("EXTRA_PULLID", livePublish);
    intent.putExtra("source", source);
    intent.putExtra("client_module", client_module);
    context.startActivity(intent);
  }

  /**
   * The follow status travels as an int and the notice flag as a boolean. uid uses the plain key
   * "uid", while the other values use EXTRA_LIVE_ keys.
   */
  public static void openLiveOver(Activity context, String uv, int status, String uid, String name,
      String touxiang, boolean isnotice) {
    recordPageEvent("LiveOverActivity", context, "");
    Intent intent = new Intent(context, LiveOverActivity.class);
    intent.putExtra("EXTRA_LIVE_UV", uv);
    intent.putExtra("EXTRA_LIVE_FOLLOW", status);
    intent.putExtra("uid", uid);
    intent.putExtra("EXTRA_LIVE_NAME", name);
    intent.putExtra("EXTRA_LIVE_AVATAR", touxiang);
    intent.putExtra("EXTRA_LIVE_NOTIFY", isnotice);
    context.startActivity(intent);
  }

  /**
   * The request code tells which edit this is: 214 when team info is given and 212 when it is
   * null. The flag's key comes from the activity's companion object.
   */
  public static void openEditNickName(Activity context, TeamInfo info, boolean isCrowdManager) {
    recordPageEvent("NicknameActivity", context, "");
    Intent intent = new Intent(context, EditNickNameActivity.class);
    intent.putExtra("teaminfo", info);
    intent.putExtra(EditNickNameActivity.Companion.getSignatureKey(), isCrowdManager);
    if (info != null) {
      context.startActivityForResult(intent, 214);
    } else {
      context.startActivityForResult(intent, 212);
    }
  }

  public static void openMessage(Activity context) {
    recordPageEvent("MessageActivity", context, "");
    context.startActivity(new Intent(context, MessageActivity.class));
  }

  /**
   * Team info is passed as given, and the result comes back under 216.
   */
  public static void openAddressChange(Activity context, TeamInfo info) {
    recordPageEvent("AddressChangeActivity", context, "");
    Intent intent = new Intent(context, AddressChangeActivity.class);
    intent.putExtra("teaminfo", info);
    context.startActivityForResult(intent, 216);
  }

  public static void installApk(String apkPath) {
    AppUtils.logDebugDefault("Begin to install " + apkPath);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    File file = new File(apkPath);
    if (Build.VERSION.SDK_INT >= 24) {
      // setFlags, not addFlags, is used, so the read grant and the new-task flag are the only
      // flags on the Intent.
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
      // The authority string must match a provider declared by the app, or getUriForFile throws
      // IllegalArgumentException. The file must also lie inside one of that provider's configured
      // paths.
      Uri uri = FileProvider.getUriForFile(GlobalApplication.getAppContext(), "com.bokecc.tinyvideo.fileprovider", file);
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
    } else {
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // With no try/catch, a device with no app handling the package URI surfaces
    // ActivityNotFoundException to the caller.
    GlobalApplication.getAppContext().startActivity(intent);
  }

  /**
   * The web helpers that follow share the same EXTRA_WEBVIEW_ keys and differ only in their added
   * flags.
   */
  public static void openWebView(Activity context, String title, String url, String pic) {
    recordPageEvent("WebViewActivity", context, "");
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("EXTRA_WEBVIEW_URL", url);
    intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
    intent.putExtra("EXTRA_WEBVIEW_PIC", pic);
    context.startActivity(intent);
  }

  public static void openWebViewWithSplash(Activity context, String title, String url, String pic,
      boolean isFromSplash) {
    recordPageEvent("WebViewActivity", context, "");
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("EXTRA_WEBVIEW_URL", url);
    intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
    intent.putExtra("EXTRA_WEBVIEW_PIC", pic);
    intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", isFromSplash);
    context.startActivity(intent);
  }

  /**
   * shareUrl is passed under "EXTRA_WEBVIEW_ISSHARE".
   */
  public static void openWebViewShare(Activity context, String title, String url, String imageUrl,
      String shareUrl) {
    recordPageEvent("WebViewActivity", context, "");
    Intent intent = new Intent(context, WebViewActivity.class);
    intent.putExtra("EXTRA_WEBVIEW_URL", url);
    intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
    intent.putExtra("EXTRA_WEBVIEW_PIC", imageUrl);
    intent.putExtra("EXTRA_WEBVIEW_ISSHARE", shareUrl);
    context.startActivity(intent);
  }

  /**
   * Always marks the launch as coming from splash and asks for a close button, whatever the
   * caller.
   */
  public static void openSystemWebView(Activity context, String title, String url, String pic) {
    recordPageEvent("SystemWebViewActivity", context, "");
    Intent intent = new Intent(context, SystemWebViewActivity.class);
    intent.putExtra("EXTRA_WEBVIEW_URL", url);
    intent.putExtra("EXTRA_WEBVIEW_TITLE", title);
    intent.putExtra("EXTRA_WEBVIEW_PIC", pic);
    intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", true);
    intent.putExtra("EXTRA_WEBVIEW_CLOSE_BTN", true);
    context.startActivity(intent);
  }

  /**
   * Both values go through as given, with the uid under "suid".
   */
  public static void openFans(Activity context, boolean fan, String uid) {
    recordPageEvent("FansActivity", context, "");
    Intent intent = new Intent(context, FansActivity.class);
    intent.putExtra("fan", fan);
    intent.putExtra("suid", uid);
    context.startActivity(intent);
  }

  /**
   * The picker's result comes back under 230, delivered to the Fragment itself when one is passed.
   */
  public static void openAtFans(Object o, String uid) {
    Context context = toContext(o);
    recordPageEvent("AtFansActivity", (Activity) context, "");
    Intent intent = new Intent(context, AtFansActivity.class);
    intent.putExtra("suid", uid);
    if (o instanceof Activity) {
      ((Activity) o).startActivityForResult(intent, 230);
    } else {
      ((Fragment) o).startActivityForResult(intent, 230);
    }
  }

  /**
   * id is skipped when empty or "0", and name when empty. The result code is 234 in active mode
   * and 230 otherwise, so callers can tell the two picker modes apart by code.
   */
  public static void openAtFansWithActive(Activity context, String uid, String id, String name,
      boolean isActive) {
    recordPageEvent("AtFansActivity", context, "");
    Intent intent = new Intent(context, AtFansActivity.class);
    intent.putExtra("suid", uid);
    intent.putExtra("active", isActive);
    if (!TextUtils.isEmpty(id) && !TextUtils.equals("0", id)) {
      intent.putExtra("id", id);
    }
    if (!TextUtils.isEmpty(name)) {
      intent.putExtra("name", name);
    }
    if (isActive) {
      context.startActivityForResult(intent, 234);
    } else {
      context.startActivityForResult(intent, 230);
    }
  }

  /**
   * The File is put as a Serializable extra. The result comes back under 207, a code shared with
   * both crop screens.
   */
  public static void openUpdateSpaceBg(Activity context, File file) {
    recordPageEvent("UpdateSpaceBgActivity", context, "");
    Intent intent = new Intent(context, UpdateSpaceBgActivity.class);
    intent.putExtra("tempfile", file);
    context.startActivityForResult(intent, 207);
  }

  public static void openMarketRating(Context context) {
    try {
      String str = "market://details?id=" + com.bokecc.dance.app.DeviceInfo.extraValue;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(str));
      context.startActivity(intent);
    } catch (Exception e) {
      ToastUtils.getInstance().show(context, "您还没有安装任何手机助手,无法完成评价");
    }
  }

  /**
   * The camera writes its image to the given file. From API 24 that file is shared as a
   * FileProvider content URI with read and write grants, since file URIs sent to other apps throw;
   * the result comes back under 200.
   */
  public static void openCamera(Activity context, File file) {
    try {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT >= 24) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.bokecc.tinyvideo.fileprovider", file));
      } else {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
      }
      context.startActivityForResult(intent, 200);
    } catch (Exception e) {
      // Any exception, including a missing camera app or a file outside the provider's paths, ends
      // in this toast.
      ToastUtils.getInstance().show(context, "无法打开相机！");
    }
  }

  /**
   * Picks from the external images volume; the result comes back under 201.
   */
  public static void openGallery(Activity context) {
    // startActivityForResult throws ActivityNotFoundException when nothing handles ACTION_PICK;
    // the catch turns that into a toast.
    try {
      Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
      Intent intent = new Intent(Intent.ACTION_PICK, uri);
      context.startActivityForResult(intent, 201);
    } catch (Exception e) {
      ToastUtils.getInstance().show(context, "没有安装图库！");
    }
  }

  /**
   * An empty path does nothing. The cropper always gets upload size 640, a kept aspect ratio and
   * no face detection, and the result comes back under 207.
   */
  public static void openCropImage(Activity context, String filepath, Integer maxSize) {
    if (!TextUtils.isEmpty(filepath)) {
      Intent intent = new Intent(context, CropImageActivity.class);
      intent.putExtra("EXTRA_PHOTO_FILE", filepath);
      intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
      intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
      intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
      context.startActivityForResult(intent, 207);
    }
  }

  /**
   * Same extras and request code as openCropImage, routed to the space-image cropper.
   */
  public static void openCropSpaceImage(Activity context, String filepath, Integer maxSize) {
    if (!TextUtils.isEmpty(filepath)) {
      Intent intent = new Intent(context, CropSpaceImageActivity.class);
      intent.putExtra("EXTRA_PHOTO_FILE", filepath);
      intent.putExtra("EXTRA_CROPIMAGE_UPLOADSIZE", 640);
      intent.putExtra("EXTRA_CROPIMAGE_MAINTAINASPECTRATIO", true);
      intent.putExtra("EXTRA_CROPIMAGE_DETECTFACES", false);
      context.startActivityForResult(intent, 207);
    }
  }

  /**
   * No page event is sent. Phone login and third-party login both return under 233, the code
   * shared by the login family.
   */
  public static void openLoginPhone(Activity context, String phone) {
    Intent intent = new Intent(context, LoginPhoneActivity.class);
    intent.putExtra("EXTRA_PHONE_NUM", phone);
    context.startActivityForResult(intent, 233);
  }

  public static void openLoginThirdParty(Activity context, String type) {
    Intent intent = new Intent(context, LoginThirdPartyActivity.class);
    intent.putExtra("EXTRA_LOGIN_TYPE", type);
    context.startActivityForResult(intent, 233);
  }

  /**
   * module, category and childId go under the tutorial keys for type, index and child id.
   */
  public static void openVideosTutorial(Activity context, String module, int category,
      int childId) {
    recordPageEvent("VideosTutorialActivity", context, "");
    Intent intent = new Intent(context, VideosTutorialActivity.class);
    intent.putExtra("EXTRA_TUTORIAL_TYPE", module);
    intent.putExtra("EXTRA_TUTORIAL_TYPE_INDEX", category);
    intent.putExtra("EXTRA_TUTORIAL_TYPE_CHILD_ID", childId);
    context.startActivity(intent);
  }

  public static void openReportComment(Activity context, String cid, String vid) {
    recordPageEvent("ReportCommentActivity", context, "");
    Intent intent = new Intent(context, ReportCommentActivity.class);
    intent.putExtra("EXTRA_CID", cid);
    intent.putExtra("EXTRA_VID", vid);
    context.startActivity(intent);
  }

  public static void openReportVideo(Activity context, String vid) {
    recordPageEvent("ReportVideoActivity", context, "");
    Intent intent = new Intent(context, ReportVideoActivity.class);
    intent.putExtra("EXTRA_VID", vid);
    context.startActivity(intent);
  }

  /**
   * Keys shift again: cover goes under "title", title under "desc" and id under "pid".
   */
  public static void openSpecialTopList(Activity context, String id, String pvType, String cover,
      String title) {
    recordPageEvent("SpecialTopListActivity", context, "");
    Intent intent = new Intent(context, SpecialTopListActivity.class);
    intent.putExtra("pid", id);
    intent.putExtra("action", pvType);
    intent.putExtra("title", cover);
    intent.putExtra("desc", title);
    context.startActivity(intent);
  }

  /**
   * The caller picks the request code. images may be null, and putStringArrayListExtra then stores
   * null under "selected".
   */
  public static void openTeamImageSelector(Activity context, int requestCode, String teamid,
      boolean isTemplate, int maxSelectCount, ArrayList<String> images) {
    Intent intent = new Intent(context, TeamImageSelectorActivity.class);
    intent.putExtra("team_id", teamid);
    intent.putExtra("max_select_count", maxSelectCount);
    intent.putExtra("is_single", isTemplate);
    intent.putStringArrayListExtra("selected", images);
    context.startActivityForResult(intent, requestCode);
  }

  public static void openTeamSearch(Activity context, String keyword) {
    recordPageEvent("TeamSearchActivity", context, "");
    Intent intent = new Intent(context, TeamSearchActivity.class);
    intent.putExtra("key", keyword);
    context.startActivity(intent);
  }

  /**
   * This helper and openTeamRanking both log under "TeamMemberManagerActivity".
   */
  public static void openTeamMembers(Activity context, String teamid, boolean isAdmin) {
    recordPageEvent("TeamMemberManagerActivity", context, "");
    Intent intent = new Intent(context, TeamMembersActivity.class);
    intent.putExtra("isadmin", isAdmin);
    intent.putExtra("teamid", teamid);
    context.startActivity(intent);
  }

  public static void openTeamRanking(Activity context, String teamid) {
    recordPageEvent("TeamMemberManagerActivity", context, "");
    Intent intent = new Intent(context, TeamRankingActivity.class);
    intent.putExtra("teamid", teamid);
    context.startActivity(intent);
  }

  /**
   * 222 is shared with openSignInSuccess, so a caller handling both must tell the results apart by
   * other means.
   */
  public static void openTeamSet(Activity context, TeamInfo info) {
    recordPageEvent("TeamSetActivity", context, "");
    Intent intent = new Intent(context, TeamSetActivity.class);
    intent.putExtra("teaminfo", info);
    context.startActivityForResult(intent, 222);
  }

  public static void openSignInSuccess(Activity context, SignInModel signInModel) {
    recordPageEvent("SignInSuccessActivity", context, "");
    Intent intent = new Intent(context, SignInSuccessActivity.class);
    intent.putExtra(SignInSuccessActivity.Companion.getSignInKey(), signInModel);
    context.startActivityForResult(intent, 222);
  }

  public static void openTeamRegister(Activity context) {
    recordPageEvent("TeamRegisterActivity", context, "");
    context.startActivity(new Intent(context, TeamRegisterActivity.class));
  }

  public static void openContacts(Activity context) {
    recordPageEvent("ContactsActivity", context, "");
    context.startActivity(new Intent(context, ContactsActivity.class));
  }

  public static void openNearbyPerson(Activity context) {
    recordPageEvent("NearbyPersonActivity", context, "");
    context.startActivity(new Intent(context, NearbyPersonActivity.class));
  }

  public static void openMyCollect(Activity context) {
    recordPageEvent("MyCollectActivity", context, "");
    context.startActivity(new Intent(context, MyCollectActivity.class));
  }

  public static void openMyDownload(Activity context) {
    recordPageEvent("MyDownloadActivity", context, "");
    context.startActivity(new Intent(context, MyDownloadActivity.class));
  }

  /**
   * payNum is both the extra and the request code; a negative value starts the screen without any
   * result being delivered, as startActivityForResult defines.
   */
  public static void openAccountPay(Activity context, int payNum) {
    recordPageEvent("AccountPayActivity", context, "");
    Intent intent = new Intent(context, AccountPayActivity.class);
    intent.putExtra("resultValue", payNum);
    context.startActivityForResult(intent, payNum);
  }

  public static void openPay(Activity context, String resultValue) {
    recordPageEvent("PayActivity", context, "");
    Intent intent = new Intent(context, PayActivity.class);
    intent.putExtra("GOOD_ID", resultValue);
    context.startActivity(intent);
  }

  public static void openBlack(Activity context) {
    recordPageEvent("BlackActivity", context, "");
    context.startActivity(new Intent(context, BlackActivity.class));
  }

  /**
   * Keys differ from parameter names: editVideoId goes under "mp3id", editVideoPath under
   * "mp3name", mp3ItemModel under "effectId" and keyword under "defaulteffect".
   */
  public static void openTinyVideoFilter(Activity context, String videopath, String editVideoId,
      String editVideoPath, String mp3ItemModel, String keyword) {
    Intent intent = new Intent(context, TinyVideoFilterActivity.class);
    intent.putExtra("videopath", videopath);
    intent.putExtra("mp3id", editVideoId);
    intent.putExtra("mp3name", editVideoPath);
    intent.putExtra("effectId", mp3ItemModel);
    intent.putExtra("defaulteffect", keyword);
    context.startActivity(intent);
  }

  /**
   * The course detail result comes back under 238.
   */
  public static void openCourseDetail(Activity context, String id) {
    recordPageEvent("CourseDetailActivity", context, "");
    Intent intent = new Intent(context, CourseDetailActivity.class);
    intent.putExtra("id", id);
    context.startActivityForResult(intent, 238);
  }

  public static void openCoursePlay(Activity context, CourseDetail detail, CourseInfo courseInfo) {
    recordPageEvent("CoursePlayActivity", context, "");
    Intent intent = new Intent(context, CoursePlayActivity.class);
    intent.putExtra("detail", detail);
    intent.putExtra("courseInfo", courseInfo);
    context.startActivity(intent);
  }

  /**
   * Finishes the recorder held in the static field before starting a new one. Unlike
   * openTinyVideoWithActive, the field is not cleared and no result is requested.
   */
  public static void openTinyVideo(Activity activity, String action) {
    recordPageEvent("TinyVideoActivity", activity, "");
    if (TinyVideoActivity.mTinyVideoActivity != null) {
      TinyVideoActivity.mTinyVideoActivity.finish();
    }
    Intent intent = new Intent(activity, TinyVideoActivity.class);
    intent.putExtra("from", action);
    activity.startActivity(intent);
  }

  /**
   * Does not finish an earlier instance. The launch goes through startTinyVideoWithEncodePolicy,
   * so it may wait for a network reply.
   */
  public static void openTinyVideoWithTab(Activity activity, String action, int tab, boolean isShowInit) {
    recordPageEvent("TinyVideoActivity", activity, "");
    Intent intent = new Intent(activity, TinyVideoActivity.class);
    intent.putExtra("from", action);
    intent.putExtra("tab", tab);
    intent.putExtra("is_user_cache", isShowInit);
    startTinyVideoWithEncodePolicy(activity, intent);
  }

  /**
   * Each optional value is added only when present: null data and empty strings leave their keys
   * out, while the splash flag is always sent.
   */
  public static void openTinyVideoWithMp3(Activity activity, TinyMp3ItemModel data, String action,
      String mp3ItemModel, String keyword, boolean fromSplash, String fromPageTinyVideo) {
    recordPageEvent("TinyVideoActivity", activity, "");
    Intent intent = new Intent(activity, TinyVideoActivity.class);
    if (data != null) {
      intent.putExtra("tinymp3", data);
    }
    if (!TextUtils.isEmpty(action)) {
      intent.putExtra("from", action);
    }
    if (!TextUtils.isEmpty(mp3ItemModel)) {
      intent.putExtra("start_mp3id", mp3ItemModel);
    }
    if (!TextUtils.isEmpty(keyword)) {
      intent.putExtra("start_stickerid", keyword);
    }
    if (!TextUtils.isEmpty(fromPageTinyVideo)) {
      intent.putExtra("tab_from", fromPageTinyVideo);
    }
    intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", fromSplash);
    startTinyVideoWithEncodePolicy(activity, intent);
  }

  /**
   * The Intent is started exactly once on every path: directly when getDeviceConfig is false,
   * otherwise after the encode-policy request ends in a failure, a response or an error message.
   * Only a response with data adds "encode_policy".
   */
  private static void startTinyVideoWithEncodePolicy(Activity activity, Intent intent) {
    if (CommonUtil.getDeviceConfig(activity)) {
      LogUtils.logDebug("showTinyVideoActivity",
          "getDeviceConfig true brand " + android.os.Build.MODEL);
      // The device model is URL-encoded because it is sent as a request parameter and may contain
      // spaces.
      ApiClient.getInstance(RpcHelper.getBaseUrl())
          .getBasicService()
          .getEncodePolicy(AccountUtil.getUserId(), HttpUtil.urlEncode(android.os.Build.MODEL))
          .enqueue(new DnsFallbackCallBack<EncodePolicy>() {
            @Override
            public void onCFailure(Call<BaseModel<EncodePolicy>> call, Throwable t) {
              // On a network failure the screen still opens, just without a policy.
              activity.startActivity(intent);
            }

            @Override
            public void onCResponse(Call<BaseModel<EncodePolicy>> call,
                BaseModel<EncodePolicy> root) {
              // A null body or null data starts the screen without the extra; the provider value
              // is passed as is, even if null.
              if (root != null && root.getDatas() != null) {
                EncodePolicy policy = root.getDatas();
                LogUtils.logDebug("showTinyVideoActivity",
                    "policy.getProvider " + policy.getProvider());
                intent.putExtra("encode_policy", policy.getProvider());
              }
              activity.startActivity(intent);
            }

            @Override
            public void onErrorMessage(String code) {
              // The base class's onErrorMessage still runs before the launch.
              super.onErrorMessage(code);
              activity.startActivity(intent);
            }
          });
    } else {
      activity.startActivity(intent);
    }
  }

  public static void openVideoCrop(Activity context, String path) {
    recordPageEvent("VideoCropActivity", context, "");
    Intent intent = new Intent(context, VideoCropActivity.class);
    intent.putExtra("path", path);
    context.startActivity(intent);
  }

  /**
   * Finishes any existing recorder, then picks the audio source: no mp3 model or an empty mp3 url
   * sets "recordmic" true; otherwise it is false and the model's id goes as "mp3id". The result
   * comes back under 100.
   */
  public static void openTinyVideoWithActive(Activity context, TinyMp3ItemModel tinymp3,
      String from, boolean frommp3,
      ActiveModel.Active active) {
    recordPageEvent("TinyVideoActivity", context, "");
    if (TinyVideoActivity.mTinyVideoActivity != null) {
      TinyVideoActivity.mTinyVideoActivity.finish();
    }
    Intent intent = new Intent(context, TinyVideoActivity.class);
    intent.putExtra("tinymp3", tinymp3);
    intent.putExtra("active", active);
    if (tinymp3 == null || TextUtils.isEmpty(tinymp3.getMp3url())) {
      intent.putExtra("recordmic", true);
    } else {
      intent.putExtra("recordmic", false);
      intent.putExtra("mp3id", tinymp3.getId());
    }
    intent.putExtra("from", from);
    intent.putExtra("frommp3", frommp3);
    context.startActivityForResult(intent, 100);
  }

  /**
   * Same as openTinyVideoWithActive, without the activity model.
   */
  public static void openTinyVideoWithMp3Flag(Activity context, TinyMp3ItemModel tinymp3,
      String from, boolean frommp3) {
    recordPageEvent("TinyVideoActivity", context, "");
    if (TinyVideoActivity.mTinyVideoActivity != null) {
      TinyVideoActivity.mTinyVideoActivity.finish();
    }
    Intent intent = new Intent(context, TinyVideoActivity.class);
    intent.putExtra("tinymp3", tinymp3);
    if (tinymp3 == null || TextUtils.isEmpty(tinymp3.getMp3url())) {
      intent.putExtra("recordmic", true);
    } else {
      intent.putExtra("recordmic", false);
      intent.putExtra("mp3id", tinymp3.getId());
    }
    intent.putExtra("from", from);
    intent.putExtra("frommp3", frommp3);
    context.startActivityForResult(intent, 100);
  }

  /**
   * item must be non-null, since the log line reads it before the Intent exists. context must be
   * an Activity because of the cast for the page event.
   */
  public static void openTinyVideoEditor(Context context, String vpath, TinyMp3ItemModel item,
      String effectId, ArrayList<String> covers, String defaulteffect, boolean fromdrafts,
      String keyword, String action, ActiveModel.Active activeModel) {
    recordPageEvent("TinyVideoEditorActivity", (Activity) context, "");
    // The genre appears in the log as a boolean, true only when it equals
    // TYPE_GENRE_ACCOMPANY_LYRIC.
    LogUtils.logInfo("IntentUtils", "showTinyVideoEditorActivity: srcVideoPath---"
        + vpath
        + "\nmp3Info  =   id "
        + item.getId()
        + "  "
        + "name "
        + item.getName()
        + " isGenre  "
        + (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC)
        + "   banPath = "
        + item.getPathBanzou()
        + "\neffectId =   "
        + effectId
        + "\ndefaulteffect =   "
        + defaulteffect
        + "\nisFromDrafts =   "
        + fromdrafts
        + "\ntype =   "
        + keyword
        + "\nmusicId =   "
        + action
        + "\n");
    // keyword goes under "type", action under "musicId" and covers under "coverkeys".
    Intent intent = new Intent(context, TinyVideoEditorActivity.class);
    intent.putExtra("srcvideopath", vpath);
    intent.putExtra("mp3ItemModel", item);
    intent.putExtra("effectId", effectId);
    intent.putExtra("fromdrafts", fromdrafts);
    intent.putExtra("defaulteffect", defaulteffect);
    intent.putExtra("type", keyword);
    intent.putExtra("musicId", action);
    intent.putStringArrayListExtra("coverkeys", covers);
    intent.putExtra("active", activeModel);
    context.startActivity(intent);
  }

  /**
   * Same as openTinyVideoEditor, but it targets VideoEditorBaseActivity and adds duration as a
   * long.
   */
  public static void openVideoEditorBase(Context context, String vpath, TinyMp3ItemModel item,
      String effectId, ArrayList<String> covers, String defaulteffect, boolean fromdrafts,
      String keyword, String action, ActiveModel.Active activeModel, long duration) {
    recordPageEvent("TinyVideoEditorActivity", (Activity) context, "");
    LogUtils.logInfo("IntentUtils", "showTinyVideoEditorActivity: srcVideoPath---"
        + vpath
        + "\nmp3Info  =   id "
        + item.getId()
        + "  "
        + "name "
        + item.getName()
        + " isGenre  "
        + (item.getGenre() == TinyMp3ItemModel.TYPE_GENRE_ACCOMPANY_LYRIC)
        + "   banPath = "
        + item.getPathBanzou()
        + "\neffectId =   "
        + effectId
        + "\ndefaulteffect =   "
        + defaulteffect
        + "\nisFromDrafts =   "
        + fromdrafts
        + "\ntype =   "
        + keyword
        + "\nmusicId =   "
        + action
        + "\n");
    Intent intent = new Intent(context, VideoEditorBaseActivity.class);
    intent.putExtra("srcvideopath", vpath);
    intent.putExtra("mp3ItemModel", item);
    intent.putExtra("effectId", effectId);
    intent.putExtra("fromdrafts", fromdrafts);
    intent.putExtra("defaulteffect", defaulteffect);
    intent.putExtra("type", keyword);
    intent.putExtra("musicId", action);
    intent.putStringArrayListExtra("coverkeys", covers);
    intent.putExtra("active", activeModel);
    intent.putExtra("duration", duration);
    context.startActivity(intent);
  }

  /**
   * Same extras as openTinyVideoEditor minus the activity model, started for a result under the
   * caller's code. The log prints the raw genre value instead of a boolean.
   */
  public static void openTinyVideoEditorForResult(Context context, String vpath,
      TinyMp3ItemModel item, String effectId, ArrayList<String> covers, String defaulteffect,
      boolean fromdrafts, String keyword, String mId, int requestCode) {
    recordPageEvent("TinyVideoEditorActivity", (Activity) context, "");
    LogUtils.logInfo("IntentUtils", "showTinyVideoEditorActivity: srcVideoPath---"
        + vpath
        + "\nmp3Info  =   "
        + item.getId()
        + "  "
        + item.getName()
        + "   "
        + item.getGenre()
        + "   "
        + item.getPathBanzou()
        + "\neffectId =   "
        + effectId
        + "\ndefaulteffect =   "
        + defaulteffect
        + "\nisFromDrafts =   "
        + fromdrafts
        + "\ntype =   "
        + keyword
        + "\nmusicId =   "
        + mId
        + "\n");
    Intent intent = new Intent(context, TinyVideoEditorActivity.class);
    intent.putExtra("srcvideopath", vpath);
    intent.putExtra("mp3ItemModel", item);
    intent.putExtra("effectId", effectId);
    intent.putExtra("fromdrafts", fromdrafts);
    intent.putExtra("defaulteffect", defaulteffect);
    intent.putExtra("type", keyword);
    intent.putExtra("musicId", mId);
    intent.putStringArrayListExtra("coverkeys", covers);
    ((Activity) context).startActivityForResult(intent, requestCode);
  }

  /**
   * bundle must be non-null because toString is called for the log. The whole Bundle travels as
   * one nested extra, "data".
   */
  public static void openTinyVideoSend(Activity context, Bundle bundle) {
    LogUtils.logInfo("IntentUtils", "showTinyVideoSendActivity: ---  bundle = " + bundle.toString());
    Intent intent = new Intent(context, TinyVideoSendActivity.class);
    intent.putExtra("data", bundle);
    context.startActivity(intent);
  }

  /**
   * All three song pickers return their result under 228.
   */
  public static void openTinySong(Activity context, String mp3Id) {
    recordPageEvent("TinySongActivity", context, "");
    Intent intent = new Intent(context, TinySongActivity.class);
    intent.putExtra("mp3id", mp3Id);
    context.startActivityForResult(intent, 228);
  }

  /**
   * albumTitle travels as "isalbum", and pid reuses the "mp3id" key.
   */
  public static void openTinySongAlbum(Activity context, String pid, String albumTitle) {
    recordPageEvent("TinySongActivity", context, "");
    Intent intent = new Intent(context, TinySongActivity.class);
    intent.putExtra("mp3id", pid);
    intent.putExtra("isalbum", albumTitle);
    context.startActivityForResult(intent, 228);
  }

  public static void openTinySongSearch(Activity context, String albumTitle) {
    recordPageEvent("TinySongSearchActivity", context, "");
    Intent intent = new Intent(context, TinySongSearchActivity.class);
    intent.putExtra("isalbum", albumTitle);
    context.startActivityForResult(intent, 228);
  }

  /**
   * keyword travels as "source" and action as "client_module"; the active helpers below use the
   * same mapping.
   */
  public static void openExampleTinyVideo(Activity context, TinyMp3ItemModel data, String keyword,
      String action) {
    recordPageEvent("ExampleTinyVideoActivity", context, "");
    Intent intent = new Intent(context, ExampleTinyVideoActivity.class);
    intent.putExtra("tinymp3", data);
    intent.putExtra("source", keyword);
    intent.putExtra("client_module", action);
    context.startActivity(intent);
  }

  public static void openExampleTinyVideoWithSplash(Activity context, TinyMp3ItemModel data,
      String keyword, String action, boolean fromSplash) {
    recordPageEvent("ExampleTinyVideoActivity", context, "");
    Intent intent = new Intent(context, ExampleTinyVideoActivity.class);
    intent.putExtra("tinymp3", data);
    intent.putExtra("source", keyword);
    intent.putExtra("client_module", action);
    intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", fromSplash);
    context.startActivity(intent);
  }

  /**
   * The only one of the three active helpers that passes the activity model.
   */
  public static void openTinyVideoActive(Activity context, TinyMp3ItemModel data, String keyword,
      String action, ActiveModel.Active active) {
    recordPageEvent("TinyVideoActiveActivity", context, "");
    Intent intent = new Intent(context, TinyVideoActiveActivity.class);
    intent.putExtra("tinymp3", data);
    intent.putExtra("active", active);
    intent.putExtra("source", keyword);
    intent.putExtra("client_module", action);
    context.startActivity(intent);
  }

  public static void openTinyVideoActiveSimple(Activity context, TinyMp3ItemModel data,
      String keyword, String action) {
    recordPageEvent("TinyVideoActiveActivity", context, "");
    Intent intent = new Intent(context, TinyVideoActiveActivity.class);
    intent.putExtra("tinymp3", data);
    intent.putExtra("source", keyword);
    intent.putExtra("client_module", action);
    context.startActivity(intent);
  }

  public static void openTinyVideoActiveWithSplash(Activity context, TinyMp3ItemModel data,
      String keyword, String action, boolean fromSplash) {
    recordPageEvent("TinyVideoActiveActivity", context, "");
    Intent intent = new Intent(context, TinyVideoActiveActivity.class);
    intent.putExtra("tinymp3", data);
    intent.putExtra("source", keyword);
    intent.putExtra("client_module", action);
    intent.putExtra("KEY_PARAM_IS_FROM_SPLASH", fromSplash);
    context.startActivity(intent);
  }

  /**
   * The country result comes back under 229.
   */
  public static void openCountry(Activity context) {
    recordPageEvent("CountryActivity", context, "");
    context.startActivityForResult(new Intent(context, CountryActivity.class), 229);
  }

  /**
   * context must be an Activity, since it is cast for the page event.
   */
  public static void openSearchMore(Context context, String keyword) {
    recordPageEvent("SearchMoreActivity", (Activity) context, "");
    Intent intent = new Intent(context, SearchMoreActivity.class);
    intent.putExtra("search_key", keyword);
    context.startActivity(intent);
  }

  public static void openUserProfileMore(Context context, String uid) {
    recordPageEvent("UserProfileMoreActivity", (Activity) context, "");
    Intent intent = new Intent(context, UserProfileMoreActivity.class);
    intent.putExtra("suid", uid);
    context.startActivity(intent);
  }

  /**
   * The result comes back under 236.
   */
  public static void openStartThemeActivities(Activity activity, String id) {
    recordPageEvent("StartThemeActivitiesActivity", activity, "");
    Intent intent = new Intent(activity, StartThemeActivitiesActivity.class);
    intent.putExtra("id", id);
    activity.startActivityForResult(intent, 236);
  }

  /**
   * id travels as "oid".
   */
  public static void openTinyVideoCollection(Activity activity, String vtype, String id) {
    recordPageEvent("TinyVideoCollectionActivity", activity, "");
    Intent intent = new Intent(activity, TinyVideoCollectionActivity.class);
    intent.putExtra("oid", id);
    intent.putExtra("vtype", vtype);
    activity.startActivity(intent);
  }

  /**
   * Sends one event per navigation: the first title is the target page from pageName, the second
   * is the caller's page from its class, and action is a keyword or empty. Example: openSearch
   * from a MainActivity caller sends the title mapped for "SearchActivity" and the one for
   * "MainActivity".
   */
  private static void recordPageEvent(String pageName, Activity context, String action) {
    // With a null Activity only pageName counts, so an empty pageName gives null here.
    String pre = getPageTitle(null, pageName);
    String curr = getPageTitle(context, "");
    new ActivityLogger(pre, curr, action).send();
  }

  /**
   * A non-empty name wins over the context; with only a context, the local class name after its
   * first dot is used. Unknown names come back unchanged, and with neither input the result is
   * null.
   */
  public static String getPageTitle(Activity context, String name) {
    String pre = null;
    if (context != null) {
      String str = context.getLocalClassName();
      // indexOf returns -1 when there is no dot, so adding 1 keeps the whole name;
      // "activity.MainActivity" becomes "MainActivity".
      String sub_str = str.substring(str.indexOf(".") + 1);
      pre = sub_str;
    }
    if (!TextUtils.isEmpty(name)) {
      pre = name;
    }
    String activity_title = pre;
    if (!TextUtils.isEmpty(activity_title)) {
      // A String switch uses equals, so keys must match exactly, case included. Several keys map
      // to the same title, such as "PlayerActivity" and "DancePlayActivity", or "BrowseActivity"
      // and "VideoCarmeraActivity".
      switch (activity_title) {
        case "MainActivity":
          activity_title = "首页";
          break;
        case "FeedbackActivity":
          activity_title = "糖小豆";
          break;
        case "SplashActivity":
          activity_title = "启动页";
          break;
        case "MoreVideoActivity":
          activity_title = "首页-更多页面";
          break;
        case "SearchOldActivity":
          activity_title = "搜索页面";
          break;
        case "DanceSongActivity":
          activity_title = "舞曲视频";
          break;
        case "DanceFeedbackActivity":
          activity_title = "舞友答疑";
          break;
        case "FeedbackMessageDetailActivity":
          activity_title = "舞友答疑详情";
          break;
        case "SongActivity":
          activity_title = "舞曲列表";
          break;
        case "SearchTeamActivity":
          activity_title = "查找舞队/附近的舞队";
          break;
        case "AddTeamActivity":
          activity_title = "查找舞队";
          break;
        case "CreateTeamActivity":
          activity_title = "创建舞队";
          break;
        case "DanceTeamActivity":
          activity_title = "达人";
          break;
        case "SongVideoActivity":
          activity_title = "分类视频/banner视频/舞曲";
          break;
        case "SortActivity":
          activity_title = "分类";
          break;
        case "SearchActivity":
          activity_title = "搜索页";
          break;
        case "ProfileSpaceActivity":
          activity_title = "空间页";
          break;
        case "ProfileVideoActivity":
          activity_title = "空间视频";
          break;
        case "ReleasesVideoActivity":
          activity_title = "发布视频页";
          break;
        case "TeamPresentActivity":
          activity_title = "舞队概况/我的舞队";
          break;
        case "TeamNoticeActivity":
          activity_title = "舞队公告";
          break;
        case "TeamMemberManagerActivity":
          activity_title = "舞队成员管理";
          break;
        case "NicknameActivity":
          activity_title = "修改昵称/修改签名";
          break;
        case "AddressChangeActivity":
          activity_title = "舞队场地";
          break;
        case "MessageTeamActivity":
          activity_title = "评论回复/评论被赞";
          break;
        case "MessageActivity":
          activity_title = "新消息页";
          break;
        case "VideoPlayerActivity":
          activity_title = "离线播放页";
          break;
        case "SetNewActivity":
          activity_title = "设置新密码页";
          break;
        case "FindPasswordActivity":
          activity_title = "忘记密码";
          break;
        case "RegisterActivity":
          activity_title = "注册页面";
          break;
        case "VideosBySearchActivity":
          activity_title = "搜索结果页";
          break;
        case "LoginActivity":
          activity_title = "登录页面";
          break;
        case "GuideTeamActivity":
          activity_title = "舞队引导页";
          break;
        case "DynamicTemplateActivity":
          activity_title = "动态片头";
          break;
        case "BrowseActivity":
          activity_title = "秀舞拍摄";
          break;
        case "VideoCarmeraActivity":
          activity_title = "秀舞拍摄";
          break;
        case "CameraPreviewActivity":
          activity_title = "新秀舞拍摄";
          break;
        case "PhotoActivity":
          activity_title = "头像图片";
          break;
        case "ScheduleActivity":
          activity_title = "我的课程表";
          break;
        case "VideosTutorialActivity":
          activity_title = "教程库";
          break;
        case "WebViewActivity":
          activity_title = "网页";
          break;
        case "ShareActivity":
          activity_title = "分享页";
          break;
        case "Notifaction":
          activity_title = "推送页";
          break;
        case "GetGiftActivity":
          activity_title = "糖龄福利预览页";
          break;
        case "PersonaliseActivity":
          activity_title = "角色完善资料";
          break;
        case "LocalVideoPlayerActivity":
          activity_title = "视频预览";
          break;
        case "UserProfileActivity":
          activity_title = "新空间页";
          break;
        case "ProfileActivity":
          activity_title = "个人资料修改页";
          break;
        case "UserProfileMoreActivity":
          activity_title = "相关推荐";
          break;
        case "TinyVideoRecordActivity":
          activity_title = "小视频录制";
          break;
        case "WatchHistoryActivity":
          activity_title = "观看历史";
          break;
        case "GuideVideoActivity":
          activity_title = "开屏视频页";
          break;
        case "StudyHistoryActivity":
          activity_title = "学舞历史";
          break;
        case "MyCollectActivity":
          activity_title = "我的收藏";
          break;
        case "StartThemeActivitiesActivity":
          activity_title = "发起主题活动";
          break;
        case "TinyVideoCollectionActivity":
          activity_title = "视频合集页";
          break;
        case "RegisterInfoActivity":
          activity_title = "完善资料";
          break;
        case "DraftsActivity":
          activity_title = "草稿箱";
          break;
        case "SquareHotFragment":
          activity_title = "广场-热门";
          break;
        case "VideosTodayActivity":
          activity_title = "精选";
          break;
        case "SquareAttentionFragment":
          activity_title = "广场-关注";
          break;
        case "DancePlayActivity":
          activity_title = "在线播放";
          break;
        case "DancePlayTinyActivity":
          activity_title = "小视频播放页";
          break;
        case "TeamDetailActivity":
          activity_title = "舞队主页";
          break;
        case "ReportVideoActivity":
          activity_title = "举报视频";
          break;
        case "ReportCommentActivity":
          activity_title = "举报评论";
          break;
        case "TeamSetActivity":
          activity_title = "舞队设置";
          break;
        case "TeamMessageListActivity":
          activity_title = "舞队消息列表";
          break;
        case "TeamSearchActivity":
          activity_title = "舞队搜索";
          break;
        case "NearTeamActivity":
          activity_title = "附近的舞队";
          break;
        case "TeamMessageDetailActivity":
          activity_title = "舞队消息详情";
          break;
        case "PlayerActivity":
          activity_title = "在线播放";
          break;
        case "MyDanceTeamActivity":
          activity_title = "开通舞队";
          break;
        case "PhotoWallActivity":
          activity_title = "相册";
          break;
        case "FansActivity":
          activity_title = "粉丝/关注";
          break;
        case "BindPhoneNewActivity":
          activity_title = "绑定手机";
          break;
        case "SearchMoreActivity":
          activity_title = "搜索更多用户";
          break;
        case "AdressActivity":
          activity_title = "填写礼物地址页";
          break;
        case "OtherLoginActivity":
          activity_title = "其他登录";
          break;
        case "CoursePlayActivity":
          activity_title = "精品课程播放页";
          break;
        case "CourseDetailActivity":
          activity_title = "精品课程详情页";
          break;
        case "SpecialTopicActivity":
          activity_title = "专题";
          break;
      }
    }
    // May be null when both the context and the name are missing, so callers that put it in an
    // extra may store null.
    return activity_title;
  }

}
