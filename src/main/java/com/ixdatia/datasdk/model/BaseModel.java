package com.ixdatia.datasdk.model;

/**
 * 服务器的统一返回: {code, msg, datas, pagesize, endid}, code 为 0 时成功.
 */
public class BaseModel<T> {
    private int code;
    private String msg;
    private T datas;
    private int pagesize;
    private String endid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getDatas() {
        return datas;
    }

    public void setDatas(T datas) {
        this.datas = datas;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public String getEndid() {
        return endid;
    }

    public void setEndid(String endid) {
        this.endid = endid;
    }
}
