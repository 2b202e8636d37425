/*
 * Renders update history entries in a list. Each row shows the version name, the date, the change
 * log joined into one text and an update-mode tag. GetLog flattens each entry's log array into a
 * multi-line string while the row is bound. The list is set only at construction, and rows do not
 * respond to taps.
 */
package com.Dalrevex.Driver.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.UpdateHistoryBean;
import com.Dalrevex.Driver.R;

import java.util.ArrayList;
import java.util.List;

public class UpdateHistoryAdapter extends RecyclerView.Adapter<UpdateHistoryAdapter.BaseViewHolder> {
   /**
    * Holds the caller's list as given; the adapter has no method to swap it, so the caller must
    * notify the adapter after changing it.
    */
   public List<UpdateHistoryBean.UpdateHistoryItem> datas = new ArrayList<>();
    public Context context;
    public int Select = -1;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView versionname;
        public TextView date;
        public TextView log;
        public TextView mode;

        public BaseViewHolder(View view) {
            super(view);
            versionname = view.findViewById(R.id.versionname);
            date = view.findViewById(R.id.date);
            log = view.findViewById(R.id.log);
            mode = view.findViewById(R.id.mode);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public UpdateHistoryAdapter(Context context, List<UpdateHistoryBean.UpdateHistoryItem> datas) {
        this.datas = datas;
        this.context = context;


    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_update_item, parent, false);
        BaseViewHolder holder = new BaseViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        final UpdateHistoryBean.UpdateHistoryItem item = datas.get(position);

        holder.date.setText(item.date);
        // The log text is rebuilt through GetLog on every bind instead of being cached on the
        // item.
        holder.log.setText(GetLog(item.logs));
        holder.versionname.setText(item.versionName);

        // Mode 1 and mode 2 get bracketed tags. Other modes clear the tag, so a recycled row does
        // not keep its earlier tag.
        if (item.mode == 1) {
            holder.mode.setText("【优化更新】");

        }
        else if (item.mode == 2) {
            holder.mode.setText("【必要更新】");

        }
        else {
            holder.mode.setText("");
        }


    }

    // Joins the log lines, ending each with a full stop and separating them by newlines
    public String GetLog(String[] logs) {
        StringBuilder stringBuilder = new StringBuilder();
        // The null check is part of the loop condition, so a null array gives an empty string, and
        // so does an empty array. A null element inside the array throws on trim.
        for (int i = 0; logs != null && i < logs.length; i++) {
            stringBuilder.append(logs[i].trim());
            stringBuilder.append("。");
            // The newline is left out after the last entry, so {" fix A ", "fix B"} becomes "fix
            // A。\nfix B。" with no newline at the end.
            if (i != logs.length - 1) {
                stringBuilder.append("\n");
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }
}
