/*
 * Marker interface with no members; it bounds the view type that Presenter accepts.
 */
package com.bokecc.dance.app;

public interface BaseView {
}
