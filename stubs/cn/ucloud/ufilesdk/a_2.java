// Stand-in for the UCloud UFile SDK's request callback under its shrunk name: a(JSONObject) success, b(JSONObject) failure, a(long) bytes sent.
package cn.ucloud.ufilesdk;

import org.json.JSONObject;

public abstract class a_2 {

    public abstract void a(JSONObject result);

    public abstract void b(JSONObject error);

    public abstract void a(long bytesSent);
}
