/*
 * Callback receiving the tapped group view and that group's position.
 */
package com.Dalrevex.Driver.Utils.GroupRecylerAdapter;

import android.view.View;

public interface OnGroupClickListener {
    void onGroupItemClick(View view,int groupPosition);//当点击Item的时候
}
