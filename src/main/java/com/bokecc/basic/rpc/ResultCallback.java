/*
 * Contract for the outcome of a request: onSuccess gets the data and paging details, onFailure
 * gets a message and a code, and both may throw.
 */
package com.bokecc.basic.rpc;

public interface ResultCallback<T> {

    /**
     * 请求成功回调
     * @param data 返回的数据对象
     * @param pageInfo 分页信息
     */
    void onSuccess(T data, PageInfo pageInfo) throws Exception;

    /**
     * 请求失败回调
     * @param msg 失败信息
     * @param code 响应码
     */
    void onFailure(String msg, int code) throws Exception;

    /**
     * ModelSubscriber fills this from the BaseModel, while DataSubscriber passes one with every
     * field unset.
     */
    final class PageInfo {
        private String msg;
        private String endid;
        private int pagesize;

        public final String getMsg() {
            return this.msg;
        }

        public final void setMsg(String msg) {
            this.msg = msg;
        }

        public final String getEndid() {
            return this.endid;
        }

        public final void setEndid(String endid) {
            this.endid = endid;
        }

        public final void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public final int getPagesize() {
            return this.pagesize;
        }
    }
}
