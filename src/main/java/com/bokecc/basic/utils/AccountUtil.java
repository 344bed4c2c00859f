/*
 * Caches the signed-in user's Account in a private SharedPreferences file named "account" and
 * exposes its fields through static getters. Every getter calls isLoggedIn and then getAccount,
 * and each of those reloads and reparses the stored string through loadAccount, so one getter call
 * reads preferences at least twice. A logged-out caller gets a fixed fallback for each getter ("",
 * "0" or null) instead of an exception. saveAccount writes the string and clearAccount wipes the
 * whole file, and the next read picks up either change.
 */
package com.bokecc.basic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;
import com.ixdatia.datasdk.model.Account;

/**
 * 账户信息缓存到本地
 */
public class AccountUtil {

    /**
     * Last account parsed by loadAccount. It is set to null only when the stored string is empty,
     * so a later parse failure leaves the previous value in place.
     */
    private static Account currentAccount;
    private static final String TAG = AccountUtil.class.getSimpleName();

    public static String getUserId() {
        if (!isLoggedIn())
            return "";
        return getAccount().id;
    }

    public static String getSignature() {
        if (!isLoggedIn())
            return "";
        return getAccount().signature;
    }

    public static String getUserName() {
        if (!isLoggedIn())
            return "";
        return getAccount().name;
    }

    public static String getSign() {
        if (!isLoggedIn())
            return "0";
        return getAccount().sign;
    }

    public static String getAvatar() {
        if (!isLoggedIn())
            return null;
        return getAccount().avatar;
    }

    public static String getLevel() {
        if (!isLoggedIn())
            return null;
        return getAccount().level;
    }

    public static String getNextSign() {
        if (!isLoggedIn())
            return "0";
        return getAccount().next_sign;
    }

    public static String getType() {
        if (!isLoggedIn())
            return "";
        return getAccount().type;
    }

    /**
     * 获取年龄段
     */
    public static String getAgeRange() {
        if (!isLoggedIn())
            return "0";
        // An empty or null age_range is reported as "0", the same value a logged-out caller gets.
        return TextUtils.isEmpty(getAccount().age_range) ? "0" : getAccount().age_range;
    }

    /**
     * 获取舞蹈等级
     */
    public static String getDanceLevel() {
        if (!isLoggedIn())
            return "0";
        return TextUtils.isEmpty(getAccount().dance_level) ? "0" : getAccount().dance_level;
    }

    /**
     * 用户角色
     */
    public static String getUserRoleType(){
        // Derives a role code. A non-"0" dance_role wins; otherwise, for a logged-in user, a sign
        // above 1 gives "5", type "1" gives "4", type "2" gives "3", and anything else stays "0".
        // Example: with dance_role empty, sign "1" and type "2" give "3", while sign "3" gives "5"
        // whatever the type.
        String dancerole = getDanceRole();
        if(dancerole.equals("0")){
            if(isLoggedIn()){
                String s_label = getSign();
                if(!TextUtils.isEmpty(s_label)){
                    // sign is parsed as a decimal int and compared with 1, so "1" or "0" fall
                    // through to the type check.
                    if(Integer.valueOf(s_label)>1) {
                        dancerole = "5";
                    }else{
                        String type = getType();
                        switch (type){
                            case "1":
                                dancerole = "4";
                                break;
                            case "2":
                                dancerole = "3";
                                break;
                        }
                    }
                }
            }
        }
        return dancerole;
    }

    public static String getDanceRole() {
        if (!isLoggedIn())
            return "0";
        return TextUtils.isEmpty(getAccount().dance_role) ? "0" : getAccount().dance_role;
    }

    public static String getGroupId() {
        if (!isLoggedIn())
            return "";

        return getAccount().groupid;
    }

    public static String getGender() {
        if (!isLoggedIn())
            return "";
        String gender = getAccount().gender;

        // A stored gender of "0" is reported as empty, the same as when logged out.
        if ("0".equals(gender)) {
            gender = "";
        }
        return gender;
    }

    public static String getBirthdate() {
        if (!isLoggedIn())
            return "";
        return getAccount().birthdate;
    }

    public static Account getAccount() {
        // Reloads from preferences on every call, so values written by saveAccount or removed by
        // clearAccount show up without a separate refresh.
        loadAccount();
        if (currentAccount != null)
            return currentAccount;
        return null;
    }

    public static boolean isLoggedIn() {
        // Logged-in state is only whether a cached or stored account exists, and checking it
        // triggers a full reload.
        return null != getAccount();
    }

    public static void loadAccount() {
        SharedPreferences preference = GlobalApplication.getAppContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        String base64 = preference.getString("base64_account", "");

        // A missing or empty stored string means logged out and drops the cached account.
        if (TextUtils.isEmpty(base64)) {
            currentAccount = null;
        } else {
            // A null parse result keeps currentAccount as it was.
            Account account = Account.fromJson(base64);
            if (account != null) {
                currentAccount = account;
            }
        }
    }

    public static void saveAccount(Account account) {
        Log.v(TAG, "saveAccount");
        // A null account is treated as logout and clears the whole preference file.
        if (account == null) {
            clearAccount();
        } else {
            try {
                SharedPreferences preferences = GlobalApplication.getAppContext().getSharedPreferences("account",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // The string from Account.toJsonString is kept under key base64_account, which
                // loadAccount reads back with Account.fromJson.
                String base64 = Account.toJsonString(account);
                editor.putString("base64_account", base64);
                // apply writes to disk in the background, but the in-memory SharedPreferences
                // already hold the value, so an immediate getAccount sees it.
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearAccount() {
        Log.v(TAG, "clearAccount");
        SharedPreferences preference = GlobalApplication.getAppContext().getSharedPreferences("account",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        // Removes every key in the "account" file, not only base64_account.
        editor.clear();
        editor.apply();
    }
}
