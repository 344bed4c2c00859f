/*
 * Startup class handed to Tinker, which loads com.bokecc.dance.app.GlobalApplication as the real
 * application with all Tinker features enabled.
 */
package com.bokecc.dance.app;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 *
 * 这个基类只为继承TinkerApplication这个类，无其他含义
 */

public class BaseGlobalApplication extends TinkerApplication {

    public BaseGlobalApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "com.bokecc.dance.app.GlobalApplication",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }

}
