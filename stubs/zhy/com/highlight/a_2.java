// Stand-in for the zhy Highlight guide library under its shrunk name: the same overlay as HighLight.
package zhy.com.highlight;

import android.content.Context;
import android.view.View;

public class a_2 extends HighLight {

    public a_2(Context context) {
        super(context);
    }

    @Override
    public a_2 b(boolean intercept) {
        super.b(intercept);
        return this;
    }

    @Override
    public a_2 a(boolean autoRemove) {
        super.a(autoRemove);
        return this;
    }

    public a_2 a(View target, int tipLayoutId, zhy.com.highlight.b.a positioner, zhy.com.highlight.c.b shape) {
        addHighLight(target, tipLayoutId, positioner, shape);
        return this;
    }
}
