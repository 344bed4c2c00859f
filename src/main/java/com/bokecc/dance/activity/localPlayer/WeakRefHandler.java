/*
 * Handler base class that holds its owner through a WeakReference, so getReference returns null
 * once the owner has been garbage-collected, and subclasses must check for that.
 */
package com.bokecc.dance.activity.localPlayer;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakRefHandler<T> extends Handler {

  private WeakReference<T> mRef;

  public WeakRefHandler(T t) {
    mRef = new WeakReference<>(t);
  }

  public T getReference() {
    return mRef.get();
  }
}
