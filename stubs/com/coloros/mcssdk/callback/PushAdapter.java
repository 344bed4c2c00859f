// Stand-in for the OPPO push SDK's callback adapter; a(code, msg) is its registration result under the shrunk name the app overrides.
package com.coloros.mcssdk.callback;

public class PushAdapter {

    public void a(int code, String msg) {
    }
}
