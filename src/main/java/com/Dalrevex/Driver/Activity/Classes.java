/*
 * Shows a grouped list of lesson channels. onCreate keeps the screen on, sets up a vertical list
 * and requests the channel list; MyHandler receives the reply on the main thread. A successful
 * post/getclasseslist reply sets the page title and builds a GroupRecyclerAdapter whose groups are
 * the channels and whose children are each channel's details, each row type drawn by its own view
 * holder. Tapping a child opens WebBrower on that child's url, while tapping a group only logs its
 * title.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Bean.ClassesBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.GroupRecylerAdapter.GroupItemDecoration;
import com.Dalrevex.Driver.Utils.GroupRecylerAdapter.GroupRecyclerAdapter;
import com.Dalrevex.Driver.Utils.GroupRecylerAdapter.OnChildClickListener;
import com.Dalrevex.Driver.Utils.GroupRecylerAdapter.OnGroupClickListener;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class Classes extends BaseActivity implements View.OnClickListener, okhttp3.Callback {
    public RecyclerView Class_List;
    public TextView Class_Title;
    /**
     * Built on the main thread with the activity, so handleMessage runs there and may set the
     * adapter and title.
     */
    public Classes.MyHandler handler = new Classes.MyHandler();
    public Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class);

        // The flag lasts only while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Class_Title = (TextView) findViewById(R.id.Class_Title);
        Class_List = (RecyclerView) findViewById(R.id.Class_List);
        Class_List.setLayoutManager(new LinearLayoutManager(this));
        // This plain divider is added before any data; the grouped decoration added after loading
        // comes on top of it, so both apply.
        Class_List.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        HttpFactory.GetClassesList(this);
    }

    @Override
    public void onClick(View v) {
        // Double taps are dropped before the switch.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Successful replies become message 200 with the request tag and body text; others become
        // 400 with the tag only.
        if (response.isSuccessful()) {
            Message msg = new Message();
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            // string() reads the body fully on the background thread and closes it.
            bundle.putString("content", response.body().string());
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            // The unread body of a failed response is closed to release the connection.
            response.close();
            Message msg = new Message();
            msg.what = 400;
            Bundle bundle = new Bundle();
            bundle.putString("method", (String) call.request().tag());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        super.onFailure(call, e);
        Message msg = new Message();
        msg.what = 400;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only 200 messages are handled, so a 400 or a false result leaves the list empty and
            // the title unchanged.
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("post/getclasseslist".equals(method)) {
                    ClassesBean bean = gson.fromJson(content, ClassesBean.class);
                    if (bean.result) {
                        Class_Title.setText(bean.title);
                        LayoutInflater inflater = LayoutInflater.from(Classes.this);
                        // recyclerAdapter has the raw GroupRecyclerAdapter type, so getGroup
                        // called on it returns Object and the listeners below must cast to
                        // ClassChannel; inside the anonymous subclass getGroup keeps its typed
                        // result.
                        GroupRecyclerAdapter recyclerAdapter = new GroupRecyclerAdapter<ClassesBean.ClassChannel,
                                Classes.TeamViewHolder,
                                Classes.MemberViewHolder>(bean.data) {

                            @Override
                            protected int getChildCount(ClassesBean.ClassChannel group) {
                                // Each group's child count comes straight from its child list,
                                // which is the same list onBindChildViewHolder and the child click
                                // index into.
                                return group.child.size();
                            }

                            @Override
                            protected Classes.TeamViewHolder onCreateGroupViewHolder(ViewGroup parent) {
                                // The inflater captured from the handler inflates every row; false
                                // leaves the row unattached so the RecyclerView adds it itself.
                                return new Classes.TeamViewHolder(inflater.inflate(R.layout.item_team_title, parent, false));
                            }

                            @Override
                            protected Classes.MemberViewHolder onCreateChildViewHolder(ViewGroup parent) {
                                return new Classes.MemberViewHolder(inflater.inflate(R.layout.item_team_member, parent, false));
                            }

                            @Override
                            protected void onBindGroupViewHolder(Classes.TeamViewHolder holder, int position) {
                                // position here is a group index into bean.data, not a raw adapter
                                // position.
                                holder.update(getGroup(position));
                            }

                            @Override
                            protected void onBindChildViewHolder(Classes.MemberViewHolder holder,
                                                                 int groupPosition, int childPosition) {
                                // groupPosition picks the channel and childPosition the detail
                                // within its child list.
                                holder.update(getGroup(groupPosition).child.get(childPosition));
                            }

                        };

                        Class_List.setAdapter(recyclerAdapter);
                        GroupItemDecoration decoration = new GroupItemDecoration(recyclerAdapter);
                        // Header rows and child rows get different divider drawables from the same
                        // decoration.
                        decoration.setTitleDivider(ResourcesCompat.getDrawable(getResources(),
                                R.drawable.divider_height_1_px,
                                null));

                        decoration.setChildDivider(ResourcesCompat.getDrawable(getResources(),
                                R.drawable.divider_white_header,
                                null));

                        Class_List.addItemDecoration(decoration);
                        recyclerAdapter.setOnGroupClickListener(new OnGroupClickListener() {
                            @Override
                            public void onGroupItemClick(View view, int groupPosition) {
                                // Logs the group title at error level under the tag
                                // onGroupItemClick; no screen is opened.
                                Log.e("onGroupItemClick", ((ClassesBean.ClassChannel) recyclerAdapter.getGroup(groupPosition)).title);
                            }
                        });
                        recyclerAdapter.setOnChildClickListener(new OnChildClickListener() {
                            @Override
                            public void onChildClick(View view, int groupPosition, int childPosition) {
                                ClassesBean.ClassChannel prentgroup = (ClassesBean.ClassChannel) recyclerAdapter.getGroup(groupPosition);
                                // The child's url goes under URL, with a fixed page title.
                                Intent intent = new Intent(Classes.this, WebBrower.class);
                                intent.putExtra("URL", prentgroup.child.get(childPosition).url);
                                intent.putExtra("title", "课堂");
                                startActivity(intent);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Group header holder; one TextView with id title shows the channel title.
     */
    class TeamViewHolder extends RecyclerView.ViewHolder {

        private final TextView mTitleView;

        TeamViewHolder(View itemView) {
            super(itemView);
            mTitleView = (TextView) itemView.findViewById(R.id.title);

        }


        void update(ClassesBean.ClassChannel group) {
            mTitleView.setText(group.title);
        }

    }

    /**
     * Child row holder; its layout also uses the id title, which shows the detail's title.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        MemberViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);

        }


        void update(ClassesBean.ClassChannel.ClassDetail child) {
            title.setText(child.title);
        }

    }

}
