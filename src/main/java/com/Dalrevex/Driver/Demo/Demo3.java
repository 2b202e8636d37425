/*
 * Shows a payment-history list built from one fixed JSON record. onCreateView inflates the layout,
 * sets up the refresh layout with empty callbacks and prepares the list. It then parses the JSON
 * with the shared gson instance and binds the data through a PayListAdapter, with this fragment as
 * the click listener. Item clicks are ignored.
 */
package com.Dalrevex.Driver.Demo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.PayListAdapter;
import com.Dalrevex.Driver.Adapter.PayTypeAdapter;
import com.Dalrevex.Driver.Bean.PayListResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.DecimalFormat;

public class Demo3 extends Fragment implements PayListAdapter.OnItemClickListener {
    private View v;
    private Context context;
    PayTypeAdapter adapter;
    PayListAdapter payListAdapter;
    RecyclerView pay_list;
    SmartRefreshLayout refreshLayout;
    /**
     * Pads whole numbers to at least two digits, for example 5 formats as "05" and 12 as "12".
     */
    DecimalFormat decimalFormat=new DecimalFormat("00");
    /**
     * Filled once in onCreateView; its data list is the adapter's backing list.
     */
    PayListResultBean PayListResult;
    RelativeLayout emptyview;
    TextView emptytext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, so the fragment manager attaches the returned view.
        v = inflater.inflate(R.layout.demo_activity_paylist, container, false);
        context = getActivity();



        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        // The footer follows the content once no more data is flagged, and pull-to-refresh is off.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        refreshLayout.setEnableRefresh(false);
        // Empty callbacks, so no paging or reload happens.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }

        });

        pay_list = v.findViewById(R.id.pay_list);
        // Gives the payment rows a linear layout.
        pay_list.setLayoutManager(new LinearLayoutManager(context));
        // The empty-state views are found but not toggled in this fragment.
        emptyview = v.findViewById(R.id.emptyview);
        emptytext=v.findViewById(R.id.emptytext);

        // The JSON holds a single payment record with hasnext false, so that one page is the whole
        // list.
        PayListResult = OrderActivity.gson.fromJson("{\"result\":true,\"data\":[{\"gift\":0,\"gmt_create\":\"2022-08-14 21:15:33\",\"charset\":\"UTF-8\",\"seller_email\":\"seller@mail.example\",\"chargeprice\":1.0,\"subject\":\"钱包充值-1.00\",\"body\":\"接单奖励\",\"buyer_id\":\"2088000000000001\",\"invoice_amount\":\"1.00\",\"notify_id\":\"2022081400222211537012661404435918\",\"fund_bill_list\":\"[{\\\"amount\\\":\\\"10.00\\\",\\\"fundChannel\\\":\\\"PCREDIT\\\"}]\",\"notify_type\":\"trade_status_sync\",\"paychannel\":\"wechat\",\"balance\":7000,\"trade_status\":\"TRADE_SUCCESS\",\"hasgift\":0,\"receipt_amount\":\"10.00\",\"app_id\":\"YOUR_APP_ID\",\"buyer_pay_amount\":\"1.00\",\"seller_id\":\"2088000000000002\",\"gmt_payment\":\"2022-08-14 21:15:37\",\"notify_time\":\"2022-08-14 21:15:37\",\"period\":1660482937927,\"version\":\"1.0\",\"orgid\":6,\"out_trade_no\":\"081421151916604\",\"total_amount\":\"1.00\",\"auth_app_id\":\"YOUR_APP_ID\",\"trade_no\":\"2022081422001412661424013011\",\"buyer_logon_id\":\"138****0002\",\"point_amount\":\"0.00\",\"paytype\":\"demo\"}],\"hasnext\":false}" , PayListResultBean.class);
        // This fragment is passed in as the item-click listener.
        payListAdapter = new PayListAdapter(context,PayListResult.data,this);
        pay_list.setAdapter(payListAdapter);

        return v;
    }

    @Override
    public void onItemClick(int position) {

    }
}
