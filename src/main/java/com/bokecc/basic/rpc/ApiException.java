package com.bokecc.basic.rpc;

/**
 * 服务器返回的错误(code 不为 0).
 */
public class ApiException extends Exception {
	private static final long serialVersionUID = 1L;

	private int code = -1;
	private String msg;

	public ApiException() {
		super();
	}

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

	@Override
	public String getMessage() {
		return msg;
	}
}
