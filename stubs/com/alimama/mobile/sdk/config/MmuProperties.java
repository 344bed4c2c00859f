// Stand-in for the Alimama MMU ad SDK's placement properties.
package com.alimama.mobile.sdk.config;

public class MmuProperties {

    public enum ACCT {
        DATA, VIEW
    }

    private ACCT mAcct = ACCT.VIEW;

    public void setAcct(ACCT acct) {
        mAcct = acct;
    }
}
