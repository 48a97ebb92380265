/*
 * Multipart uploads and a download through xUtils, with a new HttpUtils for each call. Upload
 * replies go to a BaseRequestCallBack, which parses the API envelope. The image-path and audio
 * uploads post to NetCode.api() and add the test-mode Host header as BaseApi does; the map-based
 * upload posts to any URL without it.
 */
package cn.lorlemex.netapi;

import android.util.Log;

import cn.lorlemex.netapi.model.NetCode;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Map;

public class FileApi {

    /**
     * The file goes in the "image" field next to the map's fields; paramMap must be non-null.
     */
    public static void upImage(Map<String, String> paramMap, final String uploadTargetUrl, File upFile, BaseRequestCallBack requestCallBack) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = parseFromMap(paramMap);
        requestParams.addBodyParameter("image", upFile);

        httpUtils.send(HttpRequest.HttpMethod.POST, uploadTargetUrl, requestParams, requestCallBack);
    }

    /**
     * Posts to the API with the fixed command Image.add and the caller's SPSSID.
     */
    public static void upImage(String filePath, String SPSSID, BaseRequestCallBack requestCallBack) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("cmd", "Image.add");
        requestParams.addBodyParameter("SPSSID", SPSSID);
        requestParams.addBodyParameter("image", new File(filePath));

        if (NetCode.isTest) {  //使用域名和Host方式
            requestParams.addHeader("Host", NetCode.mHeaderHost);
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, NetCode.api(), requestParams, requestCallBack);
    }


    /**
     * The audio file is also sent in the "image" field, and both the fields and the reply text use
     * UTF-8.
     */
    public static void upAudio(File audioFile,  String deviceId, final String time , final String target,String phone
                               , final String ownerId , BaseRequestCallBack requestCallBack) {
        Log.d("FileApi", "====voice------"+audioFile.getAbsolutePath());
        HttpUtils http = new HttpUtils();
        http.configResponseTextCharset("UTF-8");
        RequestParams requestParams = new RequestParams("UTF-8");
        requestParams.addBodyParameter("if","Watch");
        requestParams.addBodyParameter("cmd","Watch.voiceChatSend");
        requestParams.addBodyParameter("imei",deviceId);
        requestParams.addBodyParameter("phone",phone);
        requestParams.addBodyParameter("time", time);
        requestParams.addBodyParameter("image", audioFile);
        requestParams.addBodyParameter("target", target);
        requestParams.addBodyParameter("ownerUserId", ownerId);

        if (NetCode.isTest) {  //使用域名和Host方式
            requestParams.addHeader("Host", NetCode.mHeaderHost);
        }

        http.send(HttpRequest.HttpMethod.POST, NetCode.api(), requestParams, requestCallBack);
    }

    public static HttpHandler<File> downloadFile(String url, String targetPath, boolean autoResume , RequestCallBack<File> callBack) {
        HttpUtils httpUtils = new HttpUtils();
        // The returned handler lets the caller stop the download; autoResume is passed through to
        // xUtils.
        return httpUtils.download(url, targetPath, autoResume, callBack);
    }

    /**
     * Each map entry becomes one text body field; a null map throws NullPointerException.
     */
    private static RequestParams parseFromMap(Map<String, String> paramMap) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> param : paramMap.entrySet()) {
            params.addBodyParameter(param.getKey(), param.getValue());
        }
        return params;
    }

}
