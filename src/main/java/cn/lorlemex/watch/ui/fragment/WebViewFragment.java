package cn.lorlemex.watch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.base.BaseTitleFragment;

/**
 * Shows the web page given by the "url" argument under a title bar with the "title" argument.
 * Back steps through the page history before leaving.
 */
public class WebViewFragment extends BaseTitleFragment {
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web_view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view instead of an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected String getTitleTxt() {
        return getArguments() == null ? "" : getArguments().getString(KEY_TITLE, "");
    }

    @Override
    public boolean interceptOnBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
