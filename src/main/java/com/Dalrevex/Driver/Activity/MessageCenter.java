/*
 * Lists the notifications stored in the "Notify" table of the license-specific SQLite database,
 * newest period first, and reloads them every time the screen resumes. Tapping a row opens its URL
 * in WebBrower if it has one. A row's button opens CarInfo for channel "baofeicheck" and
 * ImageUpLoader for any other channel. Single and bulk deletion first ask for confirmation, then
 * delete from the database and update the in-memory list and adapter together.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dalrevex.Driver.Adapter.MessageListAdapter;
import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.Bean.MessagePushBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.DataBase.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageCenter extends BaseActivity implements MessageListAdapter.OnItemClickListener {
    RecyclerView message_list;
    List<MessagePushBean> MessageList;
    MessageListAdapter adapter;
    RelativeLayout emptyview;
    ImageView message_clear;
    DriverAPP APP;
    /**
     * Read once in onCreate; its licenseid selects the database DatabaseHelper opens, so each
     * license sees its own notifications.
     */
    DriverStateBean StateBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecenter);
        fullScreen(this);

        APP = DriverAPP.getInstance();
        StateBean = APP.GetDriverState();




        message_list = findViewById(R.id.message_list);
        message_list.setLayoutManager(new LinearLayoutManager(this));

        emptyview=findViewById(R.id.emptyview);
        message_clear=findViewById(R.id.message_clear);
        // onResume runs right after onCreate, so the first start queries twice; later resumes
        // refresh the list after returning from an opened screen.
        GetNotificationRecord();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetNotificationRecord();
    }

    private void GetNotificationRecord(){
        DatabaseHelper helper=new DatabaseHelper(this,StateBean.licenseid);
        SQLiteDatabase database=helper.getWritableDatabase();
        // Cursor column indices below follow this projection order: 0 uuid through 7 uploaded.
        Cursor cursor=database.query("Notify",new String[]{"uuid","title","content","url","period","channel","btntext","uploaded"},
                null,null,null,null,"period desc",null);
        if(cursor.getCount()>0){
            cursor.moveToFirst();

            // Each load builds a new list and a new adapter rather than updating the old ones.
            MessageList=new ArrayList<>();
            for(int i=0;i<cursor.getCount();i++){
                MessagePushBean bean=new MessagePushBean();
                bean.uuid=cursor.getString(0);
                bean.title=cursor.getString(1);
                bean.msg=cursor.getString(2);
                bean.url=cursor.getString(3);
                bean.period=cursor.getLong(4);
                // Null channel and btntext become "" and a null uploaded becomes 0, so the channel
                // comparison in onBtnClick never meets a null.
                bean.channel=cursor.isNull(5)?"":cursor.getString(5);
                bean.btntext=cursor.isNull(6)?"":cursor.getString(6);
                bean.uploaded=cursor.isNull(7)?0:cursor.getLong(7);
                MessageList.add(bean);
                cursor.moveToNext();
            }

            adapter = new MessageListAdapter(MessageCenter.this, MessageList, this);
            message_list.setAdapter(adapter);

            cursor.close();
            database.close();
        }else{
            // With no rows, MessageList and the adapter keep whatever an earlier load set.
            emptyview.setVisibility(View.VISIBLE);
            message_clear.setVisibility(View.GONE);
            cursor.close();
            database.close();
        }
    }

    @Override
    public void onItemClick(int Position) {
        // Position indexes MessageList, which has the same order as the adapter's rows.
        MessagePushBean messagePushBean=MessageList.get(Position);
        if(messagePushBean.url!=null&&messagePushBean.url.length()>0){
            Intent intent = new Intent(MessageCenter.this, WebBrower.class);
            intent.putExtra("URL", messagePushBean.url);
            intent.putExtra("title", "");
            startActivity(intent);
        }
    }

    @Override
    public void onBtnClick(int Position) {
        MessagePushBean messagePushBean=MessageList.get(Position);
        // Any channel other than "baofeicheck", including "", goes to ImageUpLoader with the
        // notice's uuid and period.
        if(messagePushBean.channel.equals("baofeicheck")){
            Intent intent=new Intent(this,CarInfo.class);
            startActivity(intent);
        }else{
            Intent intent=new Intent(this,ImageUpLoader.class);
            intent.putExtra("channel",messagePushBean.channel);
            intent.putExtra("uuid",messagePushBean.uuid);
            intent.putExtra("period",messagePushBean.period);
            startActivity(intent);

        }

    }

    @Override
    public void onDeleteClick(int Position) {
        Show2BtnDialog("删除此条通知？","取消","确定", new OnButtonClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOKClick() {
                DatabaseHelper helper=new DatabaseHelper(MessageCenter.this,StateBean.licenseid);
                SQLiteDatabase database=helper.getWritableDatabase();
                // Deletes the row by uuid, then removes the same index from the list so the
                // database and the display stay matched.
                database.delete("Notify","uuid=?",new String[]{MessageList.get(Position).uuid});
                database.close();

                MessageList.remove(Position);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void Finish(View view) {
        finish();
    }
    /**
     * Has the public View-argument signature used by layout onClick attributes; it is not called
     * from this class.
     */
    public void Clear(View view){
        Show2BtnDialog("删除所有通知？此操作不能恢复，请谨慎操作。", "取消", "确定", new OnButtonClickListener() {
            @Override
            public void onCancelClick() {

            }

            @Override
            public void onOKClick() {
                DatabaseHelper helper=new DatabaseHelper(MessageCenter.this,StateBean.licenseid);
                SQLiteDatabase database=helper.getWritableDatabase();
                // Deletes every row of Notify for this license with no condition, then empties the
                // shown list.
                database.execSQL("delete from Notify");
                database.close();

                MessageList.clear();
                adapter.notifyDataSetChanged();

            }
        });
    }



    @Override
    protected void onDestroy() {


        super.onDestroy();

    }
}
