/*
 * Turns a list of groups into one flat RecyclerView list in which each group is a header row
 * followed by its child rows. Subclasses supply the child count of each group and create and bind
 * both kinds of holder; this class maps flat positions to group and child indexes. getItemCount,
 * getItemViewType, onBindViewHolder and the click handler all go through getPositionInfo, so every
 * child count must stay the same between a data change and the notify call that follows it. The
 * groups list is kept by reference, so later changes to the caller's list show up here.
 */
package com.Dalrevex.Driver.Utils.GroupRecylerAdapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 分组列表适配器：每组先是一行组标题，后面跟着该组的子项。
 * 列表位置按组依次展开，例如两组各有 2、1 个子项时，位置 0 是组 0，1、2 是它的子项，3 是组 1，4 是它的子项。
 */
public abstract class GroupRecyclerAdapter<G, GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types used by RecyclerView: a child index of -1 means a header row, and any other index
     * means a child row.
     */
    static final int TYPE_GROUP = 0;
    static final int TYPE_CHILD = 1;

    private List<G> groups;
    private OnGroupClickListener onGroupClickListener;
    private OnChildClickListener onChildClickListener;

    public GroupRecyclerAdapter(List<G> groups) {
        this.groups = groups;
    }

    protected abstract int getChildCount(G group);

    protected abstract GVH onCreateGroupViewHolder(ViewGroup parent);

    protected abstract CVH onCreateChildViewHolder(ViewGroup parent);

    protected abstract void onBindGroupViewHolder(GVH holder, int groupPosition);

    protected abstract void onBindChildViewHolder(CVH holder, int groupPosition, int childPosition);

    public G getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.onGroupClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.onChildClickListener = listener;
    }

    /**
     * 把列表位置换算成 {组位置, 子项位置}，组标题的子项位置为 -1
     */
    private int[] getPositionInfo(int position) {
        // start is the flat position of the current group's header. With child counts 2 and 1:
        // position 0 is the header of group 0, positions 1 and 2 match position <= 0 + 2, and then
        // start becomes 3. Position 4 then gives child 4 - 3 - 1 = 0 of group 1. Each lookup walks
        // the groups from the first one, so its cost grows with the number of groups.
        int start = 0;
        for (int g = 0; g < groups.size(); g++) {
            int count = getChildCount(groups.get(g));
            if (position == start) {
                return new int[]{g, -1};
            }
            if (position <= start + count) {
                return new int[]{g, position - start - 1};
            }
            start += count + 1;
        }
        // Here start equals the total item count, so the message shows the position and the list
        // size.
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : groups) {
            // The + 1 is the group's own header row.
            count += getChildCount(group) + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return getPositionInfo(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent);
        }
        return onCreateChildViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The casts below work only because onCreateViewHolder made a GVH for TYPE_GROUP and a CVH
        // for TYPE_CHILD, using the same position mapping.
        int[] info = getPositionInfo(position);
        if (info[1] < 0) {
            onBindGroupViewHolder((GVH) holder, info[0]);
        } else {
            onBindChildViewHolder((CVH) holder, info[0], info[1]);
        }
        // 点击时按当时的位置重新换算，列表变化后也能拿到正确的组和子项
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the item was removed or the adapter is waiting for a layout
                // pass, so the click is dropped.
                int pos = holder.getBindingAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                int[] current = getPositionInfo(pos);
                if (current[1] < 0) {
                    onGroupClickListener.onGroupItemClick(v, current[0]);
                } else {
                    onChildClickListener.onChildClick(v, current[0], current[1]);
                }
            }
        });
    }
}
