/*
 * Unchecked counterpart of TDException, with the same errorCode and propertiesKey fields and the
 * same constructor set, so callers need not declare it. Constructors that take an error code
 * default the flag to true. Message-only ones leave errorCode null.
 */
package com.ixdatia.recorder.Exception;

public class TDRunTimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String errorCode;

	// 是否从Message Properties配置Message
	private boolean propertiesKey = true;

	public TDRunTimeException(String message) {
		super(message);
	}

	public TDRunTimeException(String errorCode, String message, boolean propertiesKey) {
		super(message);
		this.setErrorCode(errorCode);
		this.setPropertiesKey(propertiesKey);
	}

	public TDRunTimeException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
		super(message, cause);
		this.setErrorCode(errorCode);
		this.setPropertiesKey(propertiesKey);
	}

	public TDRunTimeException(String message, Throwable cause) {
		super(message, cause);
	}

	public TDRunTimeException(String errorCode, String message) {
		// Delegates with propertiesKey true, the same default the field itself starts with.
		this(errorCode, message, true);
	}

	public TDRunTimeException(String errorCode, String message, Throwable cause) {
		// Delegates with propertiesKey true and keeps the cause for stack traces.
		this(errorCode, message, cause, true);
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public boolean isPropertiesKey() {
		return propertiesKey;
	}

	public void setPropertiesKey(boolean propertiesKey) {
		this.propertiesKey = propertiesKey;
	}
}
