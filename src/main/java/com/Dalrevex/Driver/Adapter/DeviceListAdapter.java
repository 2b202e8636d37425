/*
 * Lists the devices logged in on the account, each record packing brand, model, Android ID and
 * login time into one pipe-separated string. Each row is compared with this device's Android ID.
 * The current device is labelled as itself, while other devices show a delete control whose tap
 * reports the row's position to the caller.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.DeviceInfoBean;
import com.Dalrevex.Driver.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.BaseViewHolder>{
    public List<DeviceInfoBean.DeviceInfo> datas=new ArrayList<>();
    public OnItemClickListener mOnItemClickListener;
    public Context context;
    public interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public DeviceListAdapter(Context context, List<DeviceInfoBean.DeviceInfo> datas, OnItemClickListener listener) {
        this.datas=datas;
        this.mOnItemClickListener=listener;
        this.context=context;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_info, parent,false);
        return new BaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder holder, final int position) {
        //获取当前位置对应的Info对象
        final DeviceInfoBean.DeviceInfo Info = datas.get(position);

        String info = Info.info;
        // The info string needs at least four fields separated by |. For example, "a|b|ID|0" shows
        // the name "a （b）". Fewer fields throw when indexing split.
        String[] split = info.split("\\|");
        String brand=split[0];
        String model=split[1];
        String androidid=split[2];
        String loginTime=split[3];
        // The fourth field is read as epoch milliseconds and must be a plain integer, or parsing
        // throws.
        java.util.Date date= new Date(Long.parseLong(loginTime));
        holder.listitem_device_name.setText(brand+" （"+model+"）");
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        holder.listitem_login_info.setText(sdf.format(date)+" ");
        // The local ID is upper-cased and matched exactly against the third field, so that field
        // must be stored in upper case to match.
        String myAndroidId=Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
        // Only the matching row hides delete and shows the self label, so the current device
        // cannot be removed here.
        if(!myAndroidId.equals(androidid)){
            holder.listitem_device_self.setVisibility(View.GONE);
            holder.listitem_device_delete.setVisibility(View.VISIBLE);
        }else{
            holder.listitem_device_self.setVisibility(View.VISIBLE);
            holder.listitem_device_delete.setVisibility(View.GONE);
        }
        // The listener is attached on every row, but on the current device's row the delete view
        // is gone and cannot be tapped.
        holder.listitem_device_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView listitem_device_name,listitem_login_info,listitem_device_self,listitem_device_delete;
        public BaseViewHolder(View view) {
            super(view);
            listitem_device_name=view.findViewById(R.id.listitem_device_name);
            listitem_login_info=view.findViewById(R.id.listitem_login_info);
            listitem_device_self=view.findViewById(R.id.listitem_device_self);
            listitem_device_delete=view.findViewById(R.id.listitem_device_delete);
        }
    }
}
