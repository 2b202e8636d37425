/*
 * Shows the driver queue as a RecyclerView list split into region groups, each group drawn as one
 * header row followed by its entries. The constructor loads a region tree from the citylist.json
 * asset, picks the period lengths from the config, then calls setDatas, which sorts entries into
 * groupedData and groupKeys by their resolved region name. getItemCount, getItemViewType,
 * getDataPositionInfo and getGroupKeyByPosition each walk groupKeys from the start over the same
 * flattened layout, so these two structures may only change together inside groupData. Entry rows
 * draw three arc bars computed from the config and the clock at bind time.
 */
package com.Dalrevex.Driver.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverQueueListBean;
import com.Dalrevex.Driver.Bean.SystemConfigBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.ProgressCircleView.ArcSeekBar;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DriverQueueAdapter extends RecyclerView.Adapter<DriverQueueAdapter.BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder to pick
     * the header or the entry layout.
     */
    private static final int TYPE_GROUP_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    public Context context;
    public List<DriverQueueListBean.DriverQueue> datas = new ArrayList<DriverQueueListBean.DriverQueue>();
    public SystemConfigBean Config;
    /**
     * Window lengths in milliseconds, fixed once in the constructor; onBindViewHolder turns them
     * into whole minutes for the second and third bars.
     */
    long maxperiod = 0;
    long robperiod = 0;
    /**
     * Entries keyed by region name. The LinkedHashMap and groupKeys both keep groups in the order
     * their first entry appears in datas, and groupKeys is the order the rows are laid out in.
     */
    private Map<String, List<DriverQueueListBean.DriverQueue>> groupedData = new LinkedHashMap<>();
    private List<String> groupKeys = new ArrayList<>();
    /**
     * Region tree parsed from the asset: an array of provinces, each with an optional city array
     * whose items hold an optional district array, every node carrying a code and a name.
     */
    JSONArray RegionData;

    public DriverQueueAdapter(Context context, List<DriverQueueListBean.DriverQueue> datas, SystemConfigBean Config) {
        this.context = context;
        this.Config = Config;
        // Must run before setDatas, since grouping resolves region names from RegionData, and
        // after context is set, since reading the asset needs it.
        RegionData = loadCityList();

        // When DriverAPP.isTimeInRange is true for returntime1s to returntime1e, the ...1 variants
        // of both periods apply, otherwise the default ones; the choice is made once and not
        // revisited while this adapter lives.
        if (DriverAPP.isTimeInRange(Config.returntime1s, 0, Config.returntime1e, 0)) {
            maxperiod = Config.returnmaxperiod1;
            robperiod = Config.returnrobperiod1;
        }else{
            maxperiod = Config.returnmaxperiod;
            robperiod = Config.returnrobperiod;
        }

        setDatas(datas);
    }

    public void setDatas(List<DriverQueueListBean.DriverQueue> datas) {
        // A null list is replaced by an empty one so grouping and counting never see null.
        // Regrouping has to happen before notifyDataSetChanged because every position lookup reads
        // the grouped structures.
        this.datas = datas != null ? datas : new ArrayList<>();
        groupData();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the groups from scratch, and entries keep their datas order inside a group.
     * Example: locations resolving to X, Y, X give groupKeys [X, Y], with X holding the first and
     * third entries.
     */
    private void groupData() {
        groupedData.clear();
        groupKeys.clear();

        for (DriverQueueListBean.DriverQueue item : datas) {
            String groupKey = "未分组";
            // Entries without a location share the fixed fallback key. A location that RegionData
            // cannot resolve gets an empty name, so all such entries share one group whose header
            // has an empty title.
            if (item.location != null) {
                groupKey = getRegionNameByCode(item.location);
            }

            if (!groupedData.containsKey(groupKey)) {
                groupedData.put(groupKey, new ArrayList<>());
                groupKeys.add(groupKey);
            }
            groupedData.get(groupKey).add(item);
        }
    }

    /**
     * Reads the asset line by line and joins the lines without separators, which JSON parsing
     * tolerates. A read failure yields an empty array, after which every lookup in
     * getRegionNameByCode returns empty.
     */
    private JSONArray loadCityList() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets().open("citylist.json")));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            e.printStackTrace();
            return new JSONArray();
        }
        return JSONArray.parseArray(stringBuilder.toString());
    }

    /**
     * Depth-first search over provinces, then their cities, then their districts, returning the
     * name of the first node whose code equals the given one, so a match at a higher level wins.
     * Nodes without a city or district array are skipped. Any exception during the walk, such as a
     * node lacking a code field, ends the search with an empty string, as does finding no match.
     */
    public String getRegionNameByCode(String code) {
        if(RegionData == null || RegionData.isEmpty()) return "";

        try{
            for(int i = 0; i < RegionData.size(); i ++){
                JSONObject province = RegionData.getJSONObject(i);
                if(province.getString("code").equals(code)){
                    return province.getString("name");
                }

                JSONArray citys = province.getJSONArray("city");
                if(citys == null) continue;
                for(int ii = 0; ii < citys.size(); ii ++){
                    JSONObject city = citys.getJSONObject(ii);
                    if(city.getString("code").equals(code)){
                        return city.getString("name");
                    }

                    JSONArray districts = city.getJSONArray("district");
                    if(districts == null) continue;

                    for(int iii = 0; iii < districts.size(); iii ++){
                        JSONObject district = districts.getJSONObject(iii);
                        if(district.getString("code").equals(code)){
                            return district.getString("name");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_GROUP_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver_return, parent, false);
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int viewType = getItemViewType(position);

        if (viewType == TYPE_GROUP_HEADER) {
            // The header title is the group name plus that group's entry count.
            String groupKey = getGroupKeyByPosition(position);
            List<DriverQueueListBean.DriverQueue> groupItems = groupedData.get(groupKey);
            int totalCount = groupItems != null ? groupItems.size() : 0;
            holder.group_header_text.setText(groupKey + " (共" + totalCount + "辆)");
        } else {
            // getDataPositionInfo maps the flat position to a group and an index inside it. The
            // row number shown is that index plus one, so numbering restarts at 1 in each group.
            GroupPositionInfo positionInfo = getDataPositionInfo(position);
            if (positionInfo != null) {
                List<DriverQueueListBean.DriverQueue> groupItems = groupedData.get(positionInfo.groupKey);
                DriverQueueListBean.DriverQueue item = groupItems.get(positionInfo.dataIndex);

                holder.return_id.setText((positionInfo.dataIndex + 1) + "");
                holder.return_vehicleno.setText(item.vehicleno);
                holder.return_drivername.setText(item.name);

                // The first bar counts down remaining grabs: max is returnrobcount and progress is
                // returnrobcount minus ordercount. For example, a limit of 5 with 2 orders shows
                // progress 3 and the text 2 / 5.
                holder.return_Bar1.setMax(Config.returnrobcount);
                holder.return_Bar1.setProgress(Config.returnrobcount - item.ordercount);
                holder.return_Bar1.setLabelText((Config.returnrobcount - item.ordercount) + "");
                holder.return_Bar1_Label.setText(item.ordercount + " / " + Config.returnrobcount);

                // Converts the grab window from milliseconds to whole minutes, e.g. 1,800,000 ms
                // gives 30.
                int robperiodmin = (int) robperiod / 1000 / 60;
                holder.return_Bar2.setMax(robperiodmin);

                // A nonzero firstperiod starts the grab window, and rdiff is the minutes left
                // until firstperiod plus robperiod, floored at 0 once that time has passed. With a
                // 30-minute window and 12 minutes left, progress is 12, the arc label 18 and the
                // text 12 / 30. A zero firstperiod shows the whole window untouched.
                if(item.firstperiod != 0) {
                    int rdiff = (int) (item.firstperiod + robperiod - System.currentTimeMillis()) / 1000 / 60;
                    if(rdiff < 0){
                        holder.return_Bar2.setProgress(0);
                        rdiff = 0;
                    }else{
                        holder.return_Bar2.setProgress(rdiff);
                    }
                    holder.return_Bar2.setLabelText((robperiodmin - rdiff) + "");
                    holder.return_Bar2_Label.setText(rdiff + " / " + robperiodmin);
                }else{
                    holder.return_Bar2.setProgress(robperiodmin);
                    holder.return_Bar2.setLabelText(robperiodmin + "");
                    holder.return_Bar2_Label.setText(robperiodmin + " / " + robperiodmin);
                }

                // The third bar tracks the overall window from item.period: diff is the minutes
                // left until period plus maxperiod, floored at 0, and progress is the minutes
                // used.
                int dateperiodmin = (int) maxperiod / 1000 / 60;
                holder.return_Bar3.setMax(dateperiodmin);
                int diff = (int) (item.period + maxperiod - System.currentTimeMillis()) / 1000 / 60;
                if(diff < 0){
                    diff = 0;
                }
                holder.return_Bar3.setProgress(dateperiodmin - diff);

                // The label repeats the subtraction without the floor, so it can pass the maximum:
                // a 60-minute window with item.period 70 minutes in the past gives progress 60 but
                // the text 70 / 60. All three bars reflect the clock at bind time and change only
                // when the row is rebound.
                String tsstring = (dateperiodmin - (int) (item.period + maxperiod - System.currentTimeMillis()) / 1000 / 60) + "";
                holder.return_Bar3.setLabelText(tsstring);
                holder.return_Bar3_Label.setText(tsstring + " / " + dateperiodmin);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int currentCount = 0;
        for (String key : groupKeys) {
            if (position == currentCount) {
                return TYPE_GROUP_HEADER;
            }
            currentCount++;
            currentCount += groupedData.get(key).size();
            if (position < currentCount) {
                break;
            }
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = groupKeys.size();
        for (String key : groupKeys) {
            count += groupedData.get(key).size();
        }
        return count;
    }

    /**
     * Counts the headers placed strictly before the position: in the 2-and-3 example, position 0
     * gives 0, positions 1 to 3 give 1, and positions 4 to 6 give 2.
     */
    private int getHeaderCountBefore(int position) {
        int headerCount = 0;
        int currentCount = 0;
        for (String key : groupKeys) {
            if (currentCount >= position) break;
            headerCount++;
            currentCount++;
            currentCount += groupedData.get(key).size();
            if (position < currentCount) break;
        }
        return headerCount;
    }

    /**
     * Returns the group whose header or entries cover the position. Past the end it falls back to
     * the first group, and it returns null only when there are no groups.
     */
    private String getGroupKeyByPosition(int position) {
        int currentCount = 0;
        for (String key : groupKeys) {
            if (position == currentCount) {
                return key;
            }
            currentCount++;
            currentCount += groupedData.get(key).size();
            if (position < currentCount) {
                return key;
            }
        }
        return groupKeys.isEmpty() ? null : groupKeys.get(0);
    }

    /**
     * Skips each group's header slot, then checks whether the position lands inside that group's
     * entries; in the 2-and-3 example, position 5 gives the second group with index 1. The result
     * is only meaningful for entry positions, since a header position such as 3 yields the
     * following group with index -1. Positions past the end return null, which onBindViewHolder
     * skips.
     */
    private GroupPositionInfo getDataPositionInfo(int position) {
        int currentCount = 0;
        for (String key : groupKeys) {
            currentCount++; // header
            int groupSize = groupedData.get(key).size();
            if (position < currentCount + groupSize) {
                return new GroupPositionInfo(key, position - currentCount);
            }
            currentCount += groupSize;
        }
        return null;
    }

    /**
     * Pair of a group key and an index into that group's list, as returned by getDataPositionInfo.
     */
    private static class GroupPositionInfo {
        String groupKey;
        int dataIndex;

        GroupPositionInfo(String groupKey, int dataIndex) {
            this.groupKey = groupKey;
            this.dataIndex = dataIndex;
        }
    }


    /**
     * Looks up every view either layout might hold, and each layout supplies only its own ids.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public TextView return_id;
        public TextView return_drivername;
        public TextView return_vehicleno;
        public ArcSeekBar return_Bar1;
        public ArcSeekBar return_Bar2;
        public ArcSeekBar return_Bar3;
        public TextView return_Bar1_Label;
        public TextView return_Bar2_Label;
        public TextView return_Bar3_Label;
        public TextView group_header_text;
        public CardView return_item;

        public BaseViewHolder(View itemView) {
            super(itemView);
            return_id = itemView.findViewById(R.id.return_id);
            return_drivername = itemView.findViewById(R.id.return_drivername);
            return_vehicleno = itemView.findViewById(R.id.return_vehicleno);
            return_Bar1 = itemView.findViewById(R.id.return_Bar1);
            return_Bar1_Label = itemView.findViewById(R.id.return_Bar1_Label);
            return_Bar2 = itemView.findViewById(R.id.return_Bar2);
            return_Bar2_Label = itemView.findViewById(R.id.return_Bar2_Label);
            return_Bar3 = itemView.findViewById(R.id.return_Bar3);
            return_Bar3_Label = itemView.findViewById(R.id.return_Bar3_Label);
            return_item = itemView.findViewById(R.id.return_item);
            group_header_text = itemView.findViewById(R.id.group_header_text);
        }
    }
}
