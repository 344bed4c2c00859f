package com.ixdatia.datasdk.model;

import java.util.List;

public class IpModel {
    private List<String> ips;

    public List<String> getIps() {
        return ips;
    }

    public void setIps(List<String> ips) {
        this.ips = ips;
    }
}
