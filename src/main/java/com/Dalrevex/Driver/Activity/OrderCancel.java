/*
 * Lets the driver cancel an order in two network steps. Picking a reason sets the cancel type and
 * enables submit, and submit asks the server whether the cancel is allowed. A confirmation dialog
 * then uploads the cancel event and, if the checkbox is ticked, a blacklist request. Each OkHttp
 * response is posted as a message to MyHandler, which branches on the request tag. The reply to
 * the event upload clears the app's current order state and finishes with a result.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class OrderCancel extends OrderActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public PopupWindow mPopupWindow;
    public DriverAPP app;                                                                                                               //引用APP
    public RadioGroup OrderCancel_ReasonGroup;
    public TextView OrderCancel_SubMit;
    /**
     * Starts at 7 and becomes 1 or 2 once a reason is chosen. The value is sent in both the check
     * and the upload request, and it also picks the dialog title and text.
     */
    public int CancelType = 7;                                                                                           //取消的类型
    public String CancelText = "";
    public OrderBean Info;                                                        //订单详情
    /**
     * Created along with the activity on the main thread, so network callbacks can hand results to
     * it and all view and dialog work runs there.
     */
    public OrderCancel.MyHandler handler = new OrderCancel.MyHandler();
    public Gson g = new Gson();
    public BottomSheetDialog dialog;
    public CheckBox OrderCancel_Black;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        app = DriverAPP.getInstance();
        // Read under the key Bean; every later request reads fields of this object, starting with
        // its serial in onClick.
        Info = (OrderBean) getIntent().getSerializableExtra("Bean");
        OrderCancel_ReasonGroup = (RadioGroup) findViewById(R.id.OrderCancel_ReasonGroup);
        OrderCancel_ReasonGroup.setOnCheckedChangeListener(this);
        OrderCancel_SubMit = (TextView) findViewById(R.id.OrderCancel_SubMit);
        OrderCancel_SubMit.setOnClickListener(this);
        OrderCancel_Black = (CheckBox) findViewById(R.id.OrderCancel_Black);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Taps that ClickUtils reports as a double click are dropped, so one tap sends one check
        // request.
        if (!ClickUtils.isDoubleClick()) {
            int id = view.getId();
            if (id == R.id.OrderCancel_SubMit) {
                //提交
                HttpFactory.CheckCancelOrder(Info.serial, CancelType, this);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            response.close();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (i == R.id.OrderCancel_Reason1) {
            CancelType = 1;
            CancelText = "乘客无故爽约";
        } else if (i == R.id.OrderCancel_Reason2) {
            CancelType = 2;
            CancelText = "重新发布订单";
        }
        // Any selection enables submit; checked ids other than the two reasons leave CancelType
        // and CancelText unchanged.
        OrderCancel_SubMit.setEnabled(true);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                // Reply to the pre-check: a true result opens the confirmation dialog, and a false
                // one shows the server's msg in a bottom sheet.
                if ("order/checkcancelorder".equals(method)) {
                    //打开订单确认界面
                    UnionResultBean unionResultBean = g.fromJson(content, UnionResultBean.class);
                    if (unionResultBean.result) {
                        String BottomMsg = "";
                        // With the blacklist box ticked, a clause about blacklisting the passenger
                        // is appended to either message; for example, type 1 gives the no-show
                        // complaint plus that clause.
                        if (OrderCancel_Black.isChecked()) BottomMsg = "，并将该乘客加入黑名单，不再接收该乘客的订单。";
                        String PopUpMessage = "";
                        String PopUpTitle = "";
                        if (CancelType == 1) {
                            PopUpMessage = "我要投诉该乘客无故爽约" + BottomMsg;
                            PopUpTitle = "投诉乘客";
                        } else {
                            PopUpMessage = "重发该订单" + BottomMsg;
                            PopUpTitle = "重新发布订单";
                        }
                        // Cancel does nothing; only Submit sends requests.
                        Show2BtnDialogWithTitle(PopUpTitle, PopUpMessage, "取消", "提交", new BaseActivity.OnButtonClickListener() {
                            @Override
                            public void onOKClick() {
                                //用户确认
                                HttpFactory.UploadOrderEvent(app.GetLocation(), Info.serial, 7, CancelType,
                                        Info.virtualphone, Info.subsid, Info.poolkey, OrderCancel.this);
                                if (OrderCancel_Black.isChecked()) {
                                    HttpFactory.AddDriverBlack(Info.serial, Info.phone, OrderCancel.this);
                                }
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        });
                    } else {

                        View contentView = View.inflate(OrderCancel.this, R.layout.workbottomsheet, null);
                        TextView BottomTxT = contentView.findViewById(R.id.bottom_content);
                        TextView bottom_ok = contentView.findViewById(R.id.bottom_ok);
                        BottomTxT.setText(unionResultBean.msg);
                        bottom_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The field is read at tap time, by which point it has been
                                // assigned below.
                                dialog.dismiss();
                            }
                        });
                        dialog = new BottomSheetDialog(OrderCancel.this);
                        dialog.setContentView(contentView);
                        // After setContentView, the inflated view sits inside the sheet's
                        // container. Clearing that container's background lets only the layout's
                        // own background show, and calling this before setContentView would find
                        // no parent.
                        View parent = (View) contentView.getParent();
                        parent.setBackgroundColor(Color.TRANSPARENT);
                        dialog.show();
                    }
                } else if ("order/uploadorderevent".equals(method)) {
                    //取消订单的回调
                    app.SetShowOrder(true);
                    app.setOrderBean(null);
                    app.GetDriverState().serial = "";
                    // For orders with isreturn 1, the event is set from the reason (1 gives 7, 2
                    // gives 8) before the bean is passed to RemoveOrder.
                    if (Info.isreturn == 1) {
                        if (CancelType == 1) Info.event = 7;
                        else if (CancelType == 2) Info.event = 8;
                        app.RemoveOrder(Info);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("Close", true);
                    // Returns result code 1 with Close set to true to the starting activity, and
                    // stops playback before finishing.
                    setResult(1, intent);
                    MediaPlayerUtil.StopPLay();
                    OrderCancel.this.finish();
                }
            }
        }
    }
}
