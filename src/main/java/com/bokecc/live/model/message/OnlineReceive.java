package com.bokecc.live.model.message;

import java.util.List;

public class OnlineReceive {
    private List<OnlineUser> tc;

    public List<OnlineUser> getTc() {
        return tc;
    }

    public void setTc(List<OnlineUser> tc) {
        this.tc = tc;
    }
}
