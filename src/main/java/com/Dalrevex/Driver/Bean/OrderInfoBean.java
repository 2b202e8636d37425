/*
 * Binds an OrderBean and a DeleteOrderBean to the Android widgets that display them, together with
 * boolean flags and int counters, all public and mutable. Because it holds view references, the
 * same object carries both data and user-interface handles.
 */
package com.Dalrevex.Driver.Bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class OrderInfoBean implements Parcelable {
    public OrderBean bean;
    public AppCompatTextView busnumber,loc,nearby;
    /**
     * Nine flags, each starting false.
     */
    public boolean BeginRob = false, StartRob = false, isRobed = false, isSuited = false,isRobing = false,isTimeOut = false,isCanceled = false,isPrepared = false,isSelfRobed = false;
    public DeleteOrderBean deleteOrderBean;
    /**
     * RobTime starts at 3000, the only nonzero numeric default in this class.
     */
    public int TimeCount = 0,RobTime = 3000;
    public ProgressBar Progress;
    public TextView rob,rob1,JuLi_tv,time;
    public TextView JuLi_Title;
    public TextView EndLoc_tv,StartLoc_tv;
    public ImageView Speaker;
    public LinearLayout Rob,order_rob,order_rob_info;
    public RelativeLayout Play;
    public boolean isSelf = false;
    public int RobedTime = 0;

    /**
     * Returns 0, which under the Parcelable contract means the contents hold no special objects
     * such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
