/*
 * Shows the service and privacy terms page in an embedded WebView. initControl sets the title and
 * installs MyWebViewClient through the instrumentation helper, plus a chrome client. It appends an
 * app tag with the version to the default user agent, enables JavaScript and then loads the fixed
 * terms address. Links followed inside the page load in the same WebView. onDestroy releases the
 * WebView and drops the reference.
 */
package com.valnerio.helpdesk.login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.utility.Utils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

@NBSInstrumented
public class TermsOfServiceActivity extends BaseActivity{
    public NBSTraceUnit _nbs_trace;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsofservice);
        initControl();
        NBSTraceEngine.exitMethod();
    }

    private void initControl() {
        initTitle("服务条款和隐私条款");
        mWebView = (WebView) findViewById(R.id.web_browser);
        // Installs MyWebViewClient, so link navigation passes through its
        // shouldOverrideUrlLoading.
        NBSWebLoadInstrument.setWebViewClient(mWebView, new MyWebViewClient());
        mWebView.setWebChromeClient(new WebViewChromeClient());
        // Extends the WebView's own agent string rather than replacing it, e.g. a default agent
        // followed by " SampleApp(Helpdesk/" plus Utils.getVersion(this) plus ")". It is set
        // before loadUrl so the first request already carries it.
        StringBuffer userAgent = new StringBuffer(mWebView.getSettings().getUserAgentString());
        userAgent.append(" SampleApp(Helpdesk/").append(Utils.getVersion(this)).append(")");
        mWebView.getSettings().setUserAgentString(userAgent.toString());
        // Enabled before the load so the terms page's scripts run on its first load.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Loads with a null map, so no additional request headers are added.
        mWebView.loadUrl("http://terms.example/service_agreement.html", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a WebView that was never assigned. Nulling the field afterwards
        // keeps later code from reaching the destroyed view.
        if(null != mWebView) {
            mWebView.destroy();
        }
        mWebView = null;
    }

    /**
     * Each lifecycle override reports its event to the networkbench agent and delegates to the
     * superclass.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        NBSAppInstrumentation.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        NBSAppInstrumentation.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Only delegates to WebChromeClient; load progress is not shown anywhere.
     */
    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loads every requested url in this same WebView and returns true, so link clicks stay
         * inside this activity instead of opening another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
