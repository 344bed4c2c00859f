/*
 * Accumulates a URL query string: each name and value is URL-encoded as UTF-8 (a space becomes
 * "+"), and pairs are joined with "&". A pair whose name or value is null or empty is not written.
 * For example, appendParam("q", "a b") then appendParam("n", "1") gives "q=a+b&n=1".
 */
package com.bokecc.basic.utils;

import android.text.TextUtils;

import java.net.URLEncoder;

public class QueryStringBuilder {

    private StringBuffer query = new StringBuffer();

    public void appendParam(String name, String value){
        // 如果query有内容，加个&
        if (!TextUtils.isEmpty(query)){
            query.append("&");
        }
        appendEncodedParam(name, value);
    }

    private void appendEncodedParam(String name, String value) {
        try{
            // 如果name或者value为空，则不添加这个参数
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                query.append(URLEncoder.encode(name, "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(value, "UTF-8"));
            }
        }catch (Exception ex){
        }
    }

    public String getQuery(){
        return query.toString();
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
