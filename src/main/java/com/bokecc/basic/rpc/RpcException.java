/*
 * Checked exception for request failures that can carry a status code, which is -1 when none is
 * given. The two constructors that take a cause record in preferences that an HTTP error happened
 * when that cause is an IOException.
 */
package com.bokecc.basic.rpc;

import com.bokecc.basic.utils.PreferenceUtils;
import com.bokecc.dance.app.GlobalApplication;

import java.io.IOException;

public class RpcException extends Exception {
	private static final long serialVersionUID = 5672654600892372211L;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	private int statusCode = -1;

	public RpcException() {
		super();
	}

	public RpcException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public RpcException(String detailMessage) {
		super(detailMessage);
	}

	public RpcException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
		// The check skips the write once the flag is already set, and nothing here clears it.
		if (throwable instanceof IOException) {
			if (!PreferenceUtils
					.isHasHttpError(GlobalApplication.getAppContext())) {
				PreferenceUtils.setHasHttpError(GlobalApplication.getAppContext(),
						true);
			}
		}
	}

	public RpcException(Throwable throwable) {
		super(throwable);
		if (throwable instanceof IOException) {
			if (!PreferenceUtils
					.isHasHttpError(GlobalApplication.getAppContext())) {
				PreferenceUtils.setHasHttpError(GlobalApplication.getAppContext(),
						true);
			}
		}
	}

}
