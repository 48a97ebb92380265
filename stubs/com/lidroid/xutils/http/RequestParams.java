// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils.http): the headers, text fields and
// files of a request.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    final String charset;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    final Map<String, String> bodyParams = new LinkedHashMap<String, String>();
    final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    /**
     * A second header with the same name replaces the first here, whereas the library's addHeader
     * keeps both.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.put(name, value);
    }

    public void addBodyParameter(String name, File file) {
        fileParams.put(name, file);
    }
}
