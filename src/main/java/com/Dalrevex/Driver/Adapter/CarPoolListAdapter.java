/*
 * Shows car-pool queues as clickable cards and passes the tapped card's entry to
 * OnItemClickListener. When a queue name is set, the constructor and SetData keep only entries
 * whose n equals it, and a row whose n matches the name is drawn as the queue being waited in,
 * with its index and a checked radio button. The constructor also takes maxperiod and robperiod
 * from the system config: the returnmaxperiod1/returnrobperiod1 pair when the current time is
 * inside the returntime1s to returntime1e window, the plain pair otherwise.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.CarPoolListBean.CarPoolList;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CarPoolListAdapter extends RecyclerView.Adapter<CarPoolListAdapter.BaseViewHolder> {
    public Context context;
    public SystemConfigBean Config;
    public List<CarPoolList> datas =new ArrayList<>();
    long maxperiod=0;
    long robperiod=0;

    /**
     * 当前排队列表
     */
    public String QueueName;
   public OnItemClickListener mOnItemClickListener;
    public CarPoolListAdapter(Context context,List<CarPoolList> datas,String QueueName,OnItemClickListener onItemClickListener){

        this.mOnItemClickListener=onItemClickListener;
        // A null name becomes empty, and an empty name turns filtering off, so the caller's list
        // is used by reference.
        this.QueueName=QueueName==null?"":QueueName;
        if(this.QueueName.length()>0)
        this.datas =datas.stream().filter(c->c.n.equals(this.QueueName)).collect(Collectors.toList());
        else
            this.datas =datas;
        this.context=context;
        Config = DriverAPP.getInstance().GetSystemConfig();
        if(DriverAPP.isTimeInRange(Config.returntime1s,0,Config.returntime1e,0))
        {
            maxperiod=Config.returnmaxperiod1;
            robperiod=Config.returnrobperiod1;
        }
        else
        {
            maxperiod=Config.returnmaxperiod;
            robperiod=Config.returnrobperiod;
        }


    }

    /**
     * Changes only which row is drawn as active; datas is not filtered again until the next
     * SetData call.
     */
    public void SetQueueName(String queueName)
    {
        QueueName=queueName==null?"":queueName;
        notifyDataSetChanged();
    }

    public void SetData(List<CarPoolList> list)
    {
        // Same filter as the constructor, so with a name set the list holds at most the entries of
        // that one queue, e.g. a name matching no entry leaves it empty.
        if(QueueName.length()>0)
            datas =list.stream().filter(c->c.n.equals(QueueName)).collect(Collectors.toList());
        else
            datas =list;
        notifyDataSetChanged();

    }
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId= R.layout.item_carpool_list;

        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {

                final CarPoolList data = datas.get(position);
              // A match appends the queuing marker and shows the index; other rows hide the index
              // and uncheck the radio, which recycled views need.
              if(QueueName.equals(data.n)) {
                  holder.pool_name.setText(data.n + " 排队中");
                  holder.pool_index.setText("" + data.index);
                  holder.pool_index_LL.setVisibility(View.VISIBLE);
                  holder.pool_radio.setChecked(true);
              }
              else
              {
                  holder.pool_name.setText(data.n);
                  holder.pool_index_LL.setVisibility(View.GONE);
                  holder.pool_radio.setChecked(false);
                  holder.pool_radio.setClickable(false);
              }
              holder.pool_size.setText("当前排队车数："+data.s);

            // The click passes the bound entry itself, not its position, so the listener gets the
            // right entry even if positions shift before a rebind.
            holder.pool_card.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.ItemClick(data);
                }
            });


    }



    @Override
    public int getItemCount() {

        return datas.size();
    }

    /**
     * Static holder that looks up each card view once per inflated row.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder{
        public TextView pool_name;
        public TextView pool_size;
        public CardView pool_card;
        public RadioButton pool_radio;
        public LinearLayout pool_index_LL;
        public   TextView pool_index;
        public BaseViewHolder(View view) {
            super(view);
            pool_name=view.findViewById(R.id.pool_name);
            pool_size=view.findViewById(R.id.pool_size);
            pool_card=view.findViewById(R.id.pool_card);
            pool_radio=view.findViewById(R.id.pool_radio);
            pool_index=view.findViewById(R.id.pool_index);
            pool_index_LL=view.findViewById(R.id.pool_index_LL);
        }
    }

    public interface OnItemClickListener {
        void ItemClick(CarPoolList data);
    }

}
