// Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils.http): runs one request off the main
// thread over HttpURLConnection and reports to the RequestCallBack on the main thread. A request
// with files is sent as multipart/form-data, one with text fields only as a url-encoded form.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpHandler<T> implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final HttpRequest.HttpMethod mMethod;
    private final String mUrl;
    private final RequestParams mParams;
    private final String mResponseCharset;
    private final File mTarget;
    private final boolean mAutoResume;
    private final RequestCallBack<T> mCallBack;

    /** A text request when target is null, else a download into target. */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, String responseCharset,
                       File target, boolean autoResume, RequestCallBack<T> callBack) {
        mMethod = method;
        mUrl = url;
        mParams = params != null ? params : new RequestParams();
        mResponseCharset = responseCharset;
        mTarget = target;
        mAutoResume = autoResume;
        mCallBack = callBack;
    }

    public HttpHandler<T> start() {
        EXECUTOR.execute(this);
        return this;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            String url = mUrl;
            if (mMethod == HttpRequest.HttpMethod.GET && !mParams.bodyParams.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + urlEncoded();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(mMethod.name());
            for (Map.Entry<String, String> header : mParams.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            long resumeFrom = 0;
            if (mTarget != null && mAutoResume && mTarget.exists()) {
                resumeFrom = mTarget.length();
                connection.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
            }
            if (mMethod == HttpRequest.HttpMethod.POST) {
                writeBody(connection);
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                final HttpException error = new HttpException(code, connection.getResponseMessage());
                // On a status of 300 or more, msg here is the body of the error response, while
                // the library passes the exception's message, which is the reason phrase.
                fail(error, readAll(connection.getErrorStream()));
                return;
            }
            Object result;
            if (mTarget == null) {
                result = readAll(connection.getInputStream());
            } else {
                boolean append = resumeFrom > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                copy(connection.getInputStream(), new FileOutputStream(mTarget, append));
                result = mTarget;
            }
            succeed(new ResponseInfo<T>(code, (T) result));
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String urlEncoded() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.bodyParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getKey(), mParams.charset)).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), mParams.charset));
        }
        return sb.toString();
    }

    private void writeBody(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        if (mParams.fileParams.isEmpty()) {
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + mParams.charset);
            OutputStream out = connection.getOutputStream();
            out.write(urlEncoded().getBytes(mParams.charset));
            out.close();
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, String> param : mParams.bodyParams.entrySet()) {
            String part = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=" + mParams.charset + "\r\n\r\n"
                    + (param.getValue() == null ? "" : param.getValue()) + "\r\n";
            out.write(part.getBytes(mParams.charset));
        }
        for (Map.Entry<String, File> param : mParams.fileParams.entrySet()) {
            File file = param.getValue();
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
            out.write(head.getBytes(mParams.charset));
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.write("\r\n".getBytes(mParams.charset));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(mParams.charset));
        out.close();
    }

    private String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString(mResponseCharset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Only onSuccess or onFailure ever reaches the callback, whereas the library's HttpHandler
     * also calls onStart before the request and onLoading with progress while it runs.
     */
    private void succeed(final ResponseInfo<T> info) {
        if (mCallBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onSuccess(info);
                }
            });
        }
    }

    private void fail(final HttpException error, final String msg) {
        if (mCallBack != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.onFailure(error, msg);
                }
            });
        }
    }
}
