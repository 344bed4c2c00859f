/*
 * Click listener that passes a click on to its callback only when the account is logged in;
 * otherwise it shows a not-logged-in toast and calls notLogin.
 */
package com.bokecc.live.helper;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.dance.R;

public class LoginCheckClickListener implements View.OnClickListener {
    private LoginClickCallback listener;
    private Context context;

    public LoginCheckClickListener(Context context, LoginClickCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The login state is read at each click, not when the listener is created.
        if (AccountUtil.isLoggedIn()) {
            listener.onClick(v);
        } else {
            ToastUtils.getInstance().showToast(context.getString(R.string.text_live_not_login), Toast.LENGTH_SHORT);
            listener.notLogin();
        }
    }

    public interface LoginClickCallback {
        void onClick(View v);
        void notLogin();
    }
}
