package com.bokecc.danceshow.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pads the thumbnail strip by offset pixels before its first and after its last item, so the
 * strip can scroll its ends under the crop window.
 */
public class ThumbnailSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int offset;
    private final int count;

    public ThumbnailSpacingDecoration(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = offset;
        }
        if (position == count - 1) {
            outRect.right = offset;
        }
    }
}
