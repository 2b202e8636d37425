/*
 * A RelativeLayout that passes its touches to ViewDragHelper so the thumb child can be dragged
 * sideways between its laid-out left and an end position. The drag callbacks keep origin, offset
 * and released in step, and onLayout puts the offset back so a relayout does not snap the thumb
 * home. On release the thumb either settles at the end or returns to the origin; the settle
 * animation runs through computeScroll. onReleased fires once the thumb comes to rest at the end.
 * init() clears released and offset so the thumb can be slid again.
 */
package com.Dalrevex.Driver.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.Dalrevex.Driver.R;

/**
 * 右滑确认控件。滑块是 id 为 slide 的子 View（没有时取最后一个子 View，即画在最上层的那个），
 * 其余子 View 是底下的轨道。滑块只能水平拖动：
 * 拖到右端（松手时超过行程的 80% 或快速右甩）就停在右端并回调 onReleased()，否则弹回原位；
 * 拖动中位置每变一次回调 onChanged()。init() 把滑块放回原位，可以再次滑动。
 * 滑块比轨道窄时右端是轨道右边缘；滑块与轨道同宽时，滑块整体滑出右边。
 */
public class SlideRightViewDragHelper extends RelativeLayout {

    public interface OnReleasedListener {
        void onReleased();

        void onChanged();
    }

    private ViewDragHelper dragHelper;
    private View thumb;
    private OnReleasedListener listener;
    // 滑块布局时的 left（原位）
    private int origin = 0;
    // 滑块相对原位的水平偏移
    private int offset = 0;
    // 已经滑到右端并回调过
    private boolean released = false;

    public SlideRightViewDragHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void setOnReleasedListener(OnReleasedListener listener) {
        this.listener = listener;
    }

    /**
     * 滑块回到原位，可以再次滑动
     */
    public void init() {
        released = false;
        // abort jumps any running settle to its final spot, and that updates offset through
        // onViewPositionChanged, so the line below moves the thumb back from where it really is.
        dragHelper.abort();
        View v = getThumb();
        if (v != null && offset != 0) {
            v.offsetLeftAndRight(-offset);
        }
        offset = 0;
        invalidate();
    }

    private View getThumb() {
        // findViewById also searches nested children, so the parent check rejects a deeper view
        // with this id. A cached thumb that was removed from this layout is looked up again.
        if (thumb == null || thumb.getParent() != this) {
            thumb = findViewById(R.id.slide);
            if (thumb == null || thumb.getParent() != this) {
                thumb = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
            }
        }
        return thumb;
    }

    /**
     * 滑块原位的 left
     */
    private int originLeft() {
        return origin;
    }

    /**
     * 滑块到右端时的 left
     */
    private int endLeft() {
        View v = getThumb();
        // Width 600, right padding 20 and thumb width 120 give an end of 460. A thumb as wide as
        // the track gives end <= origin, so the end becomes getWidth() and the thumb slides fully
        // out.
        int end = getWidth() - getPaddingRight() - v.getWidth();
        if (end <= originLeft()) {
            end = getWidth();
        }
        return end;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout puts children back at their layout positions and drops the drag offset.
        // After a completed slide the offset is recomputed, so the thumb stays at the end even if
        // the width changed.
        super.onLayout(changed, l, t, r, b);
        // 重新布局后保持拖动位置
        View v = getThumb();
        if (v == null) return;
        origin = v.getLeft();
        if (offset != 0) {
            if (released) {
                offset = endLeft() - v.getLeft();
            }
            v.offsetLeftAndRight(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this layout.
        return true;
    }

    @Override
    public void computeScroll() {
        // This advances the settle animation started by settleCapturedViewAt and asks for another
        // frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // After a completed slide the thumb can't be grabbed again until init() clears
            // released.
            return !released && isEnabled() && child == getThumb();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            // 拖动时不让列表等父容器抢走手势
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A range above zero lets ViewDragHelper capture the thumb from onInterceptTouchEvent
            // even when the thumb itself is clickable.
            return endLeft() - originLeft();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return Math.max(originLeft(), Math.min(left, endLeft()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top keeps every drag horizontal.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Every move, settle frames included, updates offset, which onLayout and init rely on.
            offset = left - origin;
            if (listener != null && dx != 0) {
                listener.onChanged();
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int origin = originLeft();
            int end = endLeft();
            int left = releasedChild.getLeft();
            // With origin 0 and end 460, the thumb goes to the end from left >= 368, or on a
            // rightward fling faster than 4 × the minimum velocity once left >= 153 (460 / 3 in
            // integer math).
            boolean toEnd = left - origin >= (end - origin) * 0.8f
                    || (xvel > dragHelper.getMinVelocity() * 4 && left - origin >= (end - origin) / 3);
            if (toEnd) {
                // Setting released before the settle starts makes tryCaptureView refuse a new grab
                // during the animation.
                released = true;
            }
            dragHelper.settleCapturedViewAt(toEnd ? end : origin, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // 滑块停稳在右端后回调
            if (state == ViewDragHelper.STATE_IDLE && released && listener != null) {
                View v = getThumb();
                // The position check makes the callback fire only when the thumb actually rests at
                // the end.
                if (v != null && v.getLeft() == endLeft()) {
                    listener.onReleased();
                }
            }
        }
    }
}
