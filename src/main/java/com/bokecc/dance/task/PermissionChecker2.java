/*
 * Fetches the signed-in user's live and small-video permissions and stores them both in the static
 * DeviceInfo flags and in preferences. Callers set a Callback2 before calling checkPermission.
 * Each handler of the request, as well as the branch taken with no user or no network, ends by
 * calling onComplete when a callback is set. resetPermissions clears the same preferences and
 * flags.
 */
package com.bokecc.dance.task;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.basic.rpc.DnsFallbackCallBack;
import com.bokecc.basic.rpc.RpcHelper;
import com.bokecc.dance.app.DeviceInfo;
import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.app.ApiClient;
import com.ixdatia.datasdk.model.BaseModel;
import com.ixdatia.datasdk.model.PermissionModel;

import retrofit2.Call;

public class PermissionChecker2 {
    public interface Callback2{
        void onComplete();
    }
    /**
     * Optional; when null the check still runs, but nobody is notified.
     */
    private Callback2 callback;
    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }
    public void checkPermission(final Activity baseFragmentActivity){
        String userId = AccountUtil.getUserId();
        boolean hasNetwork = NetWorkHelper.isNetworkAvailable((Context) baseFragmentActivity);
        // Requires both a non-empty user id and an available network; otherwise both flags are
        // cleared without a request.
        if (!TextUtils.isEmpty(userId) && hasNetwork) {// 当前已经登录
            ApiClient.getInstance(RpcHelper.getBaseUrl()).getBasicService()
                    .getPermission()
                    .enqueue(new DnsFallbackCallBack<PermissionModel>() {
                        @Override
                        public void onCResponse(Call<BaseModel<PermissionModel>> call, BaseModel<PermissionModel> model) {
                            // An access value of 1 grants the permission and any other value
                            // denies it. Example: live_access 1 and litevideo_access 0 set
                            // networkChecked true and optionFlag false, and save true and false to
                            // the two preferences.
                            int live_access = model.getDatas().getLive_access();
                            int litevideo_access = model.getDatas().getLitevideo_access();
                            DeviceInfo.networkChecked = (live_access == 1);
                            DeviceInfo.optionFlag = (litevideo_access == 1);
                            // Records that a permission check has succeeded, whatever the two
                            // values were.
                            PreferenceUtils.setPermission(GlobalApplication.getAppContext(), true);
                            if (DeviceInfo.networkChecked) {
                                PreferenceUtils.setHasLivePermission(GlobalApplication.getAppContext(), true);
                            } else {
                                PreferenceUtils.setHasLivePermission(GlobalApplication.getAppContext(), false);
                            }
                            if (DeviceInfo.optionFlag) {
                                PreferenceUtils.setHasSmallVideoPermission(GlobalApplication.getAppContext(), true);
                            } else {
                                PreferenceUtils.setHasSmallVideoPermission(GlobalApplication.getAppContext(), false);
                            }
                            if (callback!=null){
                                callback.onComplete();
                            }

                        }

                        @Override
                        public void onCFailure(Call<BaseModel<PermissionModel>> call, Throwable t) {
                            if (callback!=null){
                                callback.onComplete();
                            }
                        }

                        @Override
                        public void onErrorMessage(String message) {
                            super.onErrorMessage(message);
                            if (callback!=null){
                                callback.onComplete();
                            }
                        }
                    });

        } else {
            // Only the in-memory flags are cleared here; the stored preferences stay as they were
            // until resetPermissions runs.
            DeviceInfo.networkChecked = false;
            DeviceInfo.optionFlag = false;// 没有权限
            if(callback!=null){
                callback.onComplete();
            }
        }
    }

    /**
     * Clears all three stored values and both in-memory flags at once, without any network call.
     */
    public static void resetPermissions() {
        PreferenceUtils.setHasLivePermission(GlobalApplication.getAppContext(), false);
        PreferenceUtils.setHasSmallVideoPermission(GlobalApplication.getAppContext(), false);
        PreferenceUtils.setPermission(GlobalApplication.getAppContext(), false);
        DeviceInfo.networkChecked = false;
        DeviceInfo.optionFlag = false;
    }
}
