/*
 * Shows the details of one wallet transaction, passed in through the launching intent. onCreate
 * reads the serialized item and binds every view first. It then branches on paytype, and for some
 * types on paychannel, to fill the title, the signed amount and its color, the channel, type,
 * remark and serial text, and to show or hide the gift row. After the branch it fills the period
 * and the total balance for every type. getDateToString turns the nullable period timestamp into
 * text.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.Bean.PayListResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

/**
 * A single-screen activity with no state beyond the views and the item; all work happens once, in
 * onCreate.
 */
public class PayDetail extends BaseActivity {
    /**
     * Filled only in onCreate; some labels, such as the gift-row caption, keep their layout text
     * unless a branch overwrites them.
     */
    public TextView PayDetail_Title, PayDetail_Title_Price,
            PayDetail_Info_Type,PayDetail_Info_Period,PayDetail_Info_Channel,PayDetail_Info_Balance_Price_Tv,
            PayDetail_Info_Balance_Price,PayDetail_Info_Gift_Price_Tv,PayDetail_Info_Gift_Price,PayDetail_Info_Serial,PayDetail_Info_Balance,
            PayDetail_Info_Remark;

    /**
     * Container for the gift caption and value; each branch that sets a gift value also makes it
     * VISIBLE, and the others set it to GONE.
     */
    public LinearLayout PayDetail_Info_Gift_LL;
    /**
     * The transaction shown on this screen. It comes from the "info" extra, and every field read
     * below assumes that extra is present.
     */
    PayListResultBean.PayListItem Info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paydetail);
        fullScreen(this);
        // The extra must hold a PayListItem; if it is missing, Info is null and the first paytype
        // check throws.
        Info= (PayListResultBean.PayListItem) getIntent().getSerializableExtra("info");
        PayDetail_Title=(TextView)findViewById(R.id.PayDetail_Title);
        PayDetail_Title_Price=(TextView)findViewById(R.id.PayDetail_Title_Price);
        PayDetail_Info_Type=(TextView)findViewById(R.id.PayDetail_Info_Type);
        PayDetail_Info_Period=(TextView)findViewById(R.id.PayDetail_Info_Period);
        PayDetail_Info_Channel=(TextView)findViewById(R.id.PayDetail_Info_Channel);
        PayDetail_Info_Balance_Price_Tv=(TextView)findViewById(R.id.PayDetail_Info_Balance_Price_Tv);
        PayDetail_Info_Balance_Price=(TextView)findViewById(R.id.PayDetail_Info_Balance_Price);
        PayDetail_Info_Gift_Price_Tv=(TextView)findViewById(R.id.PayDetail_Info_Gift_Price_Tv);
        PayDetail_Info_Gift_Price=(TextView)findViewById(R.id.PayDetail_Info_Gift_Price);
        PayDetail_Info_Serial=(TextView)findViewById(R.id.PayDetail_Info_Serial);
        PayDetail_Info_Balance=(TextView)findViewById(R.id.PayDetail_Info_Balance);
        PayDetail_Info_Remark=(TextView)findViewById(R.id.PayDetail_Info_Remark);
        PayDetail_Info_Gift_LL=(LinearLayout)findViewById(R.id.PayDetail_Info_Gift_LL);
        // Always prints two decimals, so 5 becomes "5.00" and 3.456 becomes "3.46".
        DecimalFormat df = new DecimalFormat("0.00");
        // paytype and paychannel are compared by calling equals on them, so a null value throws
        // rather than falling through. A paytype that matches no branch leaves the type-specific
        // views at their layout defaults; only the period and balance below are filled.
        if(Info.paytype.equals("charge")){
            // Each recharge channel takes its title and serial from different fields: description
            // and out_trade_no for wechat, and body with trade_no or description for the others.
            if (Info.paychannel.equals("wechat")) {
                PayDetail_Info_Channel.setText("微信支付");
                PayDetail_Title.setText(Info.description);
                PayDetail_Info_Serial.setText(Info.out_trade_no);
                PayDetail_Info_Type.setText("钱包充值");
                PayDetail_Info_Remark.setText("钱包充值");
            }
            else  if(Info.paychannel.equals("ali")){
                PayDetail_Info_Channel.setText("支付宝支付");
                PayDetail_Title.setText(Info.body);
                PayDetail_Info_Serial.setText(Info.trade_no);
                PayDetail_Info_Type.setText("钱包充值");
                PayDetail_Info_Remark.setText("钱包充值");
            }
            else  if(Info.paychannel.equals("refund")){
                PayDetail_Info_Channel.setText("钱包");
                PayDetail_Title.setText(Info.body);
                PayDetail_Info_Serial.setText(Info.description);
                PayDetail_Info_Type.setText("接单退款");
                PayDetail_Info_Remark.setText("接单退款");
            }
            else  if(Info.paychannel.equals("invite")){
                PayDetail_Info_Channel.setText("钱包");
                PayDetail_Title.setText(Info.body);
                // Keeps the first three characters and characters 7 to 10, with four
                // asterisk-operator characters between them; for "abcdefghijk" this gives
                // "abc∗∗∗∗hijk". description must have at least 11 characters, or substring
                // throws.
                PayDetail_Info_Serial.setText(Info.description.substring(0,3)+"\u2217\u2217\u2217\u2217"+Info.description.substring(7, 11));
                PayDetail_Info_Type.setText("推荐乘客");
                PayDetail_Info_Remark.setText("推荐乘客");
            }
            // hasgift is checked for null before it is unboxed, so a missing flag counts as no
            // gift.
            if(Info.hasgift!=null&&Info.hasgift==1) {
                // The title shows the recharge plus the gift, so a chargeprice of 10 and a
                // giftprice of 2.5 show "+12.50", while the balance row shows only "10.00".
                PayDetail_Title_Price.setText("+"+df.format(Info.chargeprice + Info.giftprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.chargeprice));
                PayDetail_Info_Gift_Price.setText(df.format(Info.giftprice));
                PayDetail_Info_Gift_LL.setVisibility(View.VISIBLE);
            }
            else{
                PayDetail_Title_Price.setText("+"+df.format(Info.chargeprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.chargeprice));
                PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            }
            // Money coming in is colored R.color.lv, and money going out uses R.color.unionorange
            // in the branches below.
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.lv));
        }
        else if(Info.paytype.equals("order")) {
            PayDetail_Info_Type.setText("按单计费");
            PayDetail_Info_Remark.setText("按单计费");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("接单费");
            PayDetail_Info_Serial.setText(Info.serial);
            // Reuses the gift row to show a discount; the title shows balanceprice plus giftprice
            // as one deduction.
            PayDetail_Info_Gift_Price_Tv.setText("优惠金额");
            if(Info.hasgift!=null&&Info.hasgift==1) {
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice + Info.giftprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Gift_Price.setText(df.format(Info.giftprice));
                PayDetail_Info_Gift_LL.setVisibility(View.VISIBLE);
            }
            else{
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            }
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("month")) {
            PayDetail_Info_Type.setText("按月计费");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("按月计费");
            PayDetail_Info_Serial.setText(Info.serial);
            PayDetail_Info_Gift_Price_Tv.setText("优惠金额");
            {
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            }
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
            PayDetail_Info_Remark.setText("按月计费");
            // date holds two millisecond timestamps joined by '-', such as "1000-2000". The split
            // gives exactly two parts only because epoch values here carry no minus sign.
            String[] strings = Info.date.split("-");
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日HH时mm分ss秒");
            long start = Long.parseLong(strings[0]);
            long end = Long.parseLong(strings[1]);
            // 将时间戳转换为LocalDateTime
            LocalDateTime date1 = Instant.ofEpochMilli(start).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
            LocalDateTime date2 = Instant.ofEpochMilli(end).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
            // Replaces the serial set from Info.serial above with the billing range formatted to
            // the second.
            PayDetail_Info_Serial.setText(formatter.format(date1)+"至"+formatter.format(date2));
        }
        else if(Info.paytype.equals("service")||Info.paytype.equals("dispath")||Info.paytype.equals("contract")) {
            if(Info.paytype.equals("service")){
                PayDetail_Info_Type.setText("服务费");
                PayDetail_Title.setText("服务费");
                PayDetail_Info_Remark.setText("服务费");
            }
            else if(Info.paytype.equals("dispath")){
                PayDetail_Info_Type.setText("调度费");
                PayDetail_Title.setText("调度费");
                PayDetail_Info_Remark.setText("调度费");
            }
            else if(Info.paytype.equals("contract")){
                PayDetail_Info_Type.setText("承包费");
                PayDetail_Title.setText("承包费");
                PayDetail_Info_Remark.setText("承包费");
            }
            PayDetail_Info_Channel.setText("钱包");
            // Same "start-end" millisecond format as the monthly case, but the range is shown as
            // dates only, joined by '-'.
            String[] strings = Info.date.split("-");
            long start = Long.parseLong(strings[0]);
            long end = Long.parseLong(strings[1]);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy年MM月dd日");
            LocalDate date1 = Instant.ofEpochMilli(start).atZone(ZoneOffset.ofHours(8)).toLocalDate();
            LocalDate date2 = Instant.ofEpochMilli(end).atZone(ZoneOffset.ofHours(8)).toLocalDate();
            PayDetail_Info_Serial.setText(formatter.format(date1)+"-"+formatter.format(date2));
            PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
            PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("phone")) {

            PayDetail_Info_Type.setText("隐私通话费");
            PayDetail_Info_Remark.setText("隐私通话费");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("隐私通话费");
            // calltime is "billed minutes-free minutes"; "12-3" shows 12 minutes in the serial and
            // 3 minutes in the gift row. Without a '-', strings[1] throws.
            String[] strings = Info.calltime.split("-");
            PayDetail_Info_Serial.setText(strings[0]+"分钟");
            PayDetail_Info_Gift_Price_Tv.setText("免费时长");
            // A free part of "0" hides the row. The amount shown is balanceprice either way.
            if(!strings[1].equals("0")) {
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Gift_Price.setText(strings[1]+"分钟");
                PayDetail_Info_Gift_LL.setVisibility(View.VISIBLE);
            }
            else{
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            }
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("withdrawal")) {
            PayDetail_Info_Type.setText("提现");
            PayDetail_Info_Remark.setText("提现");
            // Any channel other than wechat or ali leaves the channel text from the layout.
            if(Info.paychannel.equals("wechat")){
                PayDetail_Info_Channel.setText("微信零钱");
            }
            else if(Info.paychannel.equals("ali")){
                PayDetail_Info_Channel.setText("支付宝");
            }
            PayDetail_Title.setText("提现");
            PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
            PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
            PayDetail_Info_Serial.setText(Info.trade_no);
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("fee")||Info.paytype.equals("integralfee")) {
            PayDetail_Info_Type.setText("交易手续费");
            PayDetail_Info_Remark.setText("手续费");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("手续费");
            PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
            PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
            PayDetail_Info_Serial.setText(Info.trade_no);
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("punish")) {
            PayDetail_Info_Type.setText("违规处理");
            PayDetail_Info_Remark.setText("罚款");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("违规处理");
            PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
            PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
            PayDetail_Info_Serial.setText(Info.trade_no);
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("face")) {
            PayDetail_Info_Type.setText("人脸比对");
            PayDetail_Info_Remark.setText("人脸比对");
            PayDetail_Info_Channel.setText("钱包");
            PayDetail_Title.setText("人脸比对");
            PayDetail_Info_Gift_LL.setVisibility(View.GONE);
            PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
            PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
            PayDetail_Info_Serial.setText(Info.trade_no);
            PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
        }
        else if(Info.paytype.equals("integral")) {
            // A "balance" channel means points were bought and deducted; any other channel is
            // treated as a sale and shown as income.
            if(Info.paychannel.equals("balance")){
                PayDetail_Info_Type.setText("购买积分");
                PayDetail_Info_Remark.setText("购买积分");
                PayDetail_Info_Channel.setText("钱包");
                PayDetail_Title.setText("购买积分");
                PayDetail_Info_Gift_LL.setVisibility(View.GONE);
                PayDetail_Title_Price.setText("-"+df.format(Info.balanceprice));
                PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                PayDetail_Info_Serial.setText(Info.trade_no);
                PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.unionorange));
            }
            else{
                PayDetail_Title_Price.setTextColor(getResources().getColor(R.color.lv));
                PayDetail_Info_Channel.setText("钱包");
                PayDetail_Title.setText("售出积分");
                PayDetail_Info_Serial.setText(Info.description);
                PayDetail_Info_Type.setText("售出积分");
                PayDetail_Info_Remark.setText("售出积分");
                if(Info.hasgift!=null&&Info.hasgift==1) {
                    // Unlike a recharge, a sale's title shows balanceprice alone even when a gift
                    // value is displayed.
                    PayDetail_Title_Price.setText("+"+df.format(Info.balanceprice));
                    PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                    PayDetail_Info_Gift_Price.setText(df.format(Info.giftprice));
                    PayDetail_Info_Gift_LL.setVisibility(View.VISIBLE);
                }
                else{
                    PayDetail_Title_Price.setText("+"+df.format(Info.balanceprice));
                    PayDetail_Info_Balance_Price.setText(df.format(Info.balanceprice));
                    PayDetail_Info_Gift_LL.setVisibility(View.GONE);
                }
            }
        }
        // Runs for every paytype; a null period shows an empty string.
        PayDetail_Info_Period.setText(getDateToString(Info.period));
        // balance and gift are added first and then divided by 100.0, which forces floating
        // division: 1234 and 66 give 13.00. The other amounts on this screen are formatted without
        // scaling.
        double countprice = (Info.balance+Info.gift)/100.0;
        PayDetail_Info_Balance.setText(df.format(countprice));
    }

    /**
     * Formats with millisecond precision in the device's default time zone, not the fixed UTC+8
     * used for the date ranges above. A new formatter is built on each call.
     */
    public static String getDateToString(Long milSecond) {
        if(milSecond!=null){
            Date date = new Date(milSecond);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return format.format(date);
        }
        else return "";
    }

    @Override
    public void Finish(View view) {
        finish();
    }



    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class's teardown.
        super.onDestroy();
    }

}
