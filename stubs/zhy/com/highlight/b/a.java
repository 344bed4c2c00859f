// Stand-in for the zhy Highlight guide library's tip positioner: sets the tip's margins from the space right of and below the target.
package zhy.com.highlight.b;

import android.graphics.RectF;

import zhy.com.highlight.HighLight;

public abstract class a {

    public abstract void a(float rightSpace, float bottomSpace, RectF targetRect, HighLight.c margins);
}
