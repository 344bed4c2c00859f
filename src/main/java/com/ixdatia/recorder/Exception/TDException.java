/*
 * Checked exception that carries an optional error code and a propertiesKey flag alongside the
 * usual message and cause. Constructors that take an error code but no flag set the flag to true.
 * Message-only constructors leave errorCode null and the flag at its default of true.
 */
package com.ixdatia.recorder.Exception;

/**
 * 检测异常
 * 
 */
public class TDException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless a constructor with an error code, or setErrorCode, supplies one.
	 */
	private String errorCode;

	// 是否从Message Properties配置Message
	private boolean propertiesKey = true;

	public TDException(String message) {
		super(message);
	}

	public TDException(String errorCode, String message, boolean propertiesKey) {
		super(message);
		this.setErrorCode(errorCode);
		this.setPropertiesKey(propertiesKey);
	}

	public TDException(String errorCode, String message, Throwable cause, boolean propertiesKey) {
		super(message, cause);
		this.setErrorCode(errorCode);
		this.setPropertiesKey(propertiesKey);
	}

	public TDException(String message, Throwable cause) {
		super(message, cause);
	}

	public TDException(String errorCode, String message) {
		// Chains to the three-argument constructor with propertiesKey fixed at true.
		this(errorCode, message, true);
	}

	public TDException(String errorCode, String message, Throwable cause) {
		// Chains to the four-argument constructor with propertiesKey fixed at true, keeping the
		// cause.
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
