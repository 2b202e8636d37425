/*
 * Shows the web page named by the "URL" intent extra full screen inside a WebView, with colored
 * system bars. The chrome client copies each page title it receives into the header text view. The
 * view client keeps link navigation inside the same WebView. Window and WebView settings are
 * applied before the single loadUrl call, and onDestroy detaches and destroys the WebView.
 */
package com.Dalrevex.Driver.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.Dalrevex.Driver.R;

/**
 * Shows the web page given as the URL extra full screen, with the header text following the
 * page's own title.
 */
public class WebReg extends AppCompatActivity implements View.OnClickListener {

    /**
     * Header label, rewritten by onReceivedTitle each time the loaded page reports a title.
     */
    public TextView Web_Title;

    /**
     * Set to null in onDestroy after it is destroyed, so the null check there runs the teardown
     * once.
     */
    public WebView Web_View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Window window = getWindow();
        // Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // the status and navigation bar colors set below take effect.
        window.clearFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams. FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.main_title));//修改状态栏颜色
        window.setNavigationBarColor(getColor(R.color.orderdetail_bottom));//修改底部导航栏颜色

        Web_Title = findViewById(R.id.Web_Title);
        Web_Title.setOnClickListener(this);

        Web_View = findViewById(R.id.Web_View);

        //设置支持JS
        Web_View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for page scripts to run and to reach the injected object.
        Web_View.getSettings().setJavaScriptEnabled(true);
        // Page scripts see an instance of testJsInterface as injectedObject, and only its
        // @JavascriptInterface methods (here startFunction) are callable.
        Web_View.addJavascriptInterface(new testJsInterface(), "injectedObject");
        //进行手机自适应设置
        Web_View.getSettings().setUseWideViewPort(true);
        // With the wide viewport, overview mode zooms out so the page width fits the screen.
        Web_View.getSettings().setLoadWithOverviewMode(true);
        //自适应屏幕
        Web_View.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //特殊处理当前自适应规则有时候会自适应不到整个页面的时候就使用比例缩放（不适用任何时候）
        Web_View.setInitialScale(5);
        //设置缩放
        Web_View.getSettings().setSupportZoom(false);
        Web_View.getSettings().setBuiltInZoomControls(false);

        //显示网页标题
        WebChromeClient wvtitle = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Runs for every title received, so the header follows in-view navigation as well.
                Web_Title.setText(title);
            }

        };
        Web_View.setWebChromeClient(wvtitle);

        //加载网页
        Web_View.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // The caller must supply the "URL" extra; this is the only load the activity starts.
        Web_View.loadUrl(getIntent().getStringExtra("URL"));
    }

    /**
     * Static, so the object handed to the page holds no reference to the activity.
     */
    public static class testJsInterface {

        @JavascriptInterface
        public void startFunction(String msg) {
        }

    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the screen.
     */
    public void Finish(View view){
        finish();
    }

    @Override
    public void onClick(View view) {

        // Web_Title is the only view registered with this listener, and its case does nothing.
        switch (view.getId()){
            case R.id.Web_Title:

                break;
        }

    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy() and then cleared.
        if (Web_View != null) {
            ((ViewGroup) Web_View.getParent()).removeView(Web_View);
            Web_View.destroy();
            Web_View = null;
        }
        super.onDestroy();
    }

}
