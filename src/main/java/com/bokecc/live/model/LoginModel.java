package com.bokecc.live.model;

public class LoginModel {
    private String o_n;

    public String getO_n() {
        return o_n;
    }

    public void setO_n(String o_n) {
        this.o_n = o_n;
    }
}
