/*
 * Shows a contact phone number and four social account images, each loaded from a remote URL with
 * Glide. The phone comes from the "phone" extra. A non-empty number becomes tappable and opens the
 * dialer; an empty one shows a placeholder. One image opens its page straight in WebBrower. The
 * other three open a bottom sheet offering either the profile link or the QR image, and both
 * choices are also opened in WebBrower using the "URL" and "title" extras.
 */
package com.Dalrevex.Driver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class ContactUs extends BaseActivity {

    public DriverAPP app;
//------------------------------------------------------------------------------------------------
    public TextView contactus_phone;
    public ImageView contactus_sph;//视频号
    public ImageView contactus_gzh;//公众号
    public ImageView contactus_dy;//抖音
    public ImageView contactus_ks;//快手

    public String Phone;
    public String Wechat;
//------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        contactus_phone = findViewById(R.id.contactus_phone);
        // The phone view gets a click listener only when the extra has length greater than 0, so
        // the dial branch in onClick never builds a tel: URI from an empty number.
        Phone = getIntent().getStringExtra("phone");
        if (Phone.length() > 0) {
            contactus_phone.setText(Phone);
            // The activity itself is the listener for every tappable view; onClick tells them
            // apart by view id.
            contactus_phone.setOnClickListener(this);
        } else {
            contactus_phone.setText("未设置");
        }

        contactus_sph = findViewById(R.id.contactus_sph);
        contactus_gzh = findViewById(R.id.contactus_gzh);
        contactus_dy = findViewById(R.id.contactus_dy);
        contactus_ks = findViewById(R.id.contactus_ks);

        contactus_sph.setOnClickListener(this);
        contactus_gzh.setOnClickListener(this);
        contactus_dy.setOnClickListener(this);
        contactus_ks.setOnClickListener(this);

        // These are the same image URLs that the bottom sheet later offers as the QR choice.
        Glide.with(this).load("https://assets.example/testimage/sph.jpg").into(contactus_sph);
        Glide.with(this).load("https://assets.example/testimage/gzh.jpg").into(contactus_gzh);
        Glide.with(this).load("https://assets.example/testimage/dy.jpg").into(contactus_dy);
        Glide.with(this).load("https://assets.example/testimage/ks.jpg").into(contactus_ks);
    }


//------------------------------------------------------------------------------------------------
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.contactus_phone) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            intent.setData(Uri.parse("tel:" + Phone));
            startActivity(intent);
            return;
        }else if (viewid == R.id.contactus_sph) {
            String url = "https://weixin.qq.com/sph/example_channel";
            String qr = "https://assets.example/testimage/sph.jpg";
            showBottomMenu("视频号",url,qr);
            return;
        }else if (viewid == R.id.contactus_gzh) {
            // Unlike the other three images, this one skips the bottom sheet and opens its image
            // URL directly.
            Intent intent = new Intent(this, WebBrower.class);
            intent.putExtra("URL", "https://assets.example/testimage/gzh.jpg");
            intent.putExtra("title", "公众号");
            startActivity(intent);
            return;
        }else if (viewid == R.id.contactus_dy) {
            String url = "https://v.douyin.com/example_profile/";
            String qr = "https://assets.example/testimage/dy.jpg";
            showBottomMenu("抖音",url,qr);
            return;
        }else if (viewid == R.id.contactus_ks) {
            // This link uses a custom app scheme rather than https, yet it is handed to WebBrower
            // the same way as the others.
            String url = "kwai://profile/example_profile";
            String qr = "https://assets.example/testimage/ks.jpg";
            showBottomMenu("快手",url,qr);
            return;
        }
    }

    //显示底部菜单栏
    private void showBottomMenu(String title,String url,String qr) {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        View v1 = getLayoutInflater().inflate(R.layout.layout_bottom_menu, null);
        dialog.setContentView(v1);
        // Looks up the Material bottom-sheet container by its library id and clears its background
        // so the inflated layout's own background shows.
        View bottomSheetView = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
        bottomSheetView.setBackgroundColor(Color.TRANSPARENT);
        v1.findViewById(R.id.tv_jump).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, WebBrower.class);
            intent.putExtra("URL", url);
            intent.putExtra("title", title);
            startActivity(intent);
        });
        v1.findViewById(R.id.tv_qr).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(this, WebBrower.class);
            intent.putExtra("URL", qr);
            intent.putExtra("title", title);
            startActivity(intent);
        });
        dialog.show();
    }

}
