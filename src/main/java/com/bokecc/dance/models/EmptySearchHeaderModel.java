/*
 * Empty class with no fields or methods; instances differ only by their type.
 */
package com.bokecc.dance.models;

public class EmptySearchHeaderModel {
}
