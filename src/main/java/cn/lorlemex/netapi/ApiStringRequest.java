/*
 * Plain-string POST whose form fields come from a ParamBuild, used for blocking calls. With the
 * future constructor, the RequestFuture is both success and error listener, and setRequest links
 * it back so cancelling the future cancels the request.
 */
package cn.lorlemex.netapi;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class ApiStringRequest extends StringRequest {

    private ParamBuild mParams;

    public ApiStringRequest(String url, ParamBuild params, RequestFuture<String> future) {
        this(url, params, future, future);
        future.setRequest(this);
    }

    public ApiStringRequest(String url, ParamBuild params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mParams = params;
    }

    /**
     * Gives "" when there are no params or no "cmd" key; this class's getParams never throws, so
     * the catch only meets the declared signature.
     */
    public String getCmd() {
        String cmd = "";
        try {
            Map<String, String> params = getParams();
            if (null != params && params.containsKey("cmd")) {
                cmd = params.get("cmd");
            }
        } catch (AuthFailureError e) {

        }
        return cmd;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams == null ? null : mParams.get();
    }
}
