/*
 * An empty subclass of the support library FileProvider that inherits all of its behavior
 * unchanged.
 */
package com.bokecc.dance.ads.provider;

public class FileProvider extends android.support.v4.content.FileProvider {

}
