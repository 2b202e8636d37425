/*
 * Circular, elevated image button that the user can drag anywhere inside its parent and that
 * remembers where it was left. A touch listener tells taps from drags by the distance moved since
 * the press. Taps go to the registered click listener. Drags move the view by rewriting its left
 * and top margins, clamped to the parent, and on release the view snaps to the nearer side or its
 * position is saved. The position is kept in a LocalSetting store under FABX, FABY and
 * HasFABLocation and is re-applied after the first layout of each attach. RelativeLayout alignment
 * rules are turned into plain margins first, because every move assumes margin-based placement.
 */
package com.Dalrevex.Driver.Utils.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;

public class DraggableImageView extends AppCompatImageView {

    private LocalSetting Local;
    private ViewGroup parentView;
    /**
     * Raw screen coordinates of the press point, used to measure the total distance moved against
     * the drag threshold.
     */
    private float downX, downY;
    /**
     * Raw screen coordinates at the last applied move, used to compute the change since the
     * previous move.
     */
    private int lastX, lastY;
    private boolean isDragging = false;
    /**
     * Cached parent size in pixels; 0 means the parent has not been measured yet, and most
     * positioning methods do nothing in that case.
     */
    private int parentWidth = 0, parentHeight = 0;
    /**
     * Kept here instead of being handed to the superclass, so that a click is dispatched only for
     * a press that did not turn into a drag.
     */
    private View.OnClickListener clickListener;
    private boolean enableSnapAnim = true;
    /**
     * Gap kept from the side after snapping. The field default is 16 raw pixels; only when XML
     * attributes are present does the default become 16 dp.
     */
    private int snapMargin = 16;
    private float shadowElevation = 8;
    /**
     * Becomes true once the view is positioned purely by left/top margins; alignment rules are
     * converted only while it is false.
     */
    private boolean isPositionInitialized = false;
    /**
     * Measured in dp and converted to pixels each time it is compared.
     */
    private static final int CLICK_DRAG_THRESHOLD = 15;

    /**
     * Makes the saved position get scheduled for restore only once per attach; onAttachedToWindow
     * resets it.
     */
    private boolean isFirstLayout = true;
    private boolean hasRestoredPosition = false;

    public DraggableImageView(Context context) {
        super(context);
        init(context, null);
    }

    public DraggableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DraggableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Position keys are read from and written to the "LoginState" store.
        Local=new LocalSetting(context,"LoginState");
        if (attrs != null) {
            try {
                // Styled attributes exist only when the view is inflated from XML. If reading them
                // fails, the stack trace is printed and the defaults stay.
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableImageView);
                enableSnapAnim = a.getBoolean(R.styleable.DraggableImageView_enableSnapAnim, true);
                snapMargin = a.getDimensionPixelSize(R.styleable.DraggableImageView_snapMargin,dp2px(16));
                shadowElevation = a.getDimension(R.styleable.DraggableImageView_shadowElevation, dp2px(8));
                a.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setElevation(shadowElevation);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the shorter side, so a non-square view is clipped to a circle anchored at
                // its top-left corner; for example, a 120x80 view shows an 80-pixel circle.
                int size = Math.min(view.getWidth(), view.getHeight());
                outline.setOval(0, 0, size, size);
            }
        });
        // Clipping to the oval outline makes both the image and the ripple circular.
        setClipToOutline(true);
        setBackground(createRippleDrawable());

        // Each of DOWN, MOVE, UP and CANCEL returns true and so consumes the gesture. Clicks
        // therefore never reach the normal View click path and are dispatched only from here.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        updateParentSize();

                        // A press is the last chance to convert alignment rules into margins if
                        // this did not happen after attach, for example because the parent was not
                        // yet measured.
                        if (!isPositionInitialized || parentWidth == 0 || parentHeight == 0) {
                            initializePosition();
                        }

                        // Raw screen coordinates are used because view-local coordinates would
                        // shift as the view itself moves under the finger.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        isDragging = false;
                        // Scales up as press feedback; UP and CANCEL scale it back to 1.
                        animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Change since the last applied move. It is truncated to int, and the next
                        // move measures from the truncated position.
                        int dx = (int) (event.getRawX() - lastX);
                        int dy = (int) (event.getRawY() - lastY);
                        // Straight-line distance from the press point. With a 15 dp threshold at
                        // density 2 (30 px), a move of (20, 20) gives about 28.3 and is still a
                        // tap, while (24, 24) gives about 33.9 and starts a drag.
                        float distance = (float) Math.sqrt(
                                Math.pow(event.getRawX() - downX, 2) +
                                        Math.pow(event.getRawY() - downY, 2)
                        );

                        // Once set, dragging stays on for the rest of the gesture; only DOWN
                        // clears it.
                        if (distance > dp2px(CLICK_DRAG_THRESHOLD)) {
                            isDragging = true;
                        }

                        // lastX/lastY stay at the press point until the threshold is crossed, so
                        // the first applied move includes all motion since the press and none of
                        // it is lost.
                        if (isDragging) {
                            updatePosition(dx, dy);
                            lastX = (int) event.getRawX();
                            lastY = (int) event.getRawY();
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                        animate().scaleX(1f).scaleY(1f).setDuration(150).start();

                        // A press without a drag counts as a click; when no listener is set, a
                        // toast appears instead.
                        if (!isDragging) {
                            if (clickListener != null) {
                                clickListener.onClick(DraggableImageView.this);
                            } else {
                                Toast.makeText(getContext(), "按钮被点击了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // After a drag, snapping saves the position once its animation ends;
                            // without snapping, the position is saved right away.
                            if (enableSnapAnim) {
                                snapToEdge();
                            } else {
                                saveCurrentPosition();
                            }
                        }
                        return true;

                    // A cancelled gesture never fires a click, but a drag in progress still ends
                    // with a snap or a save.
                    case MotionEvent.ACTION_CANCEL:
                        animate().scaleX(1f).scaleY(1f).setDuration(150).start();
                        if (isDragging) {
                            if (enableSnapAnim) {
                                snapToEdge();
                            } else {
                                saveCurrentPosition();
                            }
                        }
                        return true;
                }
                // Other actions, such as extra pointers, are not consumed.
                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach starts over, so a view that is detached and attached again restores and
        // converts its position anew.
        isPositionInitialized = false;
        hasRestoredPosition = false;
        isFirstLayout = true;

        // Posted so the parent has usually been laid out by then; if its size is still 0, the
        // conversion waits until the first press.
        post(new Runnable() {
            @Override
            public void run() {
                updateParentSize();
                if (parentWidth > 0 && parentHeight > 0) {
                    initializePosition();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateParentSize();

            // On the first changed layout with a measured parent, the restore is posted so it runs
            // after the current layout pass instead of changing params in the middle of it.
            if (isFirstLayout && parentWidth > 0 && parentHeight > 0) {
                isFirstLayout = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        restoreSavedPosition();
                    }
                });
            }

            // On later size changes, such as a smaller parent, this pulls the view back inside the
            // parent and saves the corrected position.
            if (isPositionInitialized && parentWidth > 0 && parentHeight > 0) {
                checkAndFixBoundary();
            }
        }
    }

    private void restoreSavedPosition() {
        if (hasRestoredPosition) {
            return;
        }

        // With nothing saved, the layout-defined placement is kept and the restore is marked done.
        if (!Local.GetBoolean("HasFABLocation")) {
            hasRestoredPosition = true;
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();

        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;

        int savedLeft = Local.GetInt("FABX");
        int savedTop = Local.GetInt("FABY");

        // Clamps the saved position into the current parent. For a 1080-pixel-wide parent and a
        // 150-pixel view, maxLeft is 930, so a saved 1000 becomes 930. If the view is wider than
        // the parent, maxLeft is negative and the result is 0.
        int maxLeft = parentWidth - getWidth();
        int maxTop = parentHeight - getHeight();

        savedLeft = Math.max(0, Math.min(savedLeft, maxLeft));
        savedTop = Math.max(0, Math.min(savedTop, maxTop));

        // Alignment rules are removed so that RelativeLayout places the view by its left/top
        // margins instead of anchoring it to an edge or the centre.
        if (parentView instanceof RelativeLayout) {
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) params;
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                rlp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                rlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
                rlp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                rlp.removeRule(RelativeLayout.CENTER_VERTICAL);
            }
        }

        marginParams.leftMargin = savedLeft;
        marginParams.topMargin = savedTop;
        setLayoutParams(marginParams);
        // Setting this makes any posted convertAlignToMargin skip its work, so it does not
        // overwrite the restored margins.
        isPositionInitialized = true;
        hasRestoredPosition = true;
    }

    /**
     * Writes the margins only when both are non-negative and the parent has been measured; the
     * flag written here is what restoreSavedPosition checks first.
     */
    private void saveCurrentPosition() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            int currentLeft = marginParams.leftMargin;
            int currentTop = marginParams.topMargin;

            if (currentLeft >= 0 && currentTop >= 0 && parentWidth > 0 && parentHeight > 0) {
                Local.PutInt("FABX", currentLeft);
                Local.PutInt("FABY", currentTop);
                Local.PutBoolean("HasFABLocation", true);
            }
        }
    }

    private void updateParentSize() {
        if (parentView == null) {
            // The parent is looked up once and cached. Its width and height read 0 until it has
            // been laid out.
            parentView = (ViewGroup) getParent();
        }
        if (parentView != null) {
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }
    }

    /**
     * Clamps each axis on its own, and a negative left or top wins over an overflow on the right
     * or bottom. The params are applied and saved only when something changed.
     */
    private void checkAndFixBoundary() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        int currentLeft = marginParams.leftMargin;
        int currentTop = marginParams.topMargin;

        // A negative value means the view sticks out past the right edge. For example, parent
        // 1080, left 1000 and width 150 give -70, and left is moved to 930.
        int rightDistance = parentWidth - currentLeft - getWidth();
        int bottomDistance = parentHeight - currentTop - getHeight();

        boolean needsFix = false;

        if (currentLeft < 0) {
            marginParams.leftMargin = 0;
            needsFix = true;
        } else if (rightDistance < 0) {
            marginParams.leftMargin = parentWidth - getWidth();
            needsFix = true;
        }

        if (currentTop < 0) {
            marginParams.topMargin = 0;
            needsFix = true;
        } else if (bottomDistance < 0) {
            marginParams.topMargin = parentHeight - getHeight();
            needsFix = true;
        }

        if (needsFix) {
            setLayoutParams(marginParams);
            saveCurrentPosition();
        }
    }

    /**
     * Has three outcomes. For a parent that is not a RelativeLayout, the margins are used as they
     * are. A RelativeLayout without parent-alignment rules only gets its margins clamped. With
     * such rules, the conversion is posted.
     */
    private void initializePosition() {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }

        if (parentView == null || parentWidth == 0 || parentHeight == 0) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();

        if (!(params instanceof RelativeLayout.LayoutParams)) {
            isPositionInitialized = true;
            return;
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) params;

        boolean hasAlignParentRule = rlp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM) != 0 ||
                rlp.getRule(RelativeLayout.ALIGN_PARENT_TOP) != 0 ||
                rlp.getRule(RelativeLayout.ALIGN_PARENT_RIGHT) != 0 ||
                rlp.getRule(RelativeLayout.ALIGN_PARENT_END) != 0 ||
                rlp.getRule(RelativeLayout.ALIGN_PARENT_START) != 0 ||
                rlp.getRule(RelativeLayout.CENTER_IN_PARENT) != 0 ||
                rlp.getRule(RelativeLayout.CENTER_HORIZONTAL) != 0 ||
                rlp.getRule(RelativeLayout.CENTER_VERTICAL) != 0;

        if (!hasAlignParentRule) {
            checkAndFixBoundary();
            isPositionInitialized = true;
            return;
        }

        // Posted so that the on-screen location reflects the rule-based layout. The flag is
        // checked again because a restore may have positioned the view in the meantime.
        post(new Runnable() {
            @Override
            public void run() {
                if (!isPositionInitialized) {
                    convertAlignToMargin();
                }
            }
        });
    }

    /**
     * Turns the current rule-based placement into equivalent margins so the view does not visibly
     * jump. For example, a view at screen (930, 1700) in a parent at (0, 200) gets margins 930 and
     * 1500.
     */
    private void convertAlignToMargin() {
        if (parentView == null || parentWidth == 0 || parentHeight == 0) {
            return;
        }

        ViewGroup.LayoutParams params = getLayoutParams();

        if (!(params instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) params;

        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int viewScreenX = location[0];
        int viewScreenY = location[1];

        int[] parentLocation = new int[2];
        parentView.getLocationOnScreen(parentLocation);
        int parentScreenX = parentLocation[0];
        int parentScreenY = parentLocation[1];

        // Offsets come from screen positions because, under alignment rules, the existing margins
        // do not describe where the view actually sits.
        int leftMargin = viewScreenX - parentScreenX;
        int topMargin = viewScreenY - parentScreenY;

        int maxLeft = parentWidth - getWidth();
        int maxTop = parentHeight - getHeight();

        leftMargin = Math.max(0, Math.min(leftMargin, maxLeft));
        topMargin = Math.max(0, Math.min(topMargin, maxTop));

        rlp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_END);
        rlp.removeRule(RelativeLayout.ALIGN_PARENT_START);
        rlp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        rlp.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.removeRule(RelativeLayout.CENTER_VERTICAL);

        rlp.leftMargin = leftMargin;
        rlp.topMargin = topMargin;

        setLayoutParams(rlp);
        isPositionInitialized = true;
    }

    /**
     * Adds the change to the current margins and clamps the result. With left 900, dx 100, parent
     * 1080 and view 150, the new left is min(1000, 930) = 930.
     */
    private void updatePosition(int dx, int dy) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;

        // The parent size is read again on every move in case the parent was resized during the
        // drag.
        if (parentView != null) {
            parentWidth = parentView.getWidth();
            parentHeight = parentView.getHeight();
        }

        if (parentWidth <= 0 || parentHeight <= 0) {
            return;
        }

        int newLeft = marginParams.leftMargin + dx;
        int newTop = marginParams.topMargin + dy;

        int maxLeft = parentWidth - getWidth();
        int maxTop = parentHeight - getHeight();

        newLeft = Math.max(0, Math.min(newLeft, maxLeft));
        newTop = Math.max(0, Math.min(newTop, maxTop));

        marginParams.leftMargin = newLeft;
        marginParams.topMargin = newTop;
        setLayoutParams(marginParams);
    }

    /**
     * Snaps horizontally to whichever side is closer, keeping snapMargin from it. Vertically, the
     * view moves only when it is within snapMargin of the top or bottom. With parent 1080 and view
     * 150, left 400 leaves 530 on the right and goes to 16, while left 600 leaves 330 and goes to
     * 914.
     */
    private void snapToEdge() {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }

        if (parentView == null || parentWidth == 0 || parentHeight == 0) {
            updateParentSize();
            if (parentWidth == 0 || parentHeight == 0) {
                return;
            }
        }

        ViewGroup.LayoutParams params = getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        int currentLeft = marginParams.leftMargin;
        int currentTop = marginParams.topMargin;

        // Negative margins are first brought to 0 so that the side distances are computed from a
        // position inside the parent.
        if (currentLeft < 0 || currentTop < 0) {
            currentLeft = Math.max(0, currentLeft);
            currentTop = Math.max(0, currentTop);
        }

        int maxLeft = parentWidth - getWidth();
        int maxTop = parentHeight - getHeight();
        currentLeft = Math.min(currentLeft, maxLeft);
        currentTop = Math.min(currentTop, maxTop);

        int rightDistance = parentWidth - currentLeft - getWidth();
        int bottomDistance = parentHeight - currentTop - getHeight();

        // On a tie between the two sides, the view goes to the right side.
        int targetLeft = currentLeft < rightDistance ? snapMargin : parentWidth - getWidth() - snapMargin;
        int targetTop = currentTop < snapMargin ? snapMargin :
                bottomDistance < snapMargin ? parentHeight - getHeight() - snapMargin : currentTop;

        // The final clamp keeps the target inside the parent even when snapMargin does not fit,
        // for example when the parent is barely wider than the view.
        targetLeft = Math.max(0, Math.min(targetLeft, parentWidth - getWidth()));
        targetTop = Math.max(0, Math.min(targetTop, parentHeight - getHeight()));

        if (enableSnapAnim) {
            animatePosition(currentLeft, currentTop, targetLeft, targetTop);
        } else {
            marginParams.leftMargin = targetLeft;
            marginParams.topMargin = targetTop;
            setLayoutParams(marginParams);
            saveCurrentPosition();
        }
    }

    /**
     * Runs two 300 ms decelerating integer animators, one per margin, started one after the other
     * so they move together. Saving is attached only to the end of the left animator.
     */
    private void animatePosition(int fromLeft, int fromTop, int toLeft, int toTop) {
        ValueAnimator leftAnim = ValueAnimator.ofInt(fromLeft, toLeft);
        ValueAnimator topAnim = ValueAnimator.ofInt(fromTop, toTop);
        leftAnim.setDuration(300);
        topAnim.setDuration(300);
        leftAnim.setInterpolator(new DecelerateInterpolator());
        topAnim.setInterpolator(new DecelerateInterpolator());

        leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The layout params are fetched on each frame so each update writes into the
                // params currently set on the view.
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.leftMargin = (Integer) animation.getAnimatedValue();
                    setLayoutParams(mlp);
                }
            }
        });

        topAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.topMargin = (Integer) animation.getAnimatedValue();
                    setLayoutParams(mlp);
                }
            }
        });

        leftAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                saveCurrentPosition();
            }
        });

        leftAnim.start();
        topAnim.start();
    }

    /**
     * The oval mask limits the ripple to the circle. The null content layer means the background
     * draws nothing except the ripple.
     */
    private RippleDrawable createRippleDrawable() {
        ShapeDrawable mask = new ShapeDrawable(new OvalShape());
        mask.getPaint().setColor(0x33000000);
        return new RippleDrawable(
                ColorStateList.valueOf(0x66000000),
                null,
                mask
        );
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setShadowElevation(float elevation) {
        // The elevation is applied at once; the stored value is read only during init.
        this.shadowElevation = elevation;
        setElevation(elevation);
    }

    public void setEnableSnapAnim(boolean enable) {
        // Takes effect at the next release.
        this.enableSnapAnim = enable;
    }

    private int dp2px(float dp) {
        // Converts dp to the nearest pixel. For example, 15 dp at density 2.75 gives 41.25 + 0.5,
        // which truncates to 41.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
