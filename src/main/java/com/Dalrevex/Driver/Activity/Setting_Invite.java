/*
 * Shows an invite text and a QR image fetched from the server. It lets the driver send an
 * invitation to a phone number or open InviteHistoryList. onCreate fires the text and QR requests.
 * Successful responses reach onResponse, which forwards the body and the request tag to MyHandler,
 * and the handler picks the action by that tag. The invite request also carries several fields of
 * the driver state read in onCreate.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.DriverStateBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class Setting_Invite extends BaseActivity {
    public DriverAPP app;
    public DriverStateBean StateBean;
    public TextView Invite_SubMit, Invite_History, Invite_txt;
    public AppCompatEditText Invite_Phone;
    public ImageView Invite_wxaqrcode;
    public MyHandler handler = new MyHandler();
    /**
     * One Gson instance parses every response in MyHandler.
     */
    public Gson g = new Gson();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Window window = this.getWindow();
        window.setStatusBarColor(getColor(R.color.list_title_bg));
        window.setNavigationBarColor(getColor(R.color.list_bg));

        app = DriverAPP.getInstance();
        StateBean = app.GetDriverState();

        Invite_Phone = findViewById(R.id.Invite_Phone);
        Invite_SubMit = findViewById(R.id.Invite_SubMit);
        Invite_SubMit.setOnClickListener(this);
        Invite_History = findViewById(R.id.Invite_History);
        Invite_History.setOnClickListener(this);
        Invite_txt = findViewById(R.id.Invite_txt);
        Invite_wxaqrcode = findViewById(R.id.Invite_wxaqrcode);
        HttpFactory.GetInviteText(this);

        // Both requests are sent before any reply is handled, and MyHandler processes each reply
        // as it arrives.
        HttpFactory.GetWXACodeWithParams(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.Invite_SubMit) {
            // Sends the typed number as it is, with no local check, together with StateBean
            // fields. StateBean must be non-null here because its fields are read directly.
            HttpFactory.InvitePassenger(Invite_Phone.getText().toString(), StateBean.vehicleno, StateBean.dn, StateBean.licenseid, StateBean.orgid, StateBean.region, this);
        } else if (id == R.id.Invite_History) {
            startActivity(new Intent(Setting_Invite.this, InviteHistoryList.class));
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        if (response.isSuccessful()){
            Message msg = new Message();
            msg.what = 200;
            Bundle b = new Bundle();
            b.putString("method", (String) call.request().tag());
            b.putString("content", response.body().string());
            msg.setData(b);
            handler.sendMessage(msg);
        } else {
            response.close();
        }
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    Bundle b = msg.getData();
                    String method = b.getString("method");
                    String content = b.getString("content");
                    // Putting the constant first means a null tag cannot throw. The invite reply's
                    // msg is shown whether result is true or false, and the phone field is cleared
                    // in both cases.
                    if("d/invitepassenger".equals(method)){
                        UnionResultBean bean = g.fromJson(content,UnionResultBean.class);
                        ShowToast(bean.msg, Gravity.CENTER, 0, 0);
                        Invite_Phone.setText("");
                    }else if("d/getinvitetext".equals(method)){
                        UnionResultBean bean = g.fromJson(content,UnionResultBean.class);
                        // The invite text is replaced only on success; otherwise the text from the
                        // layout stays.
                        if(bean.result){
                            Invite_txt.setText(bean.msg);
                        }
                    }else if("d/GetWXACodeWithParams".equals(method)){
                        UnionResultBean bean = g.fromJson(content,UnionResultBean.class);
                        if(bean.result){
                            // Here msg holds the image source. Memory and disk caches are both
                            // skipped, so every visit loads the image again, and SIZE_ORIGINAL
                            // keeps its full resolution. The CustomTarget sets the drawable
                            // itself, and its empty onLoadCleared leaves the image in the view.
                            Glide.with(Setting_Invite.this)
                                    .load(bean.msg)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                    .into(new CustomTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                            Invite_wxaqrcode.setImageDrawable(resource);
                                        }
                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {

                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    }
}
