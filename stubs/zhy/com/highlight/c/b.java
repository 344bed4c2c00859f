// Stand-in for the zhy Highlight guide library's rectangle shape: the clear area over the target.
package zhy.com.highlight.c;

import android.graphics.Path;
import android.graphics.RectF;

public class b {

    public void a(Path path, RectF targetRect) {
        path.addRect(targetRect, Path.Direction.CW);
    }
}
