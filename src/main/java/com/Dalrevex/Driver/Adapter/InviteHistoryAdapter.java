package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.InviteHistoryResultBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// This class is used to define recyclerview
// Lop dung de su dung/sua doi Recyclerview
public class InviteHistoryAdapter  extends RecyclerView.Adapter<InviteHistoryAdapter.BaseViewHolder> {

    // Interface to set/listen event click
    // Interface dung lang nghe su kien click
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // tham bien
    public int Select = -1;
    // Generic data
    // danh sach luu cac object theo datatype
    public List<InviteHistoryResultBean.InviteHistoryItem> datas = new ArrayList<>();
    // Context is the interface used by Android to communicate between components.
    // context la interface dung lam trung gian de lien lac giu cac components cua android.
    public Context context;


    /**
     * constructor
     */
    public InviteHistoryAdapter(Context context, List<InviteHistoryResultBean.InviteHistoryItem> datas) {
        // No click listener is taken; rows here are display only.
        this.datas = datas;
        this.context = context;

    }



    // inflate layout to view
    // gan giao dien layout cho view
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite,parent,false);
        return new BaseViewHolder(view);
    }

    // holder & bind data
    // cap nhat hien thi cho cac items
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        InviteHistoryResultBean.InviteHistoryItem item = datas.get(position);

        holder.Invite_Period.setText(getDateToString(item.period));
        String type = "";
        // State 1 and 2 have text. Any other value leaves the label with nothing after it.
        if(item.state == 1){
            // 已推荐
            type = "推荐状态：已推荐";
        } else if (item.state == 2) {
            // 已返现
            type = "推荐状态：已返现";
        }else {
            type = "推荐状态：";
        }
        holder.Invite_State.setText(type);

        // phone must have at least 11 characters. The first three and characters 7 to 10 are kept,
        // and the middle four are masked, e.g. "12345678901" becomes "123∗∗∗∗8901". Shorter input
        // throws, and anything past the eleventh character is dropped.
        holder.Invite_Phone.setText("乘客号码：" + item.phone.substring(0,3) + "∗∗∗∗" + item.phone.substring(7,11));

    }

    public static String getDateToString(Long time) {
        if(time != null) {
            Date d = new Date(time);
            // The Chinese text is not an A–Z or a–z pattern letter, so SimpleDateFormat prints it
            // literally. A null period gives an empty string with no label.
            java.text.SimpleDateFormat sf = new java.text.SimpleDateFormat("推荐时间：MM月dd日 HH:mm:ss", Locale.CHINA);
            return sf.format(d);
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    // build view for each items
    // xay dung giao dien cho cac items
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView Invite_Phone;
        public TextView Invite_State;
        public TextView Invite_Period;

        public BaseViewHolder(View itemView) {
            super(itemView);
            Invite_Phone = (TextView) itemView.findViewById(R.id.Invite_Phone);
            Invite_State = (TextView) itemView.findViewById(R.id.Invite_State);
            Invite_Period = (TextView) itemView.findViewById(R.id.Invite_Period);
        }
    }
}
