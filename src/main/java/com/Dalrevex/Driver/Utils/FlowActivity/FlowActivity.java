/*
 * Manages a draggable floating status window that is drawn over other apps through WindowManager
 * as an application overlay. The constructor inflates the layout and restores the saved X/Y
 * offsets from a LocalSetting named "FlowLocation". show() builds the layout params and adds the
 * view, and remove() detaches it. mLayoutParams is created only in show(), so the touch handling
 * relies on show() having run first. A tap on the window launches the StartUp activity. A drag
 * moves the window and then animates it to the nearest side edge, where the new position is
 * persisted. startListening and stopListening swap the status texts and drawables.
 */
package com.Dalrevex.Driver.Utils.FlowActivity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Dalrevex.Driver.Activity.StartUp;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.blankj.utilcode.util.SizeUtils;

public class FlowActivity {
    private static final String TAG = "FlowActivity";

    /**
     * Cleared on ACTION_DOWN and set on ACTION_MOVE once a step exceeds one pixel; ACTION_UP reads
     * it to tell a tap from a drag.
     */
    public boolean isMove = false;
    /**
     * True only after addView succeeds; show() then just makes the view visible again, and
     * remove() clears it.
     */
    private boolean mAdded = false;
    public Context c;
    public LocalSetting Local;
    /**
     * Window offsets in pixels. They are loaded in the constructor, applied by show(), and updated
     * when a snap animation ends.
     */
    protected int mAddX = 0;
    protected int mAddY = 0;
    WindowManager mWindowManager;
    WindowManager.LayoutParams mLayoutParams;
    public RelativeLayout flow_rl;
    private LinearLayout flow_btn;
    private TextView tvStatusText;
    private ImageView iv_small_icon;
    private TextView tv_status_sub_text;
    private RelativeLayout circle;
    /**
     * Used to clamp the drag X and to pick which edge the window snaps to.
     */
    public int screenWidth;




    /**
     * Reads the display width and the saved position, inflates the layout, and wires the touch
     * listener; the window is not added until show() is called.
     */
    public FlowActivity(Context c){
        this.c = c;
        mWindowManager = (WindowManager) c.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        //获取屏幕宽度
        screenWidth = mWindowManager.getDefaultDisplay().getWidth();

        Local = new LocalSetting(this.c,"FlowLocation");
        mAddX = Local.GetInt("X");
        mAddY = Local.GetInt("Y");
        // A stored Y of 0 is treated as no saved value and replaced by half the display height,
        // which is written back. For example, a 2400 px tall display gives 1200.
        if (mAddY == 0){
            mAddY = mWindowManager.getDefaultDisplay().getHeight() / 2;
            Local.PutInt("Y",mAddY);
        }
        mInflate = View.inflate(c, R.layout.item_flow_activity, null);
        flow_rl = mInflate.findViewById(R.id.flow_rl);
        tvStatusText = mInflate.findViewById(R.id.tv_status_text);
        flow_btn = mInflate.findViewById(R.id.flow_btn);
        circle = mInflate.findViewById(R.id.circle);
        iv_small_icon = mInflate.findViewById(R.id.iv_small_icon);
        tv_status_sub_text = mInflate.findViewById(R.id.tv_status_sub_text);

        // Snapping only ever stores 0 or a right-edge X, so a nonzero X means the window sits on
        // the right and its content aligns to the end.
        if (mAddX != 0){
            flow_rl.setGravity(Gravity.END);
        }

        initTouchListener();







    }

    /**
     * Handles drag, tap and edge snapping on the inflated root view.
     */
    private void initTouchListener() {
        mInflate.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen coordinates of the previous event, so each delta is measured between
            // consecutive events rather than from the down point.
            private double mLastX;// 上一次位置的X.Y坐标
            private double mLastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Raw coordinates are used because the window itself moves, which would shift any
                // view-relative coordinates.
                double x = event.getRawX();
                double y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = x;
                        mLastY = y;
                        isMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (x > screenWidth) {
                            x = screenWidth;
                        }

                        double deltaX = x - mLastX;// 移动的距离
                        double deltaY = y - mLastY;

                        // Compound assignment of a double to an int field truncates, so an x of 10
                        // plus a delta of 2.7 becomes 12.
                        mLayoutParams.x += deltaX;
                        mLayoutParams.y += deltaY;
                        mWindowManager.updateViewLayout(mInflate, mLayoutParams);

                        // 记录当前坐标作为下一次计算的上一次移动的位置坐标
                        mLastX = x;
                        mLastY = y;

                        // Moves of at most one pixel on both axes still leave isMove false, so a
                        // slightly shaky press counts as a tap.
                        if (Math.abs(deltaX) > 1.0d || Math.abs(deltaY) > 1.0d) {
                            isMove = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // isMove值为false,说明是单击
                        if (!isMove) {
                            // A tap brings the app's StartUp activity forward as a launcher-style
                            // MAIN intent.
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.LAUNCHER");
                            intent.setComponent(new ComponentName(c, StartUp.class));
                            //至此还是没有成功打开一个新页面，必须加上这一句才OK
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            c.startActivity(intent);
                            break;
                        } else {
                            int targetX;
                            int targetY;
                            // 移动结束，使用属性动画移动控件，动画效果贴近屏幕
                            int screenHalf = screenWidth/2;
                            if (mLastX < screenHalf) {
                                targetX = 0;
                                flow_rl.setGravity(Gravity.START);
                            } else {
                                targetX = screenWidth - SizeUtils.dp2px(90);
                                flow_rl.setGravity(Gravity.END);
                            }
                            // The window top keeps the dragged window offset and stays fixed
                            // while only X animates.
                            targetY = mLayoutParams.y;
                            mLayoutParams.y = targetY;
                            int startX = mLayoutParams.x;
                            // The animator runs a 0 to 1 fraction for 500 ms with a bounce. Each
                            // update interpolates X, so a startX of 500, a targetX of 0 and a
                            // fraction of 0.5 give 250.
                            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                            animator.setDuration(500);
                            animator.setInterpolator(new BounceInterpolator());
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float fraction = animation.getAnimatedFraction();
                                    float x = startX + (targetX - startX) * fraction;
                                    mLayoutParams.x = (int) x;
                                    mLayoutParams.y = targetY;
                                    // The attachment check skips updateViewLayout once the view
                                    // has been removed, because WindowManager throws for a view it
                                    // does not hold.
                                    if (mInflate.isAttachedToWindow()) {
                                        mWindowManager.updateViewLayout(mInflate, mLayoutParams);
                                    }
                                }
                            });
                            int finalTargetX = targetX;
                            int finalTargetY = targetY;
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Pins the exact target, saves it so the constructor restores
                                    // it next time, and updates mAddX/mAddY so a later show()
                                    // reuses it.
                                    mLayoutParams.x = finalTargetX;
                                    mLayoutParams.y = finalTargetY;
                                    if (mInflate.isAttachedToWindow()) {
                                        mWindowManager.updateViewLayout(mInflate, mLayoutParams);
                                    }
                                    Local.PutInt("X",finalTargetX);
                                    Local.PutInt("Y",finalTargetY);
                                    mAddX = finalTargetX;
                                    mAddY = finalTargetY;
                                }
                            });
                            animator.start();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Root of the inflated layout. It is the view added to and removed from WindowManager.
     */
    View mInflate;// 展示的View

    /**
     * Synchronized so that concurrent calls cannot both pass the mAdded check and add the same
     * view twice.
     */
    public synchronized void show() {
        if (mInflate == null) {
            throw new IllegalStateException("FloatView can not be null");
        }

        if (mAdded) {
            mInflate.setVisibility(View.VISIBLE);
            return;
        }

        // 创建布局参数对象
        mLayoutParams = new WindowManager.LayoutParams();
        // 设置Window Type
        mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        mLayoutParams.format = PixelFormat.RGBA_8888;

        // 设置不可聚焦,且不阻碍事件传递到别的窗口
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // START|TOP makes x and y offsets from the top-left corner, matching how the stored
        // positions and snap targets are measured.
        mLayoutParams.gravity = Gravity.START | Gravity.TOP;


        mInflate.setVisibility(View.VISIBLE);

        // mAdded is set only after addView succeeds, so a failed attempt, for example without
        // overlay permission, is retried on the next show().
        try {
            mLayoutParams.x = mAddX;
            mLayoutParams.y = mAddY;
            mWindowManager.addView(mInflate, mLayoutParams);
            mAdded = true;
            // The listening look is applied only when DriverAPP reports GetStartOrder as true;
            // otherwise the texts stay as they were.
            if (DriverAPP.getInstance().GetStartOrder()){
                startListening();
            }
        }catch (Exception e){
            // 添加失败时，提示用户软件无权限
            Toast.makeText(c, "添加悬浮窗失败，请检查是否已授予悬浮窗权限", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "addView failed", e);
        }

    }

    /**
     * Detaches the view only if it is still attached, and resets mAdded so the next show() re-adds
     * it with fresh params. It always switches the UI to the resting state.
     */
    public void remove(){
        if (mInflate != null && mWindowManager != null) {
            // 检查 View 是否仍然附加到 WindowManager
            if (mInflate.isAttachedToWindow()) {
                mWindowManager.removeView(mInflate);
            }
            mAdded = false;
        }
        stopListening();
    }

    // 监听广播
    private Receiver receiver;
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * 显示听单中状态
     */
    public void startListening(){
        tvStatusText.setText("听单中");
        tv_status_sub_text.setText("点击休息");
        flow_btn.setBackgroundResource(R.drawable.bg_flow_started);
        circle.setBackgroundResource(R.drawable.shape_circle_border_o);
        iv_small_icon.setImageResource(R.mipmap.flow_icon);
    }

    /**
     * 显示已休息状态
     */
    public void stopListening(){
        tvStatusText.setText("已休息");
        tv_status_sub_text.setText("点击出车");
        flow_btn.setBackgroundResource(R.drawable.bg_flow_stoped);
        circle.setBackgroundResource(R.drawable.shape_circle_border_b);
        iv_small_icon.setImageResource(R.mipmap.flow_icon_o);
    }


    /**
     * 订单弹出失败提示
     */
    public void showOrderFailed(){
        // Replaces only the main status text and leaves the sub text and colours unchanged.
        if (mInflate != null && tvStatusText != null){
            tvStatusText.setText("订单弹出失败，请检查后台弹窗权限");
        }
    }
}
