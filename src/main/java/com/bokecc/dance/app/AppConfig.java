/*
 * Holds a single mutable static string that any code can read or replace.
 */
package com.bokecc.dance.app;

public class AppConfig {
    public static String defaultValue = "";
}
