/*
 * Callback receiving the tapped view plus its group and child positions.
 */
package com.Dalrevex.Driver.Utils.GroupRecylerAdapter;

import android.view.View;

public interface OnChildClickListener {
    void onChildClick(View v,int groupPosition,int childPosition);//当点击item的时候
}
