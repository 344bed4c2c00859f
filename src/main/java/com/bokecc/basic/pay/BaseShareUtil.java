package com.bokecc.basic.pay;

import android.content.Intent;
import android.os.Handler;

import com.bokecc.basic.dialog.LoadingDialog2;
import com.ixdatia.datasdk.model.Account;

/**
 * Base of the third-party sign-in helpers: the account being signed in, its type, the progress
 * dialog, and the caller's handler.
 */
public abstract class BaseShareUtil {

    protected Handler handler;
    protected Account account;
    protected String loginType;
    protected LoadingDialog2 loadingDialog;

    public abstract void login(boolean isFreeGet);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
