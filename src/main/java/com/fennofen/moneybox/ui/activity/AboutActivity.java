/*
 * Shows a web page whose URL and title string resource come from the "url" and "title" intent
 * extras. The WebView stays hidden behind a layout holding a progress view until a load finishes
 * without error. On a load error, a retry button appears that reloads the page. The isError flag
 * links the WebViewClient callbacks and the retry handler.
 */
package com.fennofen.moneybox.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.fennofen.moneybox.R;
import com.fennofen.moneybox.ui.activity.base.BaseActivity;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity{

    private WebView mWebView;
    private Button mActionBtn;
    private View mLayout;
    private View mProgress;
    /**
     * Set by onReceivedError and cleared by retry. onPageFinished reads it to decide whether to
     * reveal the page.
     */
    private boolean isError = false;//加载网页时是否发生了错误


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        // Both extras are required. A missing bundle fails here, and a missing title gives
        // getInt's default of 0 as the resource id.
        final Bundle bundle = getIntent().getExtras();
        String url= bundle.getString("url");
        int resId = bundle.getInt("title");

        initViews(url,resId);
    }
    public void initViews(String url,int resId){
        TextView title = (TextView) findViewById(R.id.tv_title_actionbar);
        title.setText(resId);
        findViewById(R.id.left_actionbar).setOnClickListener(exitListener);
        mProgress = findViewById(R.id.progress);

        mWebView = (WebView) findViewById(R.id.web);
        mWebView.loadUrl(url);
        mWebView.setVisibility(View.GONE);
        // JavaScript is enabled on the settings after loadUrl has been called.
        mWebView.getSettings().setJavaScriptEnabled(true);

        mLayout = findViewById(R.id.layout);
        mActionBtn = (Button) findViewById(R.id.btn);

        //重新加载
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mWebView.reload();

                // The flag is reset before the reload finishes, so a successful retry reaches the
                // reveal branch in onPageFinished.
                isError = false;
                mActionBtn.setVisibility(View.GONE);
                mProgress.setVisibility(View.VISIBLE);
            }
        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isError = true;
                mActionBtn.setVisibility(View.VISIBLE);
                // The retry button lives inside mLayout, which is still visible because the page
                // was never revealed.
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //没有发生了错误，显示web Content
                if(!isError){
                    mLayout.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
