/*
 * Binds a RecyclerView list of OrderInfoBean entries into order cards, picking a phone-order or
 * location-order layout from each order's ordertype string. onBindViewHolder builds the serial
 * title and the customer rank line, wires the play and grab areas to the OnItemClickListener with
 * the bound position, then fills either the distance and address fields or the broadcast label. It
 * then picks a grab-button state from the per-order flags and timing values, compared against
 * SystemConfigBean thresholds. Binding also writes back into the shown beans: a computed distance
 * string is cached in bean.longs, and isTimeOut is set once an order passes the close threshold.
 * The listener's SetControl runs at the end of every bind that gets that far, and any exception is
 * sent to the crash reporter instead of propagating.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeleteOrderBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.LocationBean;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.OrderInfoBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.math.BigDecimal;
import java.util.List;

public class BaseAdapter extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {
private Context context;
    /**
     * Backing list read by getItemCount, getItemViewType and onBindViewHolder; SetData swaps this
     * reference without copying.
     */
    List<OrderInfoBean> datas;
    private SystemConfigBean config;
    private OnItemClickListener mOnItemClickListener;
    private DriverAPP app;
    /**
     * Binding needs the listener and the config to be non-null: every bind calls the listener, and
     * the distance and grab-state branches read config fields.
     */
    public BaseAdapter(Context context,List<OrderInfoBean> datas,OnItemClickListener onItemClickListener,SystemConfigBean config){
        this.datas=datas;
        this.config=config;
        this.mOnItemClickListener=onItemClickListener;
        this.context=context;
        app=DriverAPP.getInstance();
        // permitAll turns off every StrictMode thread check on the thread that builds the adapter,
        // and the policy stays in force on that thread after construction.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    /**
     * Only replaces the list reference and makes no notify call, so the caller has to call
     * notifyDataSetChanged (or a narrower notify) before the RecyclerView sees the new items.
     */
    public void SetData(List<OrderInfoBean> list)
    {
        datas=list;
    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view type 2 (location orders) gets the location layout; types 1 and 3 and the
        // default 0 share the phone-order layout, so BaseViewHolder must cope with ids that one of
        // the layouts lacks.
        int layoutId= R.layout.item_phoneorder;
        if(viewType==2)
            layoutId= R.layout.item_locorder;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    /**
     * True when the driver state's licenseid equals the order's best field; a null order, no
     * driver state or a null licenseid gives false, and a null best compares unequal.
     */
    private boolean isBestOrder(OrderBean bean)
    {
        if(bean==null)
            return false;
        DriverStateBean bean1=app.GetDriverState();
        if(bean1==null || bean1.licenseid==null)
            return false;

        return bean1.licenseid.equals(bean.best);
    }
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        try
        {
            final OrderInfoBean orderInfo=datas.get(position);
            // The serial keeps only its last six characters, e.g. "ABC123456" shows as
            // "No.123456"; a serial shorter than six throws StringIndexOutOfBoundsException, which
            // the catch at the end reports.
            SpannableStringBuilder title =new SpannableStringBuilder("No."+orderInfo.bean.serial.substring(orderInfo.bean.serial.length()-6));
            AbsoluteSizeSpan span= new AbsoluteSizeSpan(20,true);
            // Span 0..3 covers exactly the "No." prefix and draws it at 20 dip (the true flag
            // makes the size device-independent); the digits keep the view's own text size.
            title.setSpan(span, 0,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // resend==1 appends the resend marker and turns the serial red; the else branch must
            // reset the colour explicitly because holders are recycled from other rows.
            if(orderInfo.bean.resend==1) {
                title.append(" - 重发");
                holder.pageritem_serial.setTextColor(context.getResources().getColor(R.color.red));
            }
            else
                holder.pageritem_serial.setTextColor(Color.parseColor("#363e52"));

            holder.pageritem_serial.setText(title);

            // Ranks 0 to 4 map to a label and a badge drawable, and rank 5 shares rank 4's; any
            // other value leaves the label empty and does not touch the badge background.
            String rank="";
             if(orderInfo.bean.rank==0)
            {
               rank="青铜";
               holder.pageritem_rank.setBackgroundResource(R.mipmap.user_qingtong);
            }
            else if(orderInfo.bean.rank==1)
            {
                rank="白银";
                holder.pageritem_rank.setBackgroundResource(R.mipmap.user_baiyin);
            }
            else if(orderInfo.bean.rank==2)
            {
                rank="黄金";
                holder.pageritem_rank.setBackgroundResource(R.mipmap.user_huangjin);
            }
            else if(orderInfo.bean.rank==3)
            {
                rank="钻石";
                holder.pageritem_rank.setBackgroundResource(R.mipmap.user_zuanshi);
            }
            else if(orderInfo.bean.rank==4||orderInfo.bean.rank==5)
            {
                rank="至尊";
                holder.pageritem_rank.setBackgroundResource(R.mipmap.user_zhizun);
            }
            // Builds label（sum/bad） with full-width parentheses; when bad>0 the span runs from
            // just after the slash to just before the closing full-width parenthesis, so in
            // "label（12/3）" only the 3 is red.
            String ff=rank+"（"+ orderInfo.bean.sum+"/"+orderInfo.bean.bad+"）";
            SpannableStringBuilder ii =new SpannableStringBuilder(ff);

            if(orderInfo.bean.bad>0)
               ii.setSpan(new ForegroundColorSpan(Color.RED), ff.indexOf("/")+1, ff.indexOf("）"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.pageritem_ordersum.setText(ii);

            // Listeners capture the position given to this bind, so callbacks report that index
            // until the row is bound again.
            holder.pageritem_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onSpeakerClick(v,position);
                }
            });
            // Returning false leaves the long press unconsumed, so the View can still deliver a
            // click when the touch ends.
            holder.pageritem_play.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onLongClick(v,position);
                    return false;
                }
            });

            // performAccessibilityAction returns true without calling super, so actions requested
            // on the grab area through accessibility, such as a click, are reported as handled but
            // never performed; touch clicks still reach the listeners below.
            holder.pageritem_rob.setAccessibilityDelegate(new View.AccessibilityDelegate()
            {

                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {

                    return true;

                }
            });

            holder.pageritem_rob.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    mOnItemClickListener.onRobBtnClick(v,position);
                }
            });
            holder.pageritem_rob.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickListener.onRobBtnLongClick(v,position);
                    return false;
                }
            });
            // Only events whose source equals SOURCE_MOUSE exactly are forwarded, and returning
            // false lets the View carry on with its normal generic-motion handling.
            holder.pageritem_rob.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    //判断是否为鼠标事件
                    if(event.getSource() == InputDevice.SOURCE_MOUSE)
                    {
                        mOnItemClickListener.onMouseEvent(v,position);
                    }
                    return false;
                }
            });

            String ordertype=orderInfo.bean.ordertype;
            // Same test as view type 2 in getItemViewType: an exact "WeChat", or a type containing
            // Android, IOS or Loc, counts as a location order.
            if(ordertype.equals("WeChat") || ordertype.contains("Android") || ordertype.contains("IOS")||ordertype.contains("Loc"))
            {
                // bean.longs caches the formatted distance on the shared bean, so the driver's
                // location is read only on the first bind, and later binds show the distance from
                // that moment. GetLocation returning null here sends the bind into the catch.
                if(orderInfo.bean.longs==null)
                {
                    LocationBean locationBean=DriverAPP.getInstance().GetLocation();
                    LatLng startP =new LatLng(locationBean.getLatitude(),locationBean.getLongitude());
                    LatLng endP =new LatLng(orderInfo.bean.lat,orderInfo.bean.lng );

                    double distance = AMapUtils.calculateLineDistance(startP, endP);


                    // Above 1000 m the distance is shown in kilometres, rounded half-up to two
                    // places, e.g. 1234.5 m becomes 1.23公里; otherwise it is truncated to whole
                    // metres, e.g. 987.9 m becomes 987米. Going through Double.toString keeps
                    // BigDecimal from taking on binary fraction digits.
                    if (distance > 1000) {
                        BigDecimal big1 = new BigDecimal(Double.toString(distance));
                        BigDecimal big2 = new BigDecimal(Double.toString(1000));
                        orderInfo.bean.longs=big1.divide(big2, 2, BigDecimal.ROUND_HALF_UP)+"公里";
                    }
                    else
                        orderInfo.bean.longs=((long)distance)+"米";

                    // The distance caption depends on whether this driver has already joined the
                    // order.
                    if(orderInfo.isSelfRobed)
                        holder.JuLi_Title.setText("参与时距您");
                    else
                        holder.JuLi_Title.setText("报单时距您");

                    holder.JuLi_tv.setText(orderInfo.bean.longs);
                }
                else
                {
                    if(orderInfo.isSelfRobed)
                        holder.JuLi_Title.setText("参与时距您");
                    else
                        holder.JuLi_Title.setText("报单时距您");

                    holder.JuLi_tv.setText(orderInfo.bean.longs);

                }
                holder.StartLoc_tv.setText(orderInfo.bean.from);
                // A non-empty remark replaces the destination text in the end-location field.
                if(StringUtils.isEmpty(orderInfo.bean.remark))
                    holder.EndLoc_tv.setText(orderInfo.bean.to);
                else
                    holder.EndLoc_tv.setText(orderInfo.bean.remark);

                holder.pageritem_type.setText("实时位置订单");
            }
            else
                holder.pageritem_type.setText("电话广播订单");
            // The best-order tag and background are set or cleared on every bind, so a recycled
            // row does not keep another order's orange highlight.
            if(isBestOrder(orderInfo.bean))
            {
                holder.order_best_tag.setVisibility(View.VISIBLE);
                holder.order_root.setBackgroundColor(0xffda742e);
            }
            else
            {
                holder.order_best_tag.setVisibility(View.GONE);
                holder.order_root.setBackgroundColor(0xff000000);
            }
            // Grabbed orders hide the grab button and instead show the winning vehicle's details
            // from deleteOrderBean, which must be non-null in this state.
            if(orderInfo.isRobed) {
                holder.order_rob_info.setVisibility(View.GONE);
                DeleteOrderBean bean =orderInfo.deleteOrderBean;
                holder.order_rob.setVisibility(View.GONE);
                // A separator goes in after the first two characters of bn, e.g. "AB1234" becomes
                // "AB·1234"; a bn shorter than two characters throws and lands in the catch.
                StringBuilder stringBuilder =new StringBuilder(bean.bn);
                stringBuilder.insert(2, '·');
                holder.busnumber.setText(stringBuilder.toString());
                holder.loc.setText(bean.district);

                String value = "";
                double distance=0;

                // Straight-line distance is shown only for types other than Digit and Tel whose
                // order coordinates are both non-zero. A positive distance in deleteOrderBean is
                // used as-is; otherwise it is measured from the vehicle's lat/lng to the order's,
                // then formatted with the same kilometre/metre rule as above.
                if(!ordertype.equals("Digit") && !ordertype.equals("Tel"))
                {
                    if (orderInfo.bean.lat!=0 && orderInfo.bean.lng!=0) {

                        if(bean.distance>0)
                            distance=bean.distance;
                        else
                        {
                            LatLng startP = new LatLng(bean.lat, bean.lng);
                            // 比较坐标，开始统计距离
                            LatLng endP = new LatLng(orderInfo.bean.lat, orderInfo.bean.lng);
                            distance = AMapUtils.calculateLineDistance(startP, endP);
                        }

                        if (distance > 1000) {
                            BigDecimal big1 = new BigDecimal(Double.toString(distance));
                            BigDecimal big2 = new BigDecimal(Double.toString(1000));
                            value = big1.divide(big2, 2, BigDecimal.ROUND_HALF_UP) + "公里";
                        } else
                            value = ((long) distance) + "米";

                        // ShowPOI==0 swaps the POI text for the long-press prompt; any other value
                        // shows bean.poi.
                        if (config.ShowPOI == 0)
                            holder.nearby.setText("直距" + value + " 长按查看详情");
                        else
                            holder.nearby.setText("直距" + value + " " + bean.poi);
                    }
                    else
                    {
                        if (config.ShowPOI == 0)
                            holder.nearby.setText("长按查看详情");
                        else
                            holder.nearby.setText(bean.poi);
                    }
                }
                else
                {
                    if (config.ShowPOI == 0)
                        holder.nearby.setText("长按查看详情");
                    else
                        holder.nearby.setText(bean.poi);
                }
                holder.order_rob_info.setVisibility(View.VISIBLE);
                holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_robed);
            }
            else
            {
                holder.order_rob_info.setVisibility(View.GONE);
                holder.order_rob.setVisibility(View.VISIBLE);

                // The int cast applies to the millisecond difference before the division, giving
                // whole seconds, e.g. timeout 61000 and time 0 give (61000-0-1000)/1000 = 60; a
                // difference outside int range wraps before dividing.
                long TimeoutTS=(int)(orderInfo.bean.timeout-orderInfo.bean.time-1000)/1000;

                // States are checked in a fixed priority: closed by the oc threshold first, then
                // canceled, then preparing, then the StartRob flow. Reaching the threshold also
                // sets isTimeOut on the model as a side effect of binding.
                if(TimeoutTS>=config.oc)
                {
                    orderInfo.isTimeOut=true;
                    holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_disable);
                    holder.rob.setText("订单已关闭");
                    holder.rob1.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                }
                else if(orderInfo.isCanceled){
                    holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_disable);
                    holder.rob.setText("乘客已取消");
                    holder.rob1.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                }
                else if(orderInfo.isPrepared){
                    holder.order_rob.setVisibility(View.VISIBLE);
                    holder.order_rob_info.setVisibility(View.GONE);
                    holder.rob.setText("订单分配中");
                    holder.rob1.setVisibility(View.GONE);
                    holder.time.setVisibility(View.GONE);
                    holder.rob.setVisibility(View.VISIBLE);
                    holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_disable);
                }
                else
                {
                    if(orderInfo.StartRob)
                    {
                      if(orderInfo.isRobing)
                     {
                        holder.pageritem_rob.setBackgroundResource(R.drawable.robing_bg);
                        holder.rob1.setVisibility(View.GONE);
                        holder.time.setVisibility(View.GONE);
                    }
                      else
                      {
                          // Before BeginRob, TimeoutTS is divided by config.jifen. A quotient of 0
                          // shows the plain grab button with the counters hidden; otherwise the
                          // wait background shows the quotient, e.g. TimeoutTS 25 with jifen 10
                          // shows 2. A jifen of 0 throws ArithmeticException, which the catch
                          // reports.
                          if(!orderInfo.BeginRob)
                          {
                              long time=((TimeoutTS)/config.jifen);
                              if(time==0) {
                                  holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_bg);
                                  holder.rob.setText("参与接单");
                                  holder.rob1.setText("");
                                holder.time.setText("");
                                  if (holder.time.getVisibility() != View.GONE)
                                    holder.time.setVisibility(View.GONE);
                                   if (holder.rob1.getVisibility() != View.GONE)
                                      holder.rob1.setVisibility(View.GONE);

                              }
                              else
                              {
                                  holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_wait);
                                  holder.rob.setText("延时");
                                  holder.rob1.setText("参与");
                                    holder.time.setText(""+time);
                                  if (holder.time.getVisibility() != View.VISIBLE)
                                       holder.time.setVisibility(View.VISIBLE);
                                   if(holder.rob1.getVisibility()!=View.VISIBLE)
                                       holder.rob1.setVisibility(View.VISIBLE);
                              }
                          }
                          else
                          {
                                 // Once BeginRob is set, the same quotient only chooses the label
                                 // and background, while the counter shows
                                 // (RobTime-RobedTime)/1000 in seconds, e.g. a gap of 5000 ms
                                 // shows 5.
                                 long time=((TimeoutTS)/config.jifen);
                              if(time == 0)
                                {
                                    holder.rob.setText("参与接单");
                                    holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_bg);
                                }
                              else
                                {
                                    holder.rob.setText("延时参与");
                                    holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_wait);
                                 }
                                holder.rob1.setText("");
                                holder.time.setText(""+((orderInfo.RobTime-orderInfo.RobedTime)/1000));
                                if (holder.time.getVisibility() != View.VISIBLE)
                                    holder.time.setVisibility(View.VISIBLE);
                                if (holder.rob1.getVisibility() != View.GONE)
                                   holder.rob1.setVisibility(View.GONE);
                          }
                      }
                    }
                    else
                    {
                        // Before StartRob the button is disabled and the counter shows TimeCount,
                        // left blank when it is 0.
                        holder.pageritem_rob.setBackgroundResource(R.drawable.roborder_disable);
                        holder.rob.setText("准备参与");
                        if(orderInfo.TimeCount!=0)
                            holder.time.setText(""+orderInfo.TimeCount);
                        else
                            holder.time.setText("");
                        holder.rob1.setVisibility(View.GONE);
                        holder.time.setVisibility(View.VISIBLE);
                   }
                }
            }
            // Runs after every state above is applied, so the listener can adjust or override any
            // view of this row.
            mOnItemClickListener.SetControl(holder,position);
       }
        catch (Exception e)
        {

            // Any failure during binding is reported as a caught exception and swallowed; the row
            // may then be left partly bound with values from an earlier item.
            CrashReport.postCatchedException(e);
        }
    }



    @Override
    public int getItemCount() {

        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 1 for Digit and Tel, 2 for location types, 3 for MOC and otherwise the default
        // 0. Digit and Tel are tested first. A null ordertype throws here, outside any catch.
        final OrderInfoBean orderInfo=datas.get(position);
        String ordertype=orderInfo.bean.ordertype;
        if(ordertype.equals("Digit") || ordertype.equals("Tel"))
            return 1;
        else if(ordertype.equals("WeChat") || ordertype.contains("Android") || ordertype.contains("IOS")||ordertype.contains("Loc"))
           return 2;
        else if(ordertype.equals("MOC"))
            return 3;
        return super.getItemViewType(position);
    }


    /**
     * Inner holder that looks up each view once; an id absent from the inflated layout leaves its
     * field null.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder{

         public TextView pageritem_serial;
         public ImageView pageritem_speaker;
         public LinearLayout pageritem_play;
         public LinearLayout pageritem_rob;
         public TextView rob;
         public TextView rob1;
         public TextView time;
         public LinearLayout order_rob_info;
         public LinearLayout order_rob;

         public AppCompatTextView busnumber;
         public AppCompatTextView loc;
         public AppCompatTextView nearby;

         public TextView JuLi_tv;
         public TextView JuLi_Title;
    public TextView StartLoc_tv;
    public TextView EndLoc_tv;

        public  ProgressBar pageritem_progress;
    public TextView pageritem_ordersum;
    public LinearLayout pageritem_rank;

        public TextView pageritem_type;
        public TextView order_best_tag;
        public LinearLayout order_root;
        public BaseViewHolder(View view) {
            super(view);
            pageritem_serial=(TextView)view.findViewById(R.id.pageritem_serial);
            pageritem_speaker=(ImageView)view.findViewById(R.id.pageritem_speaker);
            pageritem_play=(LinearLayout)view.findViewById(R.id.pageritem_play);
            pageritem_rob=(LinearLayout)view.findViewById(R.id.pageritem_rob);
            rob=(TextView)view.findViewById(R.id.rob);
            rob1=(TextView)view.findViewById(R.id.rob1);
            time=(TextView)view.findViewById(R.id.time);
            order_rob_info=(LinearLayout)view.findViewById(R.id.order_rob_info);
            order_rob=(LinearLayout)view.findViewById(R.id.order_rob);

            busnumber=(AppCompatTextView)view.findViewById(R.id.busnumber);
            loc=(AppCompatTextView)view.findViewById(R.id.loc);
            nearby=(AppCompatTextView)view.findViewById(R.id.nearby);

            pageritem_progress=(ProgressBar)view.findViewById(R.id.pageritem_progress);
            JuLi_tv=(TextView)view.findViewById(R.id.JuLi_tv);
            JuLi_Title=(TextView)view.findViewById(R.id.JuLi_Title);
           StartLoc_tv=(TextView)view.findViewById(R.id.StartLoc_tv);
           EndLoc_tv=(TextView)view.findViewById(R.id.EndLoc_tv);
           pageritem_ordersum=(TextView)view.findViewById(R.id.pageritem_ordersum);
           pageritem_type=(TextView)view.findViewById(R.id.pageritem_type);
           pageritem_rank=(LinearLayout)view.findViewById(R.id.pageritem_rank);
           order_best_tag=(TextView)view.findViewById(R.id.order_best_tag);
           order_root=(LinearLayout)view.findViewById(R.id.order_root);
        }
    }

    /**
     * Callbacks the owner supplies; every position argument is the one captured at bind time.
     */
    public interface OnItemClickListener {
        void onSpeakerClick(View view,int pos);
        void onRobBtnClick(View view,int pos);
        void onRobBtnLongClick(View view,int pos);
        void onLongClick(View view,int pos);
        void SetControl(BaseViewHolder holder,int pos);
        void onMouseEvent(View view,int pos);
    }

}
