/*
 * Shows the driver's point totals and a paged list of their points put up for sale, lets them list
 * more points through a counter popup, and lets them take back a listed entry. Each request goes
 * through HttpFactory with this fragment as the OkHttp Callback. onResponse runs off the UI
 * thread, so it packs the request tag and body into a Message. MyHandler then matches on the tag,
 * parses the JSON with OrderActivity.gson and updates the views. The sell button relies on
 * IntegralResult already being loaded, and the popup listeners share price, count and mPopupWindow
 * with the handler.
 */
package com.Dalrevex.Driver.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.UnionResultBean;
import com.Dalrevex.Driver.Adapter.IntegralSellAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.IntegralMarketResultBean;
import com.Dalrevex.Driver.Bean.IntegralResultBean;
import com.Dalrevex.Driver.Bean.ResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Integral_My extends Fragment implements Callback, IntegralSellAdapter.OnItemClickListener {
    private View v;
    private Context context;
    DriverAPP APP;
    DriverStateBean StateBean;
    /**
     * Built by the field initializer with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that creates the fragment, and all view updates in handleMessage
     * run there.
     */
    MyHandler handler = new MyHandler();//申明一个handle实例
    /**
     * Number of market entries received so far; it is sent as the starting position of the next
     * page request and grows by each page's size.
     */
    int LoadCount = 0;
    IntegralResultBean IntegralResult;
    IntegralMarketResultBean IntegralMarketResult;
    DriverBalanceBean DriverBalance;
    private TextView MyIntegral_Count, MyIntegral_OnSell, MyIntegral_Selled, MyIntegral_Sell;
    SmartRefreshLayout refreshLayout;
    RelativeLayout emptyview, errorview;
    TextView emptytext;
    PopupWindow mPopupWindow;
    IntegralSellAdapter integralSellAdapter;
    RecyclerView order_list;

    /**
     * Not read anywhere in this class; the sell popup uses count instead.
     */
    private int SellCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.v = inflater.inflate(R.layout.fragment_myintegral, container, false);
        context = getActivity();
        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();
        refreshLayout = v.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true); //开启没有更多数据时，列表是否跟随加载组件往上移的功能。
        refreshLayout.setEnableRefresh(false);
        MyIntegral_Count = v.findViewById(R.id.MyIntegral_Count);
        MyIntegral_OnSell = v.findViewById(R.id.MyIntegral_OnSell);
        MyIntegral_Selled = v.findViewById(R.id.MyIntegral_Selled);
        MyIntegral_Sell = v.findViewById(R.id.MyIntegral_Sell);
        MyIntegral_Sell.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                // Until the totals have arrived the popup cannot compute a limit, so a click only
                // re-requests them and the user must tap again.
                if (IntegralResult == null) {
                    HttpFactory.GetDriverIntegral(Integral_My.this);
                    return;
                }
                // Point values are kept in thousandths with 10000 as the base, so 11000 means at
                // least one whole unit above the base is available to list.
                if (IntegralResult.integral >= 11000) {
                    @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_integral_sell, null);
                    TextView sell_price = dialogView.findViewById(R.id.integral_sell_price);
                    // Price is held in hundredths, e.g. 1250 shows as "12.50".
                    sell_price.setText(String.format("%.2f", IntegralResult.price / 100.0));
                    TextView integral_size = dialogView.findViewById(R.id.integral_size);
                    // Whole units above the base, e.g. integral 12500 gives (12500-10000)/1000 =
                    // 2.5, formatted "2.500" with Locale.US so the separator is always '.', and
                    // cut to "2".
                    String size = String.format(Locale.US, "%.3f", (IntegralResult.integral - 10000) / 1000.0);
                    integral_size.setText(size.substring(0, size.indexOf(".")));
                    // Price is captured when the popup opens, so a later refresh of IntegralResult
                    // does not change what the OK button sends.
                    price = IntegralResult.price;
                    @SuppressLint("CutPasteId") EditText integral_sell_count = dialogView.findViewById(R.id.integral_sell_count);
                    // count is a field and is not reset here, so the popup starts at the last
                    // value chosen, initially 1.
                    integral_sell_count.setText(count + "");
                    Button integral_sell_subtract = dialogView.findViewById(R.id.integral_sell_subtract);
                    integral_sell_subtract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Keeps count at 1 or more.
                            if (count - 1 > 0) {
                                count--;
                                integral_sell_count.setText(count + "");
                            }
                        }
                    });
                    Button integral_sell_plus = dialogView.findViewById(R.id.integral_sell_plus);
                    integral_sell_plus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Caps count at the sellable amount, e.g. with 2.5 units above base,
                            // count can rise to 2 but not 3.
                            if (count + 1 <= (IntegralResult.integral - 10000) / 1000.0) {
                                count++;
                                integral_sell_count.setText(count + "");
                            }
                        }
                    });
                    TextView cancel = dialogView.findViewById(R.id.dialog_cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                        }
                    });
                    TextView ok = dialogView.findViewById(R.id.dialog_ok);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPopupWindow.dismiss();
                            // The reply arrives as tag "d/sellintegral" in MyHandler, which
                            // reports it and reloads the totals.
                            HttpFactory.SellIntegral(price, count, Integral_My.this);
                        }
                    });
                    //设置弹窗
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                    mPopupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    //设置弹窗的宽度
                    int width = getResources().getDisplayMetrics().widthPixels;
                    // The popup is 250 pixels narrower than the screen.
                    mPopupWindow.setWidth(width - 250);
                    //设置弹窗可触摸
                    mPopupWindow.setTouchable(true);
                    //点击弹窗外部时不关闭弹窗
                    mPopupWindow.setOutsideTouchable(false);
                    // With no focus and outside touches ignored, only the Cancel and OK buttons
                    // close this popup.
                    mPopupWindow.setFocusable(false);
                    //设置一个监听
                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //当弹窗消失时将背景恢复为不透明
                            darkenBackground(1.0f);
                        }
                    });
                    // Dimming is applied after showing; the dismiss listener set above undoes it
                    // whichever button closes the popup.
                    mPopupWindow.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
                    //设置背景半透明
                    darkenBackground(0.5f);
                } else {
                    ShowToast("当前积分等于或低于初始分，无法上架积分！", Gravity.CENTER, 0, 0);
                }
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Requests the next page from offset LoadCount for the current licence id; the
                // handler appends the result and ends the footer animation.
                HttpFactory.GetIntegralMarket(LoadCount, StateBean.licenseid, Integral_My.this);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });

        order_list = v.findViewById(R.id.order_list);
        //设置条目的显示样式
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // The first page is requested before emptyview and errorview are looked up; the reply is
        // delivered through the handler's queue, so it is handled only after this method returns
        // and those fields are set.
        HttpFactory.GetIntegralMarket(LoadCount, StateBean.licenseid, Integral_My.this);

        emptyview = v.findViewById(R.id.emptyview);
        emptytext = v.findViewById(R.id.emptytext);
        errorview = v.findViewById(R.id.errorview);
        // Tapping the error view retries from the current LoadCount, so pages already shown are
        // not fetched again.
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpFactory.GetIntegralMarket(LoadCount, StateBean.licenseid, Integral_My.this);
            }
        });

        HttpFactory.GetDriverIntegral(Integral_My.this);
        return v;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        // Message code 0 is the shared failure path for network errors and non-success HTTP codes.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // The body is read here on the OkHttp thread, because only plain strings are handed over
        // to the handler.
        if (response.isSuccessful()) {
            Message message = new Message();
            message.what = 200;
            Bundle bundle = new Bundle();
            // The request tag, cast to String, names the endpoint, and handleMessage branches on
            // it.
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            // Closing the unread response frees its connection before the failure is reported.
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    public class MyHandler extends Handler {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows a toast, stops the load-more footer and shows the tappable error view.
            if (msg.what == 0x00) {
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show();
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            } else if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/sellbackintegral".equals(method)) {
                    UnionResultBean UnionResult = OrderActivity.gson.fromJson(content, UnionResultBean.class);
                    // Only a message is shown; neither the list nor the totals are reloaded after
                    // points are taken back.
                    if (!UnionResult.result) {
                        ShowToast(UnionResult.msg, Gravity.CENTER, 0, 0);
                    } else {
                        ShowToast("取回积分成功！", Gravity.CENTER, 0, 0);
                    }
                } else if ("d/getdriverintegral".equals(method)) {
                    IntegralResult = OrderActivity.gson.fromJson(content, IntegralResultBean.class);
                    if (IntegralResult.result) {
                        // Totals are shown in whole units with three decimals, e.g. 12500 becomes
                        // "12.500".
                        MyIntegral_Count.setText(String.format("%.3f", IntegralResult.integral / 1000.0));
                        MyIntegral_OnSell.setText(IntegralResult.count + "");
                        MyIntegral_Selled.setText(IntegralResult.selled + "");
                    }
                } else if ("d/getintegrallist".equals(method)) {
                    // Any parsed list reply hides the error view, including an empty one.
                    errorview.setVisibility(View.GONE);
                    IntegralMarketResultBean NewIntegralResult = OrderActivity.gson.fromJson(content, IntegralMarketResultBean.class);
                    // The first non-empty page builds the adapter; later pages are appended to the
                    // list held by IntegralMarketResult, which is the same list the adapter was
                    // built with, and notifyDataSetChanged redraws it.
                    if (NewIntegralResult.result && NewIntegralResult.data.size() > 0) {
                        if (IntegralMarketResult == null) {
                            LoadCount += NewIntegralResult.data.size();
                            IntegralMarketResult = NewIntegralResult;
                            integralSellAdapter = new IntegralSellAdapter(context, NewIntegralResult.data, Integral_My.this);
                            order_list.setAdapter(integralSellAdapter);
                        } else {
                            LoadCount += NewIntegralResult.data.size();
                            IntegralMarketResult.data.addAll(NewIntegralResult.data);
                            integralSellAdapter.notifyDataSetChanged();
                        }
                        // Clears a previous no-more-data state before deciding from hasnext
                        // whether more pages can be loaded.
                        refreshLayout.resetNoMoreData();
                        if (NewIntegralResult.hasnext) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    } else {
                        // Both a false result and an empty page show the empty view and stop
                        // further loading.
                        emptyview.setVisibility(View.VISIBLE);
                        emptytext.setText("暂无已上架积分");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else if ("d/getdriverbalance".equals(method)) {
                    // The balance is stored but not displayed by this fragment.
                    DriverBalance = OrderActivity.gson.fromJson(content, DriverBalanceBean.class);
                } else if ("d/sellintegral".equals(method)) {
                    ResultBean Result = OrderActivity.gson.fromJson(content, ResultBean.class);
                    if (Result.result) {
                        ShowToast("积分上架成功！", Gravity.CENTER, 0, 0);
                        HttpFactory.GetDriverIntegral(Integral_My.this);
                        // The OK button already dismissed the popup before sending, so this call
                        // covers a popup that is still showing.
                        mPopupWindow.dismiss();
                    } else {
                        ShowToast(Result.msg, Gravity.CENTER, 0, 0);
                    }
                }

            }
        }
    }

    private long price = 0;
    private long count = 1;

    /**
     * Static, so one toast is shared by all instances; the previous one is cancelled before a new
     * one is shown, so only the latest message stays visible.
     */
    public static Toast toast = null;

    @SuppressLint("InflateParams")
    public void ShowToast(String msg, int gravity, int x, int y) {
        if (toast != null) {
            toast.cancel();
        }
        // The toast uses the custom item_toast_view layout so its text can be placed with the
        // given gravity and offsets.
        View toastView = LayoutInflater.from(context).inflate(R.layout.item_toast_view, null);
        TextView toastText = toastView.findViewById(R.id.toast_text);
        toastText.setText(msg);
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.setGravity(gravity, x, y);
        toast.show();
    }

    /**
     * The entry last chosen for taking back; its uuid is sent in the request.
     */
    IntegralMarketResultBean.IntegralItem Item;

    @Override
    public void onItemClick(int Position) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_2btn_v2, null);
        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setText("取回积分");
        TextView content = dialogView.findViewById(R.id.dialog_content);
        content.setText("是否取回已上架积分？");
        TextView cancel = dialogView.findViewById(R.id.dialog_cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        TextView ok = dialogView.findViewById(R.id.dialog_ok);
        ok.setText("取回");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Item = IntegralMarketResult.data.get(Position);
                // The reply returns with tag "d/sellbackintegral" and is reported by MyHandler.
                HttpFactory.SellBackIntegral(Item.uuid, Integral_My.this);
                mPopupWindow.dismiss();
            }
        });
        //设置弹窗
        if (mPopupWindow != null) {
            // Same popup handling as the sell dialog: the old popup is dismissed and its dim
            // removed before this one replaces it in mPopupWindow.
            mPopupWindow.dismiss();
        }
        mPopupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹窗的宽度
        int width = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(width - 250);
        //设置弹窗可触摸
        mPopupWindow.setTouchable(true);
        //点击弹窗外部时不关闭弹窗
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        //设置一个监听
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //当弹窗消失时将背景恢复为不透明
                darkenBackground(1.0f);
            }
        });
        mPopupWindow.showAtLocation(dialogView, Gravity.CENTER, 0, 0);
        //设置背景半透明
        darkenBackground(0.5f);
    }

    //设置背景透明度
    public void darkenBackground(Float bgcolor) {
        // Changes the alpha of the whole activity window: 0.5 while a popup is open and 1.0 on
        // dismiss. FLAG_DIM_BEHIND is added each time and never cleared.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }
}
