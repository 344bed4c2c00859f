/*
 * Result of a DNS lookup: error number, resolved IPs, TTL, host and message. toString prints only
 * errno and ips, and Arrays.toString gives [a, b] or null.
 */
package com.bokecc.dance.models;

import java.util.Arrays;

public class DNSModel {
    public int errno;
    public String[] ips;
    public int ttl;
    public String host ;
    public String erromsg;

    @Override
    public String toString(){
        return "errno :" + errno + "  ips : " + Arrays.toString(ips);
    }
}
