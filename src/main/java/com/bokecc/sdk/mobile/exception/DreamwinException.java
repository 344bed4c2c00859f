/*
 * Checked exception carrying an ErrorCode and a message built from any number of string parts.
 */
package com.bokecc.sdk.mobile.exception;

public class DreamwinException extends Exception {

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    private ErrorCode errorCode;
    private String message;

    public DreamwinException(ErrorCode errorCode, String... message) {
        this.errorCode = errorCode;
        if (message != null && message.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (String m : message) {
                sb.append(m).append("_");
            }
            // Each part is followed by an underscore and spaces become underscores, so ("bad", "no
            // file") gives "bad_no_file_"; with no parts the message stays null.
            this.message = sb.toString().replace(" ", "_");
        }
    }
}
