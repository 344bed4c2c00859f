/*
 * Declares a presenter that is given a BaseView-bounded view and can be started and stopped.
 */
package com.bokecc.dance.app;

public interface Presenter<T extends BaseView>{

  public void attachView(T view);

  public void start();

  public void stop();
}
