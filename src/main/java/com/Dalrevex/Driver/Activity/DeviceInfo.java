/*
 * Lists the devices tied to the account and lets the user delete one after confirming. onCreate
 * queries the list, and a successful body is sent as message 0. MyHandler parses it with Gson into
 * bean and builds a DeviceListAdapter. Each item tap comes back as message 1 with its position and
 * opens a two-button popup. Confirming removes the entry from bean.list, sends a delete request
 * with that entry's info, and refreshes the adapter. The fields bean, DeviceAdapter and
 * mPopupWindow carry state between these steps, and dismissing the popup restores the dimmed
 * background.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.DeviceListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DeviceInfoBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceInfo extends BaseActivity implements View.OnClickListener {
    public MyHandler handler = new MyHandler();
    public DriverAPP app;
    /**
     * Single Gson instance reused for every parse on this screen.
     */
    public Gson g = new Gson();
    //------------------------------------------------------------------------------------------------

    public DeviceInfoBean bean;
    public RecyclerView List;
    public DeviceListAdapter DeviceAdapter;
    public PopupWindow mPopupWindow;

    //------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        app = DriverAPP.getInstance();

        List = findViewById(R.id.device_info_list);
        List.setLayoutManager(new LinearLayoutManager(this));
        List.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        HttpFactory.QueryDeviceInfoList(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // Only successful replies post a message; any other reply is just closed, which
                // leaves the list empty without a toast.
                if (response.isSuccessful()) {//回调的方法执行在子线程。
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.obj = response.body().string();
                    handler.sendMessage(message);
                }
                response.close();
            }
        });
    }

    //------------------------------------------------------------------------------------------------

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

    }


    //-----------------------------------------------------------------------

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                try {
                    // Parsing and adapter setup share one try, so malformed JSON or a missing list
                    // shows the same toast as a result of false.
                    bean = g.fromJson((String) msg.obj, DeviceInfoBean.class);
                    if (bean.result) {
                        DeviceAdapter = new DeviceListAdapter(DeviceInfo.this, bean.list, new DeviceListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int Position) {
                                // The tap goes back through the handler with the position boxed in
                                // obj, and message 1 unboxes it.
                                Message message = handler.obtainMessage();
                                message.what = 1;
                                message.obj = Position;
                                handler.sendMessage(message);
                            }
                        });
                        List.setAdapter(DeviceAdapter);
                    } else {
                        ShowToast("读取失败！");
                    }
                } catch (Exception e) {
                    ShowToast("读取失败！");
                }
            } else if (msg.what == 1) {
                int Position = (int) msg.obj;
                // Inflated with no parent, because it becomes the content view of a PopupWindow
                // rather than part of the activity layout.
                View v = LayoutInflater.from(DeviceInfo.this).inflate(R.layout.dialog_2btn_2content, null);//视图层级
                //(1)-----------------------------------------
                TextView content = v.findViewById(R.id.dialog_content);
                content.setText("删除当前设备");
                //(2)-----------------------------------------
                TextView subcontent = v.findViewById(R.id.dialog_subcontent);
                subcontent.setText("删除后再次使用该设备需要重新验证");
                //(3)-----------------------------------------
                TextView dialog_cancel = v.findViewById(R.id.dialog_cancel);
                dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                    }
                });
                //(3)-----------------------------------------
                TextView dialog_ok = v.findViewById(R.id.dialog_ok);
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        // The entry's info is read before removal, because afterwards that
                        // position holds the next device.
                        String info = bean.list.get(Position).info;


                        bean.list.remove(Position);

                        // The server's reply is not inspected and is only closed; the row was
                        // already removed locally.
                        HttpFactory.DeleteDeviceInfo(info, new okhttp3.Callback() {
                            @Override
                            public void onFailure(@NotNull Call call, @NotNull IOException e) {

                            }

                            @Override
                            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                                response.close();
                            }
                        });

                        DeviceAdapter.notifyDataSetChanged();
                    }
                });

                mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                // Integer division runs first, so a 1080 px screen gives 1080 / 10 * 7 = 756 px,
                // and 1085 px also gives 756.
                mPopupWindow.setWidth(width / 10 * 7);
                mPopupWindow.setTouchable(true);//设置PopupWindow可触摸
                // Taps outside do not close the popup, so it closes only through its two buttons,
                // and each of them dismisses it.
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setFocusable(false);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        // Restores full brightness after the 0.5 dim applied when the popup was
                        // shown.
                        darkenBackground(1f);
                    }
                });
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                darkenBackground(0.5f);
            }
        }
    }

}
