/*
 * Final screen of an active order. It shows the passenger's last four phone digits, a membership
 * tier, the fare (metered or passed in as "Price"), and the driver's stored QR code. The Back key
 * is blocked, so the screen closes through the finish button, which uploads a completion event, or
 * through Finish. On success the app's current-order state is cleared, a settled meter is reset,
 * result 1 with "Close" is returned, and the screen finishes. Other buttons open OrderRating for a
 * result or call the order's virtual number.
 */
package com.Dalrevex.Driver.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.Dalrevex.Driver.Application.DriverAPP;
import com.Dalrevex.Driver.Bean.OrderBean;
import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.LocalSetting.LocalSetting;
import com.Dalrevex.Driver.Utils.MediaPlayer.MediaPlayerUtil;
import com.Dalrevex.Driver.Utils.Meter.PricingEngine;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.Dalrevex.Driver.Utils.OrderActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvishew.xlog.XLog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class OrderFinish extends OrderActivity implements View.OnClickListener {
    public TextView OrderFinish_Phone2, OrderFinish_Rank;

    public ImageView OrderMore_Call;
    public ImageView qrcode;
    public LinearLayout OrderFinish_Rating;

    public OrderBean Info;

    public DriverAPP app;
    public TextView Order_Finish;
    public TextView price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_finish);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Info = (OrderBean) getIntent().getSerializableExtra("Bean");
        OrderFinish_Phone2 = (TextView) findViewById(R.id.OrderFinish_Phone2);
        OrderFinish_Phone2.setText(Info.phone.substring(Info.phone.length() - 4));
        OrderFinish_Rank = (TextView) findViewById(R.id.OrderFinish_rank);
        OrderMore_Call = findViewById(R.id.OrderMore_Call);
        OrderMore_Call.setOnClickListener(this);
        qrcode = findViewById(R.id.qrcode);
        price = findViewById(R.id.price);
        // Rank maps to a tier label: 0 to 3 each have their own name, 4 and 5 share the top one,
        // and any other value leaves the label empty.
        int rank = Info.rank;
        String rankName = "";
        if (rank == 0) {
            rankName = "青铜会员";
        } else if (rank == 1) {
            rankName = "白银会员";
        } else if (rank == 2) {
            rankName = "黄金会员";
        } else if (rank == 3) {
            rankName = "钻石会员";
        } else if (rank == 4 || rank == 5) {
            rankName = "至尊会员";
        }
        OrderFinish_Rank.setText(rankName);
        OrderFinish_Rating = findViewById(R.id.OrderFinish_Rating);
        OrderFinish_Rating.setOnClickListener(this);
        app = DriverAPP.getInstance();
        Order_Finish = (TextView) findViewById(R.id.Order_Finish);
        Order_Finish.setOnClickListener(this);
        // With the meter enabled, the engine's total is shown to two decimals rounded half-up, so
        // 7.126 becomes "7.13".
        if (app.GetSystemConfig().EnableMeter == 1) {
            PricingEngine.TripResult result = app.getPricingEngine().calcTotalFee();
            DecimalFormat df = new DecimalFormat("#0.00");
            df.setRoundingMode(RoundingMode.HALF_UP);
            price.setText("当前计价金额： " + df.format(result.totalFee) + " 元");
            price.setVisibility(View.VISIBLE);
        }
        // OrderPay hands over the total it collected.
        if (getIntent().hasExtra("Price")) {
            // Set after the meter text, so when OrderPay passes a price it replaces the metered
            // amount on the same view.
            price.setText("收款金额： " + getIntent().getStringExtra("Price") + " 元");
            price.setVisibility(View.VISIBLE);
        }

        String licenseid = APP.GetDriverState().licenseid;
        // The QR code is read from a per-driver folder named by licenseid under the app's private
        // files; if the file is absent, the image view keeps its layout default.
        File qrcodefile = new File(getFilesDir(), "/" + licenseid + "/qrcode.png");
        if (qrcodefile.exists()) {
            // Both Glide caches are skipped so a rewritten qrcode.png at the same path is loaded
            // fresh rather than served from cache.
            Glide.with(this).load(qrcodefile).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(
                    new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            qrcode.setImageDrawable(drawable);
                            qrcode.setVisibility(View.VISIBLE);
                        }
                    }
            );
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes every Back key event, down and up, so the order cannot be left without going
        // through this screen's buttons.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Repeated taps within ClickUtils' double-click window are dropped, which also keeps the
        // finish event from being uploaded twice.
        if (!ClickUtils.isDoubleClick()) {
            if (viewId == R.id.Order_Finish) {
                // The completion event is sent with the current location, so without a fix the
                // upload is refused locally.
                if (app.GetLocation() == null) {
                    ShowToast("当前暂无定位，无法更新订单状态！");
                    return;
                }
                showLoading();
                // 6 is the completion event code, the same value OrderDetailInfo treats as an
                // ended trip.
                HttpFactory.UploadOrderEvent(app.GetLocation(), Info.serial, 6, 0, Info.virtualphone, Info.subsid, Info.poolkey, new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // On failure only the spinner is removed; the order stays open so the
                        // driver can tap again.
                        hideLoading();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        hideLoading();
                        response.close();
                        // A non-successful HTTP code also leaves the screen open with no message.
                        if (response.isSuccessful()) {
                            app.SetShowOrder(true);
                            app.setOrderBean(null);
                            app.GetDriverState().serial = "";
                            // Orders flagged isreturn are marked completed and removed from the
                            // app's order list; others are left in that list.
                            if (Info.isreturn == 1) {
                                Info.event = 6;//完成
                                app.RemoveOrder(Info);
                            }
                            Intent data = new Intent();
                            data.putExtra("Close", true);
                            // Result code 1 with Close=true tells the launching activity to close
                            // as well.
                            setResult(1, data);
                            MediaPlayerUtil.StopPLay();
                            XLog.tag("OrderDetail").d("完成订单：" + Info.serial);
                            // A settled meter is reset and its saved snapshot blanked, so a
                            // restart does not restore it. The settings file is keyed per driver
                            // phone.
                            if (app.getPricingEngine() != null && app.getPricingEngine().getState() == PricingEngine.STATE_SETTLED) {
                                // Besides resetting the engine, the saved snapshot is blanked in
                                // the per-driver settings file, so a settled fare is not restored
                                // on the next launch.
                                app.getPricingEngine().resetToEmpty();
                                LocalSetting localSetting = new LocalSetting(OrderFinish.this, app.GetDriverState().phone + "LoginState");
                                localSetting.PutString("MeterSnapshot", "");
                            }
                            // Runs only on the success path, after all shared state above has been
                            // cleared.
                            finish();
                        }
                    }
                });
            } else if (viewId == R.id.OrderFinish_Rating) {
                Intent i = new Intent(this, OrderRating.class);
                i.putExtra("Bean", Info);
                startActivityForResult(i, 1);
            } else if (viewId == R.id.OrderMore_Call) {
                // DialType 1 opens the dialer with the number filled in, which needs no
                // permission; any other value places the call directly through makeCall.
                int dialType = app.GetLocalSetting().GetInt("DialType");
                if (dialType == 1) {
                    //直接唤起拨号
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + Info.virtualphone));
                    startActivity(intent);
                } else {
                    makeCall();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If OrderRating returns no Intent, data is null and the catch absorbs the failure, so the
        // rating button stays visible; it is hidden only when isRated is true.
        if (requestCode == 1) {
            try {
                if (data.getBooleanExtra("isRated", false)) {
                    OrderFinish_Rating.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With CALL_PHONE already granted the call starts at once; otherwise the permission is
     * requested, and if it is denied a toast is shown and the dialer opens with the number, so the
     * driver can still call.
     */
    public void makeCall() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + Info.virtualphone));
            startActivity(intent);
        } else {
            XXPermissions.with(this).permission(Manifest.permission.CALL_PHONE).request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + Info.virtualphone));
                    startActivity(intent);
                }

                @Override
                public void onDenied(List<String> permissions, boolean quick) {
                    Toast.makeText(OrderFinish.this, "电话权限未允许，请手动设置电话权限为允许！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + Info.virtualphone));
                    startActivity(intent);
                }
            });
        }
    }
}
