/*
 * Shows a help article in a WebView, given a title and a path in the launching intent. onCreate
 * joins the account host with the path and appends the session token when the result points at
 * that same host. initControl then tags the user agent with the app version, loads the page with
 * an extra header, keeps followed links inside the view, and turns downloads into a confirm
 * dialog. Confirming a download opens AttachmentActivity with an Attachment built from the
 * download's URL, file name, size and MIME type. The lifecycle overrides report to a monitoring
 * agent before calling super.
 */
package com.valnerio.helpdesk.otherui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.base.BaseActivity;
import com.valnerio.helpdesk.entity.Attachment;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.util.HashMap;
import java.util.Map;

@NBSInstrumented
public class ArticleDetailWebBrowserActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    private WebView mWebView;
    private String mTitle = "";
    private String mUrl = "";
    private ComAlertDialog downloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after initControl, so the whole setup is
        // timed.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail_web_browser);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mTitle = getIntent().getStringExtra("title");
        String host = EweiDeskInfo.getmHost();
        mUrl = host;
        mUrl += getIntent().getStringExtra("url");
        // The token is added only when the built URL's host matches the account host, so it is not
        // sent to other sites.
        if (isSameHost(host, mUrl)) {
            mUrl += String.format("?_token=%1$s",
                    EweiDeskInfo.getmToken());
        }
        initControl();
        NBSTraceEngine.exitMethod();
    }

    /**
     * Compares only the host parts, ignoring letter case, scheme, port and path. A null argument
     * or a base with no parseable host gives false.
     */
    private static boolean isSameHost(String base, String url) {
        if (base == null || url == null) {
            return false;
        }
        String baseHost = Uri.parse(base).getHost();
        String urlHost = Uri.parse(url).getHost();
        return baseHost != null && baseHost.equalsIgnoreCase(urlHost);
    }

    private void initControl() {
        initTitle(mTitle);
        mWebView = (WebView) findViewById(R.id.web_browser);
        // These headers go only with this first loadUrl; pages opened later through
        // shouldOverrideUrlLoading are loaded without them.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("eweiApp", "android");
        // The existing user agent is kept, and the app name and version are appended, giving
        // "<default agent> EweiApp(Helpdesk/<version>)".
        StringBuffer sb = new StringBuffer(mWebView.getSettings().getUserAgentString());
        sb.append(" EweiApp(Helpdesk/")
                .append(Utils.getVersion(this))
                .append(")");
        mWebView.getSettings().setUserAgentString(sb.toString());
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        mWebView.loadUrl(mUrl, extraHeaders);

        // The client is registered through the monitoring agent's helper rather than
        // setWebViewClient, so the agent can follow page loads.
        NBSWebLoadInstrument.setWebViewClient(mWebView, new MyWebViewClient());
        mWebView.setWebChromeClient(new WebViewChromeClient());
        mWebView.setDownloadListener(downloadListener);
        // setWebContentsDebuggingEnabled exists only from API 19 (KitKat), and it is switched on
        // only when the app's setting config reports debug mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(EweiSettingConfig.isDebug());
        }

        // mLLBack comes from BaseActivity's title bar; tapping it closes this screen.
        mLLBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @NBSInstrumented
    private class MyWebViewClient extends NBSWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Every link is loaded inside this same WebView, and returning true marks it handled. No
         * token or extra header is added to these loads.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Passes progress straight to the default handler and draws no progress indicator.
     */
    private class WebViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * The dialog is built once and reused, but its confirm listener is replaced on every download,
     * so confirming always acts on the most recent download's values.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, final String mimeType, long contentLength) {

            if (null == downloadDialog) {
                downloadDialog = new ComAlertDialog(ArticleDetailWebBrowserActivity.this);
                downloadDialog
                        .setTitleName("是否前往下载文件？").setCancelText("取消")
                        .setConfirmText("确定");
            }
            final String fileNameStr = getURLFileName(contentDisposition);
            downloadDialog.setConfirmClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);

                    Attachment attachment = new Attachment();
                    attachment.contentUrl = url;
                    attachment.fileName = fileNameStr;
                    attachment.size = contentLength;
                    attachment.contentType = mimeType;

                    Intent intent = new Intent(ArticleDetailWebBrowserActivity.this, AttachmentActivity.class);
                    intent.putExtra("attachment_info", attachment);
                    // Marks the attachment's contentUrl as a complete URL, as opposed to a path.
                    intent.putExtra("is_all_url", true);
                    startActivity(intent);
                    downloadDialog.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            downloadDialog.show();
        }
    };

    /**
     * Takes the quoted file name from a Content-Disposition header, or returns the default label.
     * For example, 'attachment; filename="guide.pdf"' is cut just after 'filename="' (10
     * characters) to 'guide.pdf"', and the text before the next quote, guide.pdf, is returned.
     */
    private static String getURLFileName(String contentDisposition) {
        String fileNameStr = "未知附件";
        if (contentDisposition.contains("filename=")) {
            String subName = contentDisposition.substring(contentDisposition
                    .indexOf("filename=\"") + 10);
            // the name ends at its closing quote, with or without a following ';'
            int nameEndIndex = subName.indexOf("\"");
            if (nameEndIndex >= 0) {
                fileNameStr = subName.substring(0, nameEndIndex);
            }
        }
        return fileNameStr;
    }


    /**
     * Each of these lifecycle overrides tells the monitoring agent about the event before calling
     * super; onRestart also marks its end after super returns.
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

}
