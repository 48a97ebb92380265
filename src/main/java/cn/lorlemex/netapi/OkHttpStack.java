/*
 * Carries Volley requests over OkHttp 2. performRequest copies the shared client to apply the
 * request's timeout, then builds an OkHttp request from Volley's URL, merged headers, method and
 * body. It runs the call synchronously on the calling thread and wraps the OkHttp response as an
 * Apache HttpResponse for Volley to read.
 */
package cn.lorlemex.netapi;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Volley's transport over the shared OkHttp 2 client.
 */
public class OkHttpStack implements HttpStack {

    /**
     * The shared client. It is never modified here; each call works on a clone of it.
     */
    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // The clone takes this request's timeouts without changing the settings of the shared
        // client.
        OkHttpClient client = mClient.clone();
        // Volley's single timeout is applied to each of the three phases separately.
        int timeoutMs = request.getTimeoutMs();
        client.setConnectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setReadTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
        // Added after the request's own headers, so on a repeated name the additional header wins.
        headers.putAll(additionalHeaders);
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder()
                .url(request.getUrl());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces any earlier value, so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        // The media type comes from Volley's body content type; a null body leaves requestBody
        // null.
        RequestBody requestBody = null == body ? null
                : RequestBody.create(MediaType.parse(request.getBodyContentType()), body);
        switch (request.getMethod()) {
            case Request.Method.GET:
            // A GET that carries a body is sent as POST.
            case Request.Method.DEPRECATED_GET_OR_POST:
                if (null == requestBody) {
                    builder.get();
                } else {
                    builder.post(requestBody);
                }
                break;
            case Request.Method.DELETE:
                // The Volley body is not sent with DELETE.
                builder.delete();
                break;
            case Request.Method.POST:
                // POST and PUT always send a body, an empty one when Volley gave none.
                builder.post(null == requestBody ? RequestBody.create(null, new byte[0]) : requestBody);
                break;
            case Request.Method.PUT:
                builder.put(null == requestBody ? RequestBody.create(null, new byte[0]) : requestBody);
                break;
            // HEAD, OPTIONS, TRACE and PATCH end here.
            default:
                throw new IllegalStateException("Unknown method type.");
        }

        // An IOException from the call propagates to Volley.
        Response response = client.newCall(builder.build()).execute();
        // The status line always says HTTP/1.1, whatever protocol OkHttp used.
        BasicHttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(
                new ProtocolVersion("HTTP", 1, 1), response.code(), response.message()));
        ResponseBody responseBody = response.body();
        BasicHttpEntity entity = new BasicHttpEntity();
        // The body is not read here; its stream is handed to the caller.
        entity.setContent(responseBody.byteStream());
        // This is -1 when OkHttp does not know the length.
        entity.setContentLength(responseBody.contentLength());
        if (null != responseBody.contentType()) {
            entity.setContentType(responseBody.contentType().toString());
        }
        httpResponse.setEntity(entity);
        Headers responseHeaders = response.headers();
        // The indexed copy keeps repeated names, such as two Set-Cookie headers, as separate
        // entries.
        for (int i = 0; i < responseHeaders.size(); i++) {
            httpResponse.addHeader(responseHeaders.name(i), responseHeaders.value(i));
        }
        return httpResponse;
    }
}
