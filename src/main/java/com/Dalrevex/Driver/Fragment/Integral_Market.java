/*
 * Shows a paged list of points offers for sale and lets the driver buy from one through two
 * popups, then reloads the balance and the list after a purchase. onCreateView requests the first
 * page and the driver balance. Every HttpFactory call reports back to this fragment as an OkHttp
 * Callback, which passes the request tag and the body to MyHandler; the handler chooses a branch
 * by that tag. LoadCount is the offset for the next page and grows by each page's size, and later
 * pages are appended to the list first given to the adapter. onItemClick needs DriverBalance
 * loaded first, and the buy dialog leads to a confirm dialog and then BuyIntegral.
 */
package com.Dalrevex.Driver.Fragment;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.IntegralMarketAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverBalanceBean;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.IntegralMarketResultBean;
import com.Dalrevex.Driver.Bean.ResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Integral_Market extends Fragment implements Callback, IntegralMarketAdapter.OnItemClickListener {

    private View rootView;
    /**
     * Created when the fragment is constructed with no Looper argument, so it posts to that
     * thread's looper; handleMessage touches views, so this relies on that being the main thread.
     */
    MyHandler handler = new MyHandler();

    SmartRefreshLayout   refreshLayout;
    RecyclerView         order_list;

    DriverAPP                    APP;
    IntegralMarketResultBean     IntegralMarketResult;
    IntegralMarketResultBean.IntegralItem Item;
    IntegralMarketAdapter        integralMarketAdapter;
    DriverStateBean StateBean;
    DriverBalanceBean DriverBalance;

    /**
     * Static, so every instance of this fragment shares it; ShowToast cancels the previous toast
     * so only the newest one shows.
     */
    public static Toast toast = null;
    PopupWindow confirmWindow;

    RelativeLayout  errorview, emptyview;
    TextView        emptytext;

    PopupWindow     mPopupWindow;

    /**
     * Offset sent with every page request: the count of items received so far, reset to 0 after a
     * successful purchase.
     */
    int LoadCount = 0;//默认加载数量

    private Context context;
    /**
     * Quantity in the buy dialog; reset to 1 on each open and kept between 1 and Item.count by the
     * plus and minus buttons.
     */
    private int buycount = 1;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_myorder, container, false);
        context=getActivity();
        APP= DriverAPP.getInstance();
        StateBean =APP.GetDriverState();

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is off, so onRefresh stays empty and only load-more fetches pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Asks for the page that starts after the items already shown.
                HttpFactory.GetIntegralMarket(LoadCount, "",Integral_Market.this);
            }
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });

        order_list = rootView.findViewById(R.id.order_list);
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // First page at offset 0; the adapter is only set once the reply reaches the handler.
        HttpFactory.GetIntegralMarket(LoadCount, "",this);

        emptyview = rootView.findViewById(R.id.emptyview);
        emptytext = rootView.findViewById(R.id.emptytext);
        errorview = rootView.findViewById(R.id.errorview);
        // Tapping the error view retries from the current offset.
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpFactory.GetIntegralMarket(LoadCount, "",Integral_Market.this);
            }
        });

        // Balance is fetched alongside the list; onItemClick opens no dialog until it has arrived.
        HttpFactory.GetDriverBalance(StateBean.licenseid,this);
        return rootView;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failure of any request, including balance or purchase, ends in message 0, which shows
        // the list's error view.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here on the callback thread. A non-success status closes the response
        // and is handled like a network failure.
        if (response.isSuccessful()){
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            // The request tag is cast to String and becomes the key that handleMessage switches
            // on.
            bundle.putString("method", (String) call.request().tag());
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }else {
            response.close();
            handler.sendEmptyMessage(0);
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                Toast.makeText(context, "加载失败！", Toast.LENGTH_LONG).show();
                refreshLayout.finishLoadMore();
                errorview.setVisibility(View.VISIBLE);
            } else if (msg.what == 200) {

                Bundle result = msg.getData();
                String method = result.getString("method");
                String contens = result.getString("content");

                if ("d/getintegrallist".equals(method)){
                    errorview.setVisibility(View.GONE);
                    IntegralMarketResultBean R = OrderActivity.gson.fromJson(contens, IntegralMarketResultBean.class);
                    // Example: a first page of 10 items sets LoadCount to 10, so the next
                    // load-more asks from 10; a following page of 5 makes it 15.
                    if (R.result&&R.data.size()>0){
                        if (IntegralMarketResult==null){
                            LoadCount += R.data.size();
                            IntegralMarketResult = R;
                            integralMarketAdapter = new IntegralMarketAdapter(context,R.data,Integral_Market.this);
                            order_list.setAdapter(integralMarketAdapter);
                        }else {
                            LoadCount += R.data.size();
                            IntegralMarketResult.data.addAll(R.data);
                            integralMarketAdapter.notifyDataSetChanged();
                        }
                        // Clears an earlier no-more-data state before choosing between the normal
                        // finish and the no-more-data finish from hasnext.
                        refreshLayout.resetNoMoreData();
                        if (R.hasnext){
                            refreshLayout.finishLoadMore();
                        }else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }else {
                        // Runs for any page that is empty or has a false result, including one
                        // fetched after earlier items were shown.
                        emptyview.setVisibility(View.VISIBLE);
                        emptytext.setText("暂无已上架积分");
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else if ("d/getdriverbalance".equals(method)){
                    // Stored for onItemClick, which reads the balance for display and for the
                    // affordability check.
                    DriverBalance = OrderActivity.gson.fromJson(contens,DriverBalanceBean.class);
                }else if ("d/buyintegral".equals(method)){
                    ResultBean result1 = OrderActivity.gson.fromJson(contens,ResultBean.class);
                    // On success the buy dialog closes, the balance is refetched, and the list and
                    // offset are cleared so the reload takes the first-page branch and builds a
                    // new adapter.
                    if (result1.result){
                        ShowToast("积分购买成功！",Gravity.CENTER,0,0);
                        mPopupWindow.dismiss();
                        HttpFactory.GetDriverBalance(StateBean.licenseid,Integral_Market.this);
                        IntegralMarketResult = null;
                        LoadCount = 0;
                        HttpFactory.GetIntegralMarket(LoadCount, "",Integral_Market.this);
                    }else {
                        ShowToast(result1.msg,Gravity.CENTER,0,0);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Without a balance the click only starts a fetch and returns; the user has to tap again
        // once it has loaded.
        if (DriverBalance == null) {
            HttpFactory.GetDriverBalance(StateBean.licenseid,this);
            return;
        }
        // Kept in a field so the dialog's listeners read the offer that was tapped.
        Item = IntegralMarketResult.data.get(position);
        // An offer whose licenseid matches the driver's own is refused before any dialog opens.
        if (StateBean.licenseid.equals(Item.licenseid)){
            ShowToast("不能购买自己上架的积分！",Gravity.CENTER,0,0);
            return;
        }

        View dialogview = LayoutInflater.from(context).inflate(R.layout.dialog_integral_buy,null);
        buycount = 1;

        LinearLayout integral_buy_size_ll = dialogview.findViewById(R.id.integral_buy_size_ll);
        // Type 1 hides the quantity row; any other type shows the offer's available count.
        if (Item.type!=1){
            TextView integral_buy_size = dialogview.findViewById(R.id.integral_buy_size);
            integral_buy_size.setText(""+Item.count);
        }else {
            integral_buy_size_ll.setVisibility(View.GONE);
        }

        DecimalFormat df = new DecimalFormat("0.00");
        TextView integral_buy_single = dialogview.findViewById(R.id.integral_buy_single);
        // Prices are stored in hundredths; for example, a price of 1250 is shown as "12.50".
        integral_buy_single.setText(df.format((double)Item.price/100));

        Button integral_buy_plus = dialogview.findViewById(R.id.integral_buy_plus);

        EditText integral_buy_count = dialogview.findViewById(R.id.integral_buy_count);
        TextView integral_buy_price = dialogview.findViewById(R.id.integral_buy_price);
        integral_buy_price.setText(df.format((double)Item.price/100));

        TextView  integral_buy_balance = dialogview.findViewById(R.id.integral_buy_balance);
        integral_buy_balance.setText(df.format((double)DriverBalance.balance/100));

        integral_buy_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with a price of 1250 and buycount going to 3, the total becomes
                // 1250/100*3 = 37.5, shown as "37.50".
                if (buycount<Item.count){
                    buycount++;
                    integral_buy_count.setText(""+buycount);
                    integral_buy_price.setText(df.format((double)Item.price/100*buycount));
                }
            }
        });
        Button integral_buy_subtract = dialogview.findViewById(R.id.integral_buy_subtract);
        integral_buy_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 1, so the quantity never drops below one.
                if (buycount<=Item.count&&buycount>1){
                    buycount--;
                    integral_buy_count.setText(""+buycount);
                    integral_buy_price.setText(df.format((double)Item.price/100*buycount));
                }
            }
        });
        //取消或者确定按钮监听事件处理
        ((TextView) dialogview.findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buy window has no dismiss listener, so this cancel path restores the
                // background by itself.
                darkenBackground(1f);
                mPopupWindow.dismiss();
            }
        });
        ((TextView) dialogview.findViewById(R.id.dialog_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断余额是否充足
                long Price = Item.price*buycount;
                // The total and the balance are both in hundredths; for example, 1250*3 = 3750
                // against a balance of 3000 is refused with a toast, and the buy dialog stays
                // open.
                if (Price>DriverBalance.balance){
                    ShowToast("当前账户余额不足，无法支付！",Gravity.CENTER,0,0);
                    return;
                }
                //弹出确认窗口
                mPopupWindow.dismiss();
                darkenBackground(1f);
                // The confirm dialog captures Price and buycount as they stand when OK is pressed.
                View confirm = LayoutInflater.from(context).inflate(R.layout.dialog_2btn,null);
                ((TextView) confirm.findViewById(R.id.dialog_content)).setText("确认购买积分？");
                //取消或者确定按钮监听事件处理
                TextView cancel=((TextView) confirm.findViewById(R.id.dialog_cancel));
                cancel.setText("取消");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmWindow.dismiss();
                    }
                });
                TextView ok = ((TextView) confirm.findViewById(R.id.dialog_ok));
                ok.setText("确认购买");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the offer uuid, quantity and total; the reply comes back to the
                        // handler tagged d/buyintegral.
                        HttpFactory.BuyIntegral(Item.uuid,buycount,Price,Integral_Market.this);
                        confirmWindow.dismiss();
                    }
                });
                // Dismisses any earlier confirm window so the field refers to only one.
                if (confirmWindow != null) {
                    confirmWindow.dismiss();
                }
                confirmWindow = new PopupWindow(confirm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int width2 = getResources().getDisplayMetrics().widthPixels;
                // The popup is the screen width less 250 pixels, centred.
                confirmWindow.setWidth(width2 - 250);
                confirmWindow.setTouchable(true);
                confirmWindow.setOutsideTouchable(false);
                confirmWindow.setFocusable(false);
                // Restores full brightness however the confirm window closes.
                confirmWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        darkenBackground(1f);
                    }
                });
                confirmWindow.showAtLocation(confirm, Gravity.CENTER, 0, 0);
                darkenBackground(0.5f);
            }
        });
        //弹出框
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        // Any earlier buy window was dismissed above, so only the newest one is held in
        // mPopupWindow.
        mPopupWindow = new PopupWindow(dialogview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int width1 = getResources().getDisplayMetrics().widthPixels;
        mPopupWindow.setWidth(width1 -  250);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(false);
        mPopupWindow.showAtLocation(dialogview, Gravity.CENTER, 0, 0);
        darkenBackground(0.5F);
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it while a popup shows and 1 restores
     * it. FLAG_DIM_BEHIND is added again on every call.
     */
    public void darkenBackground(@FloatRange(from = 0.0, to = 1.0) Float bgcolor) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgcolor;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Inside this method the int parameter Gravity shadows android.view.Gravity, so setGravity
     * gets the caller's value.
     */
    public void ShowToast(String Msg, int Gravity, int xOffset, int yOffset) {

        if (toast != null) {
            toast.cancel();
        }
        View toastView = LayoutInflater.from(context).inflate(R.layout.item_toast_view, null);
        TextView toast_text = toastView.findViewById(R.id.toast_text);
        toast_text.setText(Msg);

        // Builds a fresh toast that uses the inflated custom layout, and keeps it in the static
        // field so the next call can cancel it.
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.setGravity(Gravity, xOffset, yOffset);
        toast.show();
    }
}
