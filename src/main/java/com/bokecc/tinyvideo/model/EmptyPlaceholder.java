/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.bokecc.tinyvideo.model;

public class EmptyPlaceholder {
}
