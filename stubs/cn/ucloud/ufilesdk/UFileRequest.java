// Stand-in for the UCloud UFile SDK's request settings.
package cn.ucloud.ufilesdk;

public class UFileRequest {

    private String mHttpMethod;
    private String mKeyName;
    private String mContentType;
    private String mCallbackUrl;
    private String mCallbackBody;
    private String mCallbackMethod;

    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    public void setKeyName(String keyName) {
        mKeyName = keyName;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setCallbackUrl(String callbackUrl) {
        mCallbackUrl = callbackUrl;
    }

    public void setCallbackBody(String callbackBody) {
        mCallbackBody = callbackBody;
    }

    public void setCallbackMethod(String callbackMethod) {
        mCallbackMethod = callbackMethod;
    }
}
