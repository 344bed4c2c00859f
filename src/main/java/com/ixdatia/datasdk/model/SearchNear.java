/*
 * Serializable holder for a single keyword string, with no behavior.
 */
package com.ixdatia.datasdk.model;

import java.io.Serializable;

public class SearchNear implements Serializable {
    public String keyword;
}
