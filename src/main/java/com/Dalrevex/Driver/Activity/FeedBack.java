/*
 * Sends driver feedback together with details of the app and the device. A submit tap refuses
 * empty text, collects the version, build fields, ANDROID_ID and first ABI, and starts a single
 * request. The OkHttp callbacks pass the tagged reply to MyHandler on the main thread. There the
 * loading view is hidden, and the screen closes only on a true result.
 */
package com.Dalrevex.Driver.Activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.Dalrevex.Driver.Utils.Click.ClickUtils;
import com.Dalrevex.Driver.Utils.NetWork.HttpFactory;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Feedback screen reached from Setting. The typed text is sent with the app version and the
 * device description through d/adddfeedback; a true reply shows a toast and closes the screen.
 */
public class FeedBack extends BaseActivity {
    private EditText FeedBack_Content;
    private TextView FeedBack_SubMit;
    /**
     * Bound to the main looper when the activity is built, so handleMessage may update views and
     * show toasts.
     */
    private MyHandler handler = new MyHandler();
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        gson = new Gson();
        FeedBack_Content = findViewById(R.id.FeedBack_Content);
        FeedBack_SubMit = findViewById(R.id.FeedBack_SubMit);
        FeedBack_SubMit.setOnClickListener(this);
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.FeedBack_SubMit) {
            // The text is trimmed, so input made only of spaces counts as empty and is refused
            // before any request is sent.
            String content = FeedBack_Content.getText().toString().trim();
            if (content.length() == 0) {
                ShowToast("请输入反馈内容");
                return;
            }
            // If the package lookup fails, the feedback is still sent, with version name "" and
            // version code 0.
            PackageInfo packageInfo = null;
            try {
                packageInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionName = packageInfo != null ? packageInfo.versionName : "";
            int versionCode = packageInfo != null ? packageInfo.versionCode : 0;
            // ANDROID_ID may come back null, and is then sent as ""; otherwise it is sent
            // upper-cased.
            String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The first SUPPORTED_ABIS entry is the device's preferred ABI; an empty array sends
            // "".
            String cpuAbi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
            showLoading();
            HttpFactory.AddDFeedBack(versionName, versionCode, Build.BRAND, Build.DISPLAY, Build.FINGERPRINT,
                    Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                    androidId == null ? "" : androidId.toUpperCase(), cpuAbi, content, this);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        if (response.isSuccessful()) {
            message.what = 200;
            // Read here on the callback thread; a non-2xx response is closed without reading the
            // body.
            bundle.putString("content", response.body().string());
        } else {
            response.close();
            message.what = 500;
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Message message = new Message();
        message.what = 500;
        Bundle bundle = new Bundle();
        bundle.putString("method", (String) call.request().tag());
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading view is hidden for every message, success or failure, because this
            // screen makes only the one request.
            hideLoading();
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String method = bundle.getString("method");
                String content = bundle.getString("content");
                if ("d/adddfeedback".equals(method)) {
                    UnionResultBean unionResultBean = gson.fromJson(content, UnionResultBean.class);
                    // On a false result the server's msg is shown and the typed text stays, so it
                    // can be sent again.
                    if (unionResultBean.result) {
                        ShowToast("感谢您的反馈！");
                        finish();
                    } else {
                        ShowToast(unionResultBean.msg);
                    }
                }
            } else if (msg.what == 500) {
                ShowToast("网络连接失败，请重试！");
            }
        }
    }
}
