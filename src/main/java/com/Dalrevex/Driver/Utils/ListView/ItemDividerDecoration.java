/*
 * Draws a filled horizontal divider below each RecyclerView row except the last. getItemOffsets
 * reserves dividerHeight pixels under every item, and onDraw paints a rectangle into that gap. The
 * rectangle is inset by the parent's padding plus the given start and end padding.
 */
package com.Dalrevex.Driver.Utils.ListView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int dividerHeight;
    private final int paddingStart;
    private final int paddingEnd;

    public ItemDividerDecoration(int color, int dividerHeight, int paddingStart, int paddingEnd) {
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        this.dividerHeight = dividerHeight;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the bottom gap, including the last one, so blank space still follows the
        // final row even though no divider is drawn there.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingStart;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // This compares adapter positions, not child indexes, so only the true last item is
            // skipped, even when the list is scrolled partway.
            if (layoutParams.getViewLayoutPosition() == parent.getAdapter().getItemCount() - 1) continue;

            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerHeight;
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
