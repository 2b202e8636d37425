/*
 * Shows one penalty record passed in the "info" extra, lets the driver settle it, and can open the
 * order it refers to. onCreate builds a summary of the fine, points and suspension and fills in
 * the detail fields. Submit calls HttpFactory.PayPunish with this activity as the callback, and
 * asks for confirmation first only when a fine is due. The reply reaches MyHandler, which on a
 * successful result sends "Payed" back under the caller's resultcode and closes the screen.
 * Tapping the info card fetches the linked order through a separate callback and opens
 * OrderHistoryInfo.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.Dalrevex.Driver.Bean.ComplainHistoryResultBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PayPunish extends BaseActivity
{

    ComplainHistoryResultBean.ComplainHistoryItem Info;
    /**
     * Formatted fine and points; they keep these defaults when the record has no fine or no
     * points.
     */
    public String Price = "0.00";
    public String Integral = "0.000";
    public TextView PayPunish_Title;
    public TextView PayPunish_Title_Price;
    public TextView PayPunish_Info_Period;
    public TextView PayPunish_Info_Verify;
    public TextView PayPunish_Info_Serial;
    public TextView PayPunish_Info_Mark;
    public TextView PayPunish_Info_Operation;
    public TextView PayPunish_Submit;

    /**
     * Request code from the caller, sent back with setResult; it is 0 when the extra is missing.
     */
    int ResultCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypunish);
        fullScreen(this);

        Info = (ComplainHistoryResultBean.ComplainHistoryItem) getIntent().getSerializableExtra("info");
        ResultCode = getIntent().getIntExtra("resultcode", 0);

        PayPunish_Title = findViewById(R.id.PayPunish_Title);
        PayPunish_Title_Price = findViewById(R.id.PayPunish_Title_Price);
        PayPunish_Info_Period = findViewById(R.id.PayPunish_Info_Period);
        PayPunish_Info_Verify = findViewById(R.id.PayPunish_Info_Verify);
        PayPunish_Info_Serial = findViewById(R.id.PayPunish_Info_Serial);
        PayPunish_Info_Mark = findViewById(R.id.PayPunish_Info_Mark);
        PayPunish_Info_Operation = findViewById(R.id.PayPunish_Info_Operation);
        PayPunish_Submit = findViewById(R.id.PayPunish_Submit);

        PayPunish_Title.setText(Info.msg);
        StringBuilder Punish_Title = new StringBuilder();
        // Each part of the summary is added only when its value is positive, so with no fine,
        // points or suspension the summary is empty. The fine is held in hundredths and rounded
        // half-up to two places, so 1250 shows as "12.50". Points are held in thousandths, so 1500
        // shows as "1.500". The suspension is shown in minutes.
        if (Info.price > 0)
        {
            Price = new DecimalFormat("0.00").format(new BigDecimal(Info.price).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
            Punish_Title.append("罚款 ").append(Price).append(" 元 ");
        }
        if (Info.integral > 0)
        {
            Integral = new DecimalFormat("0.000").format(new BigDecimal(Info.integral).divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP));
            Punish_Title.append("记 ").append(Integral).append(" 分 ");
        }
        if (Info.time > 0)
        {
            Punish_Title.append("封停 ").append(String.valueOf(Info.time)).append(" 分钟 ");
        }
        PayPunish_Title_Price.setText(Punish_Title.toString());
        PayPunish_Info_Period.setText(getDateToString(Info.period));
        // When the verify time is 0, the period time is shown in its place.
        PayPunish_Info_Verify.setText(getDateToString(Info.verifyperiod == 0 ? Info.period : Info.verifyperiod));
        PayPunish_Info_Serial.setText(Info.serial);
        PayPunish_Info_Mark.setText(Info.mark);
        PayPunish_Info_Operation.setText(Info.operation);

        PayPunish_Submit.setOnClickListener(this);
        CardView Info_Card = findViewById(R.id.PayPunish_Info);
        Info_Card.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (!ClickUtils.isDoubleClick())
        {
            switch (v.getId())
            {
                case R.id.PayPunish_Submit:
                    // A confirmation dialog appears only when there is a fine; otherwise the
                    // request is sent as soon as Submit is tapped.
                    if (Info.price > 0)
                    {
                        Show2BtnDialogWithTitle("违规处理", "确认按照规则处理该违规？", "取消", "确认处理", new OnButtonClickListener()
                        {
                            @Override
                            public void onOKClick()
                            {
                                HttpFactory.PayPunish(Info.uuid, Info.type, PayPunish.this);
                            }

                            @Override
                            public void onCancelClick()
                            {

                            }
                        });
                    }
                    else
                    {
                        HttpFactory.PayPunish(Info.uuid, Info.type, PayPunish.this);
                    }
                    break;
                case R.id.PayPunish_Info:
                    // 仅 16 位流水号对应订单
                    if (Info.serial == null || Info.serial.length() != 16)
                    {
                        return;
                    }
                    // Runs on the network thread. A failure does nothing; a successful reply is
                    // parsed as an order item and passed to OrderHistoryInfo as "Bean"; any other
                    // reply is closed.
                    Callback callback = new Callback()
                    {
                        @Override
                        public void onFailure(Call call, IOException e)
                        {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException
                        {
                            if (response.isSuccessful())
                            {
                                String json = response.body().string();
                                Gson gson = new Gson();
                                OrderHistoryResultBean.OrderHistoryItem bean = gson.fromJson(json, OrderHistoryResultBean.OrderHistoryItem.class);

                                Intent intent = new Intent(PayPunish.this, OrderHistoryInfo.class);
                                intent.putExtra("Bean", bean);
                                startActivity(intent);
                            }
                            else
                            {
                                response.close();
                            }
                        }
                    };
                    HttpFactory.GetPunishOrderDetail(Info.serial, callback);
                    break;
            }
        }
    }

    /**
     * Formats epoch milliseconds with millisecond precision in the device's time zone, and returns
     * an empty string for null.
     */
    public static String getDateToString(Long mss)
    {
        if (mss != null)
        {
            Date date = new Date(mss);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            return simpleDateFormat.format(date);
        }
        else
        {
            return "";
        }
    }

    private MyHandler handler = new MyHandler();

    @Override
    public void onFailure(Call call, IOException e)
    {
        // The BaseActivity handler runs first, then code 500 is posted to this activity's handler.
        super.onFailure(call, e);
        hideLoading();
        handler.sendEmptyMessage(500);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // The body is read here on the network thread and passed to the handler as a string,
        // tagged with the request's method name.
        super.onResponse(call, response);
        hideLoading();
        if (response.isSuccessful())
        {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            String method = (String) call.request().tag();
            bundle.putString("method", method);
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }
        else
        {
            response.close();
            handler.sendEmptyMessage(500);
        }
    }

    public class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // Only code 200 leads to any action in this handler.
            if (msg.what == 200)
            {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                hideLoading();
                // A paypunish reply is parsed as UnionResultBean. If result is true, "Payed" true
                // is returned to the caller under ResultCode and the screen closes; otherwise the
                // server's msg is shown as a toast.
                if ("d/paypunish".equals(method))
                {
                    Gson gson = new Gson();
                    UnionResultBean bean = gson.fromJson(content, UnionResultBean.class);

                    if (bean.result)
                    {
                        ShowToast("处理成功！");

                        Intent intent = new Intent();
                        intent.putExtra("Payed", true);
                        setResult(ResultCode, intent);

                        finish();
                    }
                    else
                    {
                        ShowToast(bean.msg);
                    }
                }
            }
        }
    }

    @Override
    public void Finish(View view)
    {
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
