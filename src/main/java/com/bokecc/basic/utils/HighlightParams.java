/*
 * Public holder grouping a HighlightView with enabled and locked flags.
 */
package com.bokecc.basic.utils;

import com.bokecc.dance.views.HighlightView;

public class HighlightParams {
    public HighlightView highlightView;
    public boolean enabled;
    public boolean locked;
}
