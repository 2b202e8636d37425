/*
 * Shows an order-history list built from a fixed JSON string instead of a network reply.
 * onCreateView inflates the layout, sets up the refresh layout, and finds the list and status
 * views. It then parses the JSON with the shared gson instance and hands the parsed data to an
 * OrderHistoryAdapter. Refresh, load-more, error-view and item clicks all go to empty handlers, so
 * the screen stays static once shown.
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

import com.Dalrevex.Driver.Adapter.OrderHistoryAdapter;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

public class Demo2 extends Fragment implements OrderHistoryAdapter.OnItemClickListener {
    private View v;
    private Context context;
    OrderHistoryAdapter orderListAdapter;
    RecyclerView order_list;
    SmartRefreshLayout refreshLayout;
    /**
     * Set once in onCreateView from the fixed JSON; its data list backs the adapter.
     */
    OrderHistoryResultBean OrderListResult;
    RelativeLayout emptyview;
    RelativeLayout errorview;
    TextView emptytext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's return value is ignored; the layout inflated below is what gets
        // returned.
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        v = inflater.inflate(R.layout.fragment_myorder, container, false);
        // getActivity() gives the host activity while the fragment is attached; it serves as
        // context for the layout manager and the adapter.
        context = getActivity();

        refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refreshLayout);
        // Lets the footer follow the list content once no more data is flagged.
        refreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        // Pull-to-refresh is switched off for this fixed list.
        refreshLayout.setEnableRefresh(false);
        // Both callbacks are empty, so nothing reloads or pages.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }

        });

        order_list = v.findViewById(R.id.order_list);
        // A LinearLayoutManager is required before the RecyclerView can lay out adapter rows.
        order_list.setLayoutManager(new LinearLayoutManager(context));
        // The empty and error views are looked up, but their visibility is not changed in this
        // fragment.
        emptyview = v.findViewById(R.id.emptyview);
        emptytext=v.findViewById(R.id.emptytext);
        errorview = v.findViewById(R.id.errorview);
        // Tapping the error view does nothing here.
        errorview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //演示用的固定订单数据
        OrderListResult = OrderActivity.gson.fromJson("{\"result\":true,\"data\":[{\"eventstate\":6,\"period\":1691824556006,\"orderintegral\":50,\"phone\":\"13800000001\",\"serial\":\"2308120006150001\",\"integral\":50,\"rank\":0,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691718409813,\"orderintegral\":50,\"phone\":\"13800000002\",\"serial\":\"2308110006090003\",\"integral\":50,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691718070620,\"orderintegral\":50,\"phone\":\"13800000002\",\"serial\":\"2308110006090002\",\"integral\":50,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691717944657,\"orderintegral\":50,\"phone\":\"13800000002\",\"serial\":\"2308110006090001\",\"integral\":50,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691650489581,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140007\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691650206972,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140006\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691650140309,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140005\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691650028554,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140004\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691649985555,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140003\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0},{\"eventstate\":6,\"period\":1691649952114,\"orderintegral\":100,\"phone\":\"13800000002\",\"serial\":\"2308100006140002\",\"integral\":100,\"rank\":1,\"state\":2,\"type\":7,\"distanceintegral\":0,\"rankintegral\":0}],\"hasnext\":true}\n"
                , OrderHistoryResultBean.class);
        // The parsed JSON holds ten orders with hasnext true, but onLoadMore is empty, so no
        // second page is fetched. The first argument 1 and the fixed string are passed to the
        // adapter as they stand, and this fragment acts as the click listener.
        orderListAdapter = new OrderHistoryAdapter(1,context, OrderListResult.data, "110000199001010000", this);

        order_list.setAdapter(orderListAdapter);

        return v;
    }

    @Override
    public void onItemClick(int position) {

    }

}
