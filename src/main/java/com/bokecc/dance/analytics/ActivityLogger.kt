/*
 * Builds a page-change log entry (new and old activity, action, user role and a new-user flag) and
 * sends it through RpcClient2's sendAddlog request. The request can be bound to a BaseActivity or
 * sent with none. Both send paths run submitParams first, so params is refilled before every
 * request.
 */
package com.bokecc.dance.analytics

import android.text.TextUtils
import com.bokecc.basic.rpc.RpcClient2
import com.bokecc.basic.utils.AccountUtil
import com.bokecc.basic.utils.MapUtil
import com.bokecc.dance.app.BaseActivity

class ActivityLogger(private val newActivity: String?,
                     private val oldActivity: String?,
                     private val action: String?) {

    private val params = HashMap<String, Any?>()

    private fun submitParams() {
        // Stays "2" when no one is logged in or the sign is empty. Sign "1" gives "0", and any
        // other non-empty sign gives "1".
        var isnew_user = "2"
        if (AccountUtil.isLoggedIn()) {
            val sign = AccountUtil.getSign()
            if (!TextUtils.isEmpty(sign)) {
                // 新老用户  0:老用户  1:新用户
                isnew_user = if (sign == "1") "0" else "1"
            }
        }
        params.put("new_activity", newActivity)
        params.put("old_activity", oldActivity)
        params.put("action", action)
        params.put("user_role", AccountUtil.getUserRoleType())
        params.put("isnew_user", isnew_user)
        // Entries are pruned through MapUtil.removeEmptyValues before either send method passes
        // params on.
        MapUtil.removeEmptyValues(params)
    }

    /**
     * 传递 activity
     */
    fun sendFrom(activity: BaseActivity) {
        submitParams()
        RpcClient2.getInstance().request(activity, RpcClient2.getBasicService2().sendAddlog(params), null)
    }

    /**
     * 不传递 activity
     */
    fun send() {
        submitParams()
        RpcClient2.getInstance().request(null, RpcClient2.getBasicService2().sendAddlog(params), null)
    }

}
