/*
 * Loads an order history whose request key is a stored string, shows it in a list, and opens a
 * detail screen for a tapped row. onCreateView reads the saved string and, only when it is
 * non-empty, sends it through HttpFactory with this fragment as the OkHttp callback. The callbacks
 * do not touch views; they post message 0 for any failure or 200 carrying the request tag and body
 * text. MyHandler turns those messages into the error view, the empty view or a new adapter, and
 * the parsed result it keeps is what onItemClick indexes into.
 */
package com.Dalrevex.Driver.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Activity.OrderViewDetail;
import com.Dalrevex.Driver.Activity.OrderViewDetail_Loc;
import com.Dalrevex.Driver.Adapter.OrderHistoryAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.OrderHistoryResultBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class PartakeOrder extends Fragment implements Callback, OrderHistoryAdapter.OnItemClickListener{
    private View v;
    private Context context;
    private String TAG="PartakeOrder";
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper; the
     * network callbacks post here so all view changes run on that looper.
     */
    MyHandler handler =new MyHandler();
    DriverAPP APP;
    DriverStateBean StateBean;
    RecyclerView order_list;
    /**
     * Last successful parse; stays null until a 200 message with result true arrives, and row
     * positions from the adapter index its data list.
     */
    OrderHistoryResultBean OrderListResult;
    OrderHistoryAdapter orderListAdapter;
    RelativeLayout emptyview,errorview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        v= inflater.inflate(R.layout.fragment_partakeorder, container, false);
        context=getActivity();
        APP=DriverAPP.getInstance();
        StateBean=APP.GetDriverState();
        order_list=v.findViewById(R.id.order_list);
        order_list.setLayoutManager(new LinearLayoutManager(context));
        emptyview=v.findViewById(R.id.emptyview);
        errorview=v.findViewById(R.id.errorview);
        // Settings are scoped per driver by appending the phone number, so each phone keeps its
        // own stored list.
        LocalSetting setting=new LocalSetting(context,StateBean.phone+"PartakeOrder");
        final String OrderList=setting.GetString("OrderList");
        // An empty stored string means no request is sent and the empty view is shown; in that
        // case the error view gets no retry listener.
        if(OrderList.length()>0) {
            HttpFactory.GetPartakeOrderHistroy(OrderList, this);
            errorview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry sends the same stored string again; the handler hides the error view
                    // once a matching response arrives.
                    HttpFactory.GetPartakeOrderHistroy(OrderList, PartakeOrder.this);
                }
            });
        }
        else
        {
            emptyview.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Network errors carry no detail onward; every failure becomes the same what=0 message.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if(response.isSuccessful())
        {
            Message message=new Message();
            message.what=200;
            Bundle bundle=new Bundle();
            // The request tag is passed along so the handler can tell which endpoint answered;
            // body().string() reads the whole body before the message is posted.
            bundle.putString("method",(String) call.request().tag());
            bundle.putString("content",response.body().string());
            message.setData(bundle);
            handler.sendMessage(message);
        }
        else
        {
            // Non-2xx replies still hold an open body, which is closed before failure is
            // signalled.
            response.body().close();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onItemClick(int position) {
        OrderHistoryResultBean.OrderHistoryItem item=OrderListResult.data.get(position);
        // Type 1 opens OrderViewDetail and any other type opens OrderViewDetail_Loc; both get the
        // same period, serial and cancomplain=false extras.
        if(item.type==1)
        {
            Intent intent=new Intent(context, OrderViewDetail.class);
            intent.putExtra("time",item.period);
            intent.putExtra("serial",item.serial);
            intent.putExtra("cancomplain",false);
            startActivityForResult(intent,1);
        }
        else
        {
            Intent intent=new Intent(context, OrderViewDetail_Loc.class);
            intent.putExtra("time",item.period);
            intent.putExtra("serial",item.serial);
            intent.putExtra("cancomplain",false);
            startActivityForResult(intent,1);
        }

    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0)
            {
                Toast.makeText(context,"加载失败！",Toast.LENGTH_LONG).show();
                errorview.setVisibility(View.VISIBLE);
            }
            else if(msg.what==200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/getpartakeorder".equals(method)){
                    errorview.setVisibility(View.GONE);
                    OrderHistoryResultBean resultBean = OrderActivity.gson.fromJson(content, OrderHistoryResultBean.class);
                    if (resultBean.result) {
                        OrderListResult = resultBean;
                        // The list is rebuilt with a new adapter on each success, with mode 2 and
                        // this fragment as the click listener.
                        orderListAdapter = new OrderHistoryAdapter(2,context, resultBean.data,StateBean.licenseid, PartakeOrder.this);
                        order_list.setAdapter(orderListAdapter);
                    } else {
                        // A body whose result flag is false is shown as an empty list, not as an
                        // error.
                        emptyview.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
