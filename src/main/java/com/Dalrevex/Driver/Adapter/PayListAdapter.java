/*
 * Renders wallet transaction records into item_charge rows. For each entry, paytype picks the
 * row's label, channel text, sign and color. For charge, withdrawal and integral types, paychannel
 * refines that choice further. Amounts from chargeprice, giftprice or balanceprice appear with two
 * decimals, while the running balance is balance plus gift divided by 100. Every row also shows
 * its period as a timestamp and reports taps by position, and later pages are appended through
 * loadMore.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.PayListResultBean;
import com.Dalrevex.Driver.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.BaseViewHolder>{
    public List<PayListResultBean.PayListItem> datas = new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;

    public Context context;

    /**
     * Holds the caller's list reference, so loadMore also grows the caller's list.
     */
    public PayListAdapter(Context context, List<PayListResultBean.PayListItem> datas, OnItemClickListener mOnItemClickListener) {
        this.datas = datas;
        this.mOnItemClickListener = mOnItemClickListener;
        this.context=context;

    }

    /**
     * Appends the next page at the end and rebinds every row through notifyDataSetChanged.
     * Existing items keep their positions, so the positions their click handlers captured still
     * match.
     */
    public void loadMore(List<PayListResultBean.PayListItem> datas) {
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_charge, parent, false);
        return new BaseViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        // paytype must be non-null, and so must paychannel in the branches that test it, because
        // equals is called on them.
        PayListResultBean.PayListItem idn = datas.get(position);

        if(idn.paytype.equals("charge")){
            //充值
            if(idn.paychannel.equals("wechat")){
                // Every charge channel below prints a plus sign and uses the lv color.
                holder.pay_channel.setText("交易渠道：微信支付");
                // The wechat row takes its label from the record's description field.
                holder.pay_type.setText(idn.description);
                DecimalFormat df = new DecimalFormat("0.00");
                // hasgift is checked for null before the unboxing comparison, so a missing flag
                // falls back to chargeprice alone. With chargeprice 100, giftprice 20 and hasgift
                // 1, the row shows +120.00.
                if(idn.hasgift!=null && idn.hasgift==1){
                    holder.pay_price.setText("+"+df.format(idn.chargeprice+idn.giftprice));
                }else{
                    holder.pay_price.setText("+"+df.format(idn.chargeprice));
                }
                // Every amount this adapter prints with a plus sign uses lv.
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
            }else if(idn.paychannel.equals("ali")){
                // Unlike the wechat branch, the ali row takes its label from body instead of
                // description.
                holder.pay_type.setText(idn.body);
                holder.pay_channel.setText("交易渠道：支付宝支付");
                DecimalFormat df = new DecimalFormat("0.00");
                if(idn.hasgift!=null && idn.hasgift==1){
                    holder.pay_price.setText("+"+df.format(idn.chargeprice+idn.giftprice));
                }else{
                    holder.pay_price.setText("+"+df.format(idn.chargeprice));
                }
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
            }else if(idn.paychannel.equals("refund")){
                holder.pay_type.setText("接单退款");
                // Refund and invite entries share one channel caption and differ only in their
                // label.
                holder.pay_channel.setText("交易渠道：本地出行");
                DecimalFormat df = new DecimalFormat("0.00");
                if(idn.hasgift!=null && idn.hasgift==1){
                    holder.pay_price.setText("+"+df.format(idn.chargeprice+idn.giftprice));
                }else{
                    holder.pay_price.setText("+"+df.format(idn.chargeprice));
                }
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
            }else if(idn.paychannel.equals("invite")){
                holder.pay_type.setText("推荐乘客");
                holder.pay_channel.setText("交易渠道：本地出行");
                DecimalFormat df = new DecimalFormat("0.00");
                if(idn.hasgift!=null && idn.hasgift==1){
                    holder.pay_price.setText("+"+df.format(idn.chargeprice+idn.giftprice));
                }else{
                    holder.pay_price.setText("+"+df.format(idn.chargeprice));
                }
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
            }

        }else if(idn.paytype.equals("order")){
            //订单
            holder.pay_type.setText("按单计费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            // Order and face records print a minus sign in unionorange. With hasgift 1, the
            // deducted amount is balanceprice plus giftprice, so 3 and 0.5 give -3.50.
            if(idn.hasgift!=null && idn.hasgift==1){
                holder.pay_price.setText("-"+df.format(idn.balanceprice+idn.giftprice));
            }else{
                holder.pay_price.setText("-"+df.format(idn.balanceprice));
            }
            // unionorange marks amounts taken from the wallet.
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("face")) {
            holder.pay_type.setText("人脸比对");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            if(idn.hasgift!=null && idn.hasgift==1){
                holder.pay_price.setText("-"+df.format(idn.balanceprice+idn.giftprice));
            }else{
                holder.pay_price.setText("-"+df.format(idn.balanceprice));
            }
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("month")) {
        //按月
            holder.pay_type.setText("按月计费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            // Month, service, dispath, contract, phone, fee and punish records ignore the gift
            // flag and show only balanceprice, negated.
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("service")) {
            //服务费
            holder.pay_type.setText("服务费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("dispath")) {
            //调度费
            holder.pay_type.setText("调度费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("contract")) {
            //承包费
            holder.pay_type.setText("承包费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("phone")) {
            holder.pay_type.setText("隐私通话费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("withdrawal")) {
            holder.pay_type.setText("提现");
            // Withdrawal channel text is set only for ali and wechat. Any other channel clears
            // pay_channel.
            if(idn.paychannel.equals("ali")) {
                holder.pay_channel.setText("钱包提现至支付宝");
            }else if(idn.paychannel.equals("wechat")){
                holder.pay_channel.setText("钱包提现至微信零钱");
            }else{
                holder.pay_channel.setText("");
            }
            DecimalFormat df = new DecimalFormat("0.00");
            // A withdrawal always shows minus balanceprice, whatever its channel.
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("fee")) {
            holder.pay_type.setText("手续费");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("punish")) {
            holder.pay_type.setText("违规处理");
            holder.pay_channel.setText("交易渠道：钱包");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.balanceprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
        }else if(idn.paytype.equals("integral")) {
            // Integral records use paychannel for direction: balance is a purchase shown as a
            // minus, and refund is a sale shown as a plus in lv.
            if(idn.paychannel.equals("balance")){
                //购买积分
                holder.pay_type.setText("购买积分");
                holder.pay_channel.setText("交易渠道：钱包");
                DecimalFormat df = new DecimalFormat("0.00");
                holder.pay_price.setText("-"+df.format(idn.balanceprice));
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.unionorange));
            }else if(idn.paychannel.equals("refund")) {
                holder.pay_type.setText("售出积分");
                holder.pay_channel.setText("交易渠道：钱包");
                DecimalFormat df = new DecimalFormat("0.00");
                holder.pay_price.setText("+"+df.format(idn.balanceprice));
                holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
            }
        }else if(idn.paytype.equals("face")) {
            holder.pay_type.setText("人脸比对");
            holder.pay_channel.setText("交易金额：");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("-"+df.format(idn.chargeprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.orange));
        }else if(idn.paytype.equals("demo")) {
            // A demo record adds chargeprice with a plus sign in lv, under a fixed label and
            // amount caption.
            holder.pay_type.setText("接单奖励");
            holder.pay_channel.setText("交易金额：");
            DecimalFormat df = new DecimalFormat("0.00");
            holder.pay_price.setText("+"+df.format(idn.chargeprice));
            holder.pay_price.setTextColor(context.getResources().getColor(R.color.lv));
        }

        // Date and balance are set for every record, whatever its type.
        holder.pay_date.setText(getDateToString(idn.period));
        DecimalFormat df = new DecimalFormat("0.00");
        // The two balance fields are summed before the cast and scaled down by 100, unlike the
        // price fields above, which are shown unscaled. Balance 12345 and gift 55 give 12400 / 100
        // = 124.0, shown as 124.00.
        double a = new Double((double)(idn.balance+idn.gift)/100);
        holder.pay_balance.setText(df.format(a));

        // A tap anywhere on the row reports the position captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    // Convert datetime to String
    public static String getDateToString(Long d) {
        // Formats epoch milliseconds in the device's default time zone, from year down to
        // milliseconds. A new SimpleDateFormat is built on each call, and a null timestamp returns
        // an empty string.
        if(d!=null){
            Date s=new Date(d);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return sdf.format(s);
        }else{
            return "";
        }

    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Carries only the row index of the tapped record.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

    }

    /**
     * Holds the five text views of item_charge, each looked up once per inflated row.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public TextView pay_price,pay_date,pay_type,pay_channel,pay_balance;


        public BaseViewHolder(View itemView) {
            super(itemView);
            pay_price = (TextView) itemView.findViewById(R.id.pay_price);
            pay_date = (TextView) itemView.findViewById(R.id.pay_date);
            pay_type = (TextView) itemView.findViewById(R.id.pay_type);
            pay_channel = (TextView) itemView.findViewById(R.id.pay_channel);
            pay_balance = (TextView) itemView.findViewById(R.id.pay_balance);
        }
    }
}
