// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils): sends requests and downloads through
// HttpHandler, off the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
    private String mResponseTextCharset = "UTF-8";

    public HttpUtils configResponseTextCharset(String charset) {
        if (charset != null && charset.length() > 0) {
            mResponseTextCharset = charset;
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        return new HttpHandler<T>(method, url, params, mResponseTextCharset, null, false, callBack).start();
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        return new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, mResponseTextCharset,
                new File(target), autoResume, callBack).start();
    }
}
