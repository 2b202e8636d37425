/*
 * Draws a divider under each row of a RecyclerView, picking the drawable from the adapter's view
 * type for that position. getItemOffsets reserves the space below each row and onDraw paints into
 * it, both through dividerFor, so the reserved height and the drawn height come from the same
 * drawable.
 */
package com.Dalrevex.Driver.Utils.GroupRecylerAdapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分组列表的分割线：组标题下画 titleDivider，子项下画 childDivider。
 * 每条分割线占用其图片的固有高度。
 */
public class GroupItemDecoration extends RecyclerView.ItemDecoration {

    private final GroupRecyclerAdapter adapter;
    private Drawable titleDivider;
    private Drawable childDivider;

    public GroupItemDecoration(GroupRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setTitleDivider(Drawable titleDivider) {
        this.titleDivider = titleDivider;
    }

    public void setChildDivider(Drawable childDivider) {
        this.childDivider = childDivider;
    }

    private Drawable dividerFor(int position) {
        // A view whose adapter position is unknown, such as one being removed, and any
        // out-of-range position get no divider and no space.
        if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
            return null;
        }
        return adapter.getItemViewType(position) == GroupRecyclerAdapter.TYPE_GROUP ? titleDivider : childDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        Drawable divider = dividerFor(parent.getChildAdapterPosition(view));
        // Also covers an unset divider for that row type, which then takes no space.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            Drawable divider = dividerFor(parent.getChildAdapterPosition(child));
            if (divider == null) continue;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and translation keeps the divider under the row while it
            // animates; a row whose bottom is 300 with margin 4 gets its divider at 304.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
