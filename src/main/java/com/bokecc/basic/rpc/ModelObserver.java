package com.bokecc.basic.rpc;

import io.reactivex.Observer;

/**
 * 自定义的包含BaseModel的观察类
 */

public interface ModelObserver extends Observer {
}
