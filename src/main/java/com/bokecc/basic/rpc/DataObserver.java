/*
 * Gives RxJava's Observer a type of its own in this package; it adds no methods.
 */
package com.bokecc.basic.rpc;

import io.reactivex.Observer;

public interface DataObserver<T> extends Observer<T> {
}
