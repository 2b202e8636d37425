/*
 * Collects a driver's rating of a finished order: a star value, a set of tag chips and an optional
 * blacklist flag, which are sent to the order/driverrating endpoint through HttpFactory. The
 * RatingBar listener rebuilds the shared RatingList for the chosen star band, and the tag adapter
 * renders and toggles entries of that same list. Network callbacks are repackaged as Messages and
 * handled by MyHandler, which closes the screen with an isRated result on success or shows a toast
 * on failure.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.EvaluateTextAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.Bean.RatingSelectBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the RatingBar listener and, through BaseActivity, as the click handler and the HTTP
 * callback passed to HttpFactory.
 */
public class OrderRating extends BaseActivity implements RatingBar.OnRatingBarChangeListener {
    public DriverAPP app;
    public RatingBar OrderRating_Bar;
    public TextView OrderRating_Mode,OrderRating_SubMit;
    public CheckBox OrderRating_CB;
    public RecyclerView OrderRating_RV;
    public OrderBean Info;
    public EvaluateTextAdapter textAdapter;
    /**
     * Star value that is submitted; it starts at 5 so a submit before any bar change sends 5.
     */
    public int Rating = 5;
    /**
     * Backs EvaluateTextAdapter, so entries must be changed in place and followed by
     * notifyDataSetChanged rather than replacing the list object.
     */
    public List<RatingSelectBean> RatingList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = DriverAPP.getInstance();
        // Order passed in by the caller under the key "Bean"; its serial identifies the order when
        // submitting.
        Info = (OrderBean) this.getIntent().getSerializableExtra("Bean");
        OrderRating_Bar = (RatingBar) findViewById(R.id.OrderRating_Bar);
        OrderRating_Bar.setOnRatingBarChangeListener(this);
        OrderRating_RV = (RecyclerView) findViewById(R.id.OrderRating_RV);
        OrderRating_RV.setLayoutManager(new GridLayoutManager(this,2));
        // The initial tags are the same six that onRatingChanged builds for 4 or 5 stars, matching
        // the default Rating of 5, all starting unselected.
        RatingSelectBean ratingSelectBean = new RatingSelectBean();
        ratingSelectBean.Value = "爱护车辆";
        ratingSelectBean.Select = false;
        RatingList.add(ratingSelectBean);
        RatingSelectBean ratingSelectBean2 = new RatingSelectBean();
        ratingSelectBean2.Value = "态度好有礼貌";
        ratingSelectBean2.Select = false;
        RatingList.add(ratingSelectBean2);
        RatingSelectBean ratingSelectBean3 = new RatingSelectBean();
        ratingSelectBean3.Value = "支付神速";
        ratingSelectBean3.Select = false;
        RatingList.add(ratingSelectBean3);
        RatingSelectBean ratingSelectBean4 = new RatingSelectBean();
        ratingSelectBean4.Value = "神准时";
        ratingSelectBean4.Select = false;
        RatingList.add(ratingSelectBean4);
        RatingSelectBean ratingSelectBean5 = new RatingSelectBean();
        ratingSelectBean5.Value = "主动联系司机";
        ratingSelectBean5.Select = false;
        RatingList.add(ratingSelectBean5);
        RatingSelectBean ratingSelectBean6 = new RatingSelectBean();
        ratingSelectBean6.Value = "中国好乘客";
        ratingSelectBean6.Select = false;
        RatingList.add(ratingSelectBean6);
        textAdapter = new EvaluateTextAdapter(this, RatingList, new EvaluateTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int Index) {
                // Flips the tapped tag's selection, so a second tap deselects it.
                if(RatingList.get(Index).Select == true){
                    RatingList.get(Index).Select = false;
                }else{
                    RatingList.get(Index).Select = true;
                }
                textAdapter.notifyDataSetChanged();
            }
        });
        OrderRating_RV.setAdapter(textAdapter);
        OrderRating_Mode = (TextView) findViewById(R.id.OrderRating_Mode);
        OrderRating_CB = (CheckBox) findViewById(R.id.OrderRating_CB);
        OrderRating_SubMit = (TextView) findViewById(R.id.OrderRating_SubMit);
        // The listener is this activity, whose onClick acts only on this view's id.
        OrderRating_SubMit.setOnClickListener(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // OkHttp calls this off the main thread, so the failure is posted to handler with code 500
        // instead of touching views here.
        Message message = new Message();
        message.what = 500;
        Bundle data = new Bundle();
        // The request tag carries the endpoint name that handleMessage uses to tell responses
        // apart.
        data.putString("method", (String) call.request().tag());
        message.setData(data);
        handler.sendMessage(message);
    }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Non-2xx responses take the same 500 path as transport failures.
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle data = new Bundle();
            data.putString("method", (String) call.request().tag());
            // string() reads the whole body on this background thread, so only plain strings cross
            // to the handler.
            data.putString("content", response.body().string());
            message.setData(data);
            handler.sendMessage(message);
        } else {
            // The unread body of a failed response is closed here because it is never consumed.
            response.close();
            Message message = new Message();
            message.what = 500;
            Bundle data = new Bundle();
            data.putString("method", (String) call.request().tag());
            message.setData(data);
            handler.sendMessage(message);
        }
    }

    /**
     * Created during activity construction, so the handler is bound to that thread's looper and
     * handleMessage runs there.
     */
    public MyHandler handler = new MyHandler();
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Bundle data = msg.getData();
                    String method = data.getString("method");
                    String result = data.getString("content");
                    // Responses with any other tag are ignored.
                    if ("order/driverrating".equals(method)) {
                        UnionResultBean bean = new Gson().fromJson(result, UnionResultBean.class);
                        // A false result keeps the screen open and shows the server's msg so the
                        // driver can retry.
                        if (bean.result) {
                            Intent intent = new Intent();
                            intent.putExtra("isRated",true);
                            // The caller receives result code 1 with isRated = true before the
                            // screen closes.
                            setResult(1,intent);
                            finish();
                        } else {
                            ShowToast(bean.msg);
                        }
                    }
                    break;
                // Covers both transport errors and unsuccessful HTTP statuses, regardless of which
                // request failed.
                case 500:
                    ShowToast("提交失败！");
                    break;
            }
        }
    }

    /**
     * Closes without calling setResult, so the caller gets Android's default RESULT_CANCELED and
     * no isRated extra.
     */
    @Override
    public void Finish(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.OrderRating_SubMit){
            // When the blacklist box is checked, submission waits for the confirm button of the
            // dialog; cancel sends nothing.
            if(OrderRating_CB.isChecked()){
                Show2BtnDialog("加入黑名单后将不再接收他的订单", "取消", "确认", new OnButtonClickListener() {
                    @Override
                    public void onOKClick() {
                        SubMitRating();
                    }
                    @Override
                    public void onCancelClick() { }
                });
            }else{
                SubMitRating();
            }
        }
    }

    public void SubMitRating(){
        // Joins the labels of selected tags in list order, with a comma only between items; for
        // example, selecting the first and third tags gives "first,third", and selecting none
        // gives an empty string.
        StringBuilder SB = new StringBuilder();
        for (int i = 0; i < RatingList.size(); i++) {
            if (RatingList.get(i).Select == true) {
                // Comma-separate the selected tags
                if(SB.length() > 0){
                    SB.append(",");
                }
                SB.append(RatingList.get(i).Value);
            }
        }
        // Sends the order serial, the integer star value, the tag string and 1 or 0 for the
        // blacklist checkbox, with this activity receiving the result.
        HttpFactory.DriverRating(Info.serial,Rating,SB.toString(),OrderRating_CB.isChecked()?1:0,this);
    }

    /**
     * Swaps the tag set to match the new star band, so a change of stars always discards earlier
     * tag selections.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The float is truncated to int, so 3.0 becomes 3.
        Rating = (int) rating;
        // Cleared before rebuilding so tags from the previous band do not linger.
        RatingList.clear();
        // Four and five stars share one set of six tags and the same mode caption.
        if(rating == 5 || rating == 4){
            RatingSelectBean ratingSelectBean = new RatingSelectBean();
            ratingSelectBean.Value = "爱护车辆";
            ratingSelectBean.Select = false;
            RatingList.add(ratingSelectBean);
            RatingSelectBean ratingSelectBean2 = new RatingSelectBean();
            ratingSelectBean2.Value = "态度好有礼貌";
            ratingSelectBean2.Select = false;
            RatingList.add(ratingSelectBean2);
            RatingSelectBean ratingSelectBean3 = new RatingSelectBean();
            ratingSelectBean3.Value = "支付神速";
            ratingSelectBean3.Select = false;
            RatingList.add(ratingSelectBean3);
            RatingSelectBean ratingSelectBean4 = new RatingSelectBean();
            ratingSelectBean4.Value = "神准时";
            ratingSelectBean4.Select = false;
            RatingList.add(ratingSelectBean4);
            RatingSelectBean ratingSelectBean5 = new RatingSelectBean();
            ratingSelectBean5.Value = "主动联系司机";
            ratingSelectBean5.Select = false;
            RatingList.add(ratingSelectBean5);
            RatingSelectBean ratingSelectBean6 = new RatingSelectBean();
            ratingSelectBean6.Value = "中国好乘客";
            ratingSelectBean6.Select = false;
            RatingList.add(ratingSelectBean6);
            OrderRating_Mode.setText("赞扬优点");
        }else if(rating == 3){
            RatingSelectBean ratingSelectBean = new RatingSelectBean();
            ratingSelectBean.Value = "付款及时";
            ratingSelectBean.Select = false;
            RatingList.add(ratingSelectBean);
            RatingSelectBean ratingSelectBean2 = new RatingSelectBean();
            ratingSelectBean2.Value = "态度友好";
            ratingSelectBean2.Select = false;
            RatingList.add(ratingSelectBean2);
            RatingSelectBean ratingSelectBean3 = new RatingSelectBean();
            ratingSelectBean3.Value = "不爱惜车";
            ratingSelectBean3.Select = false;
            RatingList.add(ratingSelectBean3);
            RatingSelectBean ratingSelectBean4 = new RatingSelectBean();
            ratingSelectBean4.Value = "不太守时";
            ratingSelectBean4.Select = false;
            RatingList.add(ratingSelectBean4);
            RatingSelectBean ratingSelectBean5 = new RatingSelectBean();
            ratingSelectBean5.Value = "联系乘客困难";
            ratingSelectBean5.Select = false;
            RatingList.add(ratingSelectBean5);
            RatingSelectBean ratingSelectBean6 = new RatingSelectBean();
            ratingSelectBean6.Value = "随意换目的地";
            ratingSelectBean6.Select = false;
            RatingList.add(ratingSelectBean6);
            OrderRating_Mode.setText("优点&不足");
        }else if(rating < 3){
            RatingSelectBean ratingSelectBean = new RatingSelectBean();
            ratingSelectBean.Value = "态度恶劣";
            ratingSelectBean.Select = false;
            RatingList.add(ratingSelectBean);
            RatingSelectBean ratingSelectBean2 = new RatingSelectBean();
            ratingSelectBean2.Value = "损坏车辆";
            ratingSelectBean2.Select = false;
            RatingList.add(ratingSelectBean2);
            RatingSelectBean ratingSelectBean3 = new RatingSelectBean();
            ratingSelectBean3.Value = "随意换目的地";
            ratingSelectBean3.Select = false;
            RatingList.add(ratingSelectBean3);
            RatingSelectBean ratingSelectBean4 = new RatingSelectBean();
            ratingSelectBean4.Value = "联系乘客困难";
            ratingSelectBean4.Select = false;
            RatingList.add(ratingSelectBean4);
            RatingSelectBean ratingSelectBean5 = new RatingSelectBean();
            ratingSelectBean5.Value = "拒付/少付车费";
            ratingSelectBean5.Select = false;
            RatingList.add(ratingSelectBean5);
            RatingSelectBean ratingSelectBean6 = new RatingSelectBean();
            ratingSelectBean6.Value = "严重迟到";
            ratingSelectBean6.Select = false;
            RatingList.add(ratingSelectBean6);
            OrderRating_Mode.setText("指出不足");
        }
        // The adapter holds the same list object, so one refresh shows the rebuilt tags.
        textAdapter.notifyDataSetChanged();
    }

}
