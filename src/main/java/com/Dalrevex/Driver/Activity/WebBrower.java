/*
 * Shows a web page whose address and title arrive as the URL and title extras. onCreate
 * URL-decodes the address and opens a connection on a background thread only to read its content
 * type. Its finally block then always posts message 0, and the handler builds the WebView on the
 * main thread in LoadURL. Every load passes through handleUrl, which sends known app schemes and
 * some video-site links to external apps and closes this screen, wraps .jpg and .png links in a
 * small HTML page, and loads anything else directly. Messages 1 to 3 drive a download progress
 * panel from the sum and total fields.
 */
package com.Dalrevex.Driver.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Dalrevex.Driver.R;
import com.Dalrevex.Driver.Utils.BaseActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.TbsReaderView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DecimalFormat;

public class WebBrower extends BaseActivity implements TbsReaderView.ReaderCallback {

    private WebView Web_View; // 网页控件
    private String URLStr; // 网页地址
    public String ContentType; // 传输内容类型

    public TextView Web_Title; // 标题栏标题
    public RelativeLayout downloadview;
    public TextView tv_download;
    public ProgressBar progressBar_download;
    private File LocalFile;

    private LinearLayout Content; // 网页视图

    /**
     * Bytes received so far and the expected size; message 1 reads both to fill the download text
     * and the progress bar.
     */
    private long sum;
    private long total;

    private WebBrower.MyHandler handler = new WebBrower.MyHandler();

    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LoadURL();
            } else if (msg.what == 1) {
                tv_download.setText("下载中...(" + formatKMGByBytes(sum) + "/" + formatKMGByBytes(total) + ")");
                // Percent done as a truncated int, e.g. sum 512 KB of total 2048 KB gives 25.
                double v = sum * 1.0 / total * 100;
                int progress = (int) v;
                progressBar_download.setProgress(progress);
            } else if (msg.what == 2) {
                // Message 2 hides the download panel first and only then loads the page.
                downloadview.setVisibility(View.GONE);
                LoadURL();
            } else if (msg.what == 3) {
                ShowToast("文件下载失败！");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Web_Title = findViewById(R.id.Web_Title);
        URLStr = getIntent().getStringExtra("URL");
        String title = getIntent().getStringExtra("title");
        Web_Title.setText(title);
        Content = findViewById(R.id.Content);
        downloadview = findViewById(R.id.downloadview);
        tv_download = findViewById(R.id.tv_download);
        progressBar_download = findViewById(R.id.progressBar_download);
        try {
            // If decoding fails, the address is kept as it was received.
            URLStr = URLDecoder.decode(URLStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reading the content type connects to the server, which Android does not allow on the
        // main thread, so the probe runs here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(URLStr); // 初始化链接
                    URLConnection urlConnection = url.openConnection(); // 打开链接
                    ContentType = urlConnection.getContentType(); // 获取内容类型
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Posted in finally so the page still loads when the address is malformed or
                    // unreachable; ContentType then stays null.
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    public void LoadURL() {
        // A new WebView is built each time message 0 runs and is added to Content only after its
        // settings and client are in place.
        Web_View = new WebView(this);
        // 设置加载方式：不使用缓存
        Web_View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置在web中可执行JavaScript语言
        Web_View.getSettings().setJavaScriptEnabled(true);
        // 设置宽窗口适应,就是网页的宽高适应手机
        Web_View.getSettings().setUseWideViewPort(true);
        // 设置可以自动调整画布大小
        Web_View.getSettings().setLoadWithOverviewMode(true);
        // 设置排版引擎
        Web_View.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 支持本地存储
        Web_View.getSettings().setDomStorageEnabled(true);
        Web_View.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops loading a page whose certificate check fails instead of letting
                // it proceed.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Both overloads delegate to handleUrl so every in-page navigation follows the
                // same routing; returning true tells the WebView the navigation was handled.
                return handleUrl(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String URL) {
                return handleUrl(webView, URL);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                String host = request.getUrl().toString();
                // Only errors for the exact starting address count; a 404 or 500 there blanks the
                // page, and errors for other resources are left alone.
                if (host.equals(URLStr)) {
                    int statusCode = errorResponse.getStatusCode();
                    if (404 == statusCode || 500 == statusCode) {
                        view.loadUrl("about:blank");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with about:blank; failed images or
                // scripts do not.
                if (request.isForMainFrame()) {
                    view.loadUrl("about:blank");
                }
            }
        });
        // The first address also goes through handleUrl, so an app scheme opens the external app
        // at once and closes this screen.
        handleUrl(Web_View, URLStr);
        Content.addView(Web_View, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Each row holds a display name, used in the install toast, and the scheme prefix matched
     * against the URL.
     */
    private static final String[][] APP_SCHEMES = {
            {"抖音", "snssdk1128://"},
            {"抖音备用", "awemepackage://"},
            {"快手", "kwai://"},
            {"B站", "bilibili://"},
            {"小红书", "xhsdiscover://"},
            {"微信", "weixin://"},
            {"支付宝", "alipays://"}
    };

    private boolean handleUrl(WebView webView, String url) {
        // 检查是否匹配任何应用scheme
        for (String[] app : APP_SCHEMES) {
            // Prefix match in table order; the first matching row decides.
            if (url.startsWith(app[1])) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The WebView is paused and this screen is finished so that only the external
                    // app stays in front.
                    webView.onPause();
                    startActivity(intent);
                    finish();
                    return true;
                } catch (ActivityNotFoundException e) {
                    ShowToast("请先安装" + app[0]); // 提示用户未安装
                    // Returning true still marks the URL as handled, so the WebView does not try
                    // to load a scheme it cannot open.
                    return true;
                }
            }
        }
        // 相关平台链接交由外部应用打开，其他链接在WebView中加载
        if (url.contains("douyin") || url.contains("kuaishou") || url.contains("bilibili") || url.contains("xiaohongshu")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webView.onPause();
                startActivity(intent);
                finish();
                return true;
            } catch (Exception e) {
                // false lets the WebView load the URL itself when this was called from
                // shouldOverrideUrlLoading.
                return false;
            }
        } else if (url.endsWith(".jpg")||url.endsWith(".png")) {
            // htmlEncode escapes quotes and angle brackets so the URL stays inside the src
            // attribute.
            String html = "<html><head><style>body { margin: 0; background-color: #ffffff; display: flex; justify-content: center; align-items: center; } img { max-width: 100%; max-height: 100%; }</style></head><body><img src='" + TextUtils.htmlEncode(url) + "'></body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            return true;
        } else {
            webView.loadUrl(url);
            return true;
        }
    }


    /**
     * Percent-encodes every char above 255 as its UTF-8 bytes and copies chars 0 to 255 unchanged,
     * e.g. '中' becomes %E4%B8%AD while 'é' (0xE9) stays as it is; each encoded byte is at least
     * 0x80, so the hex is always two digits.
     */
    private String toUtf8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = String.valueOf(c).getBytes("utf-8");
                } catch (Exception ex) {
                    System.out.println(ex);
                    b = new byte[0];
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed; adding 256 maps -28 back to 228, which prints as E4.
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }


    /**
     * Returns the text after the last slash, or the current time in milliseconds when that text is
     * empty, e.g. .../files/a.pdf gives a.pdf and a URL ending in / gives a timestamp.
     */
    private String parseName(String url) {
        String fileName = null;
        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);  // 通过最后一个/ 以后来截取名字
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
        }
        return fileName;
    }

    /**
     * Picks the largest unit the value reaches and formats it with ###.00, e.g. 1536 gives 1.50KB
     * and 3 * 1024 * 1024 gives 3.00MB; values under 1024 print as whole bytes, and zero or
     * negative values print as 0B.
     */
    private String formatKMGByBytes(long l) {
        StringBuffer buffer = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat("###.00");
        if (l >= 1024 * 1024 * 1024) {
            buffer.append(decimalFormat.format(l / (1024.00 * 1024 * 1024))).append("GB");
        } else if (l >= 1024 * 1024) {
            buffer.append(decimalFormat.format(l / (1024.00 * 1024))).append("MB");
        } else if (l >= 1024) {
            buffer.append(decimalFormat.format(l / 1024.00)).append("KB");
        } else if (l < 1024) {
            if (l <= 0) {
                buffer.append("0B");
            } else {
                buffer.append((int) l).append("B");
            }
        }
        return buffer.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Web_View stays null until message 0 has run LoadURL, so a resume before that skips it.
        if (Web_View!=null) {
            Web_View.onResume();
        }
    }

    @Override
    public void Finish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        Intent i = new Intent();

        setResult(11, i);
        if (Web_View != null) {
            // The WebView is detached from Content before destroy so the view tree no longer holds
            // a destroyed view.
            Content.removeView(Web_View);
            Web_View.destroy();
            Web_View = null;
        }
        super.onDestroy();
    }

    /**
     * Required by TbsReaderView.ReaderCallback; reader events are ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }


}
