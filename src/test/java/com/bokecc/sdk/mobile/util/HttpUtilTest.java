package com.bokecc.sdk.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilTest {

    @Test
    public void signedQueryIsSortedAndHashedWithTimeAndSalt() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "2 ");
        params.put("a", "x y");
        params.put("c", null);

        assertEquals("a=x+y&b=2&time=1&hash=c062e99f4933f058af348cc6ca50d417",
                HttpUtil.buildSignedQuery(params, 1700, "salt"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5("abc"));
        assertNull(HttpUtil.buildSignedQuery(new HashMap<String, String>(), 1700, "salt"));
    }
}
