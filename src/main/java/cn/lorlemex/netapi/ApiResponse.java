/*
 * Gson target for the API reply envelope. err is "ok" on success; otherwise errType, errMsg and
 * errUserMsg describe the failure. res holds the typed payload and ext any extra data. The raw
 * text and the from-cache flag are not read from JSON; the request code sets them after parsing.
 */
package cn.lorlemex.netapi;

import cn.lorlemex.netapi.model.ResList;

import com.google.gson.JsonObject;

public class ApiResponse<T> {

    public final static String ERR_OK = "ok";

    private String err;

    private String errType;

    private String errMsg;

    private String errUserMsg;

    private T res;

    private JsonObject ext;

    private String _mRawString;

    private boolean _mFromCache;

    public boolean isResList() {
        return res instanceof ResList;
    }

    /**
     * Both spellings of the login-needed code count, compared without regard to case.
     */
    public boolean needLogin() {
        return "err.auth.loginNeed".equalsIgnoreCase(getErr()) ||
                "err.auth.needLogin".equalsIgnoreCase(getErr());
    }

    public boolean fail() {
        // Compared ignoring case; a missing err (null) counts as a failure.
        return !(ERR_OK.equalsIgnoreCase(err));
    }

    public boolean success() {
        return !fail();
    }

    /**
     * These error getters return "" for an ok reply, so callers can show them without checking
     * success first.
     */
    public String getErrType() {
        return fail() ? errType : "";
    }

    public String getErr() {
        return fail() ? err : "";
    }

    public String getErrMsg() {
        return fail() ? errMsg : "";
    }

    public String getErrUserMsg() {
        return fail() ? errUserMsg : "";
    }

    public T getRes() {
        return res;
    }

    public String getRawString() {
        return _mRawString;
    }

    public void setRawString(String rawString) {
        this._mRawString = rawString;
    }

    public JsonObject getExt() {
        return ext;
    }

    public boolean isFromCache() {
        return _mFromCache;
    }

    public void setFromCache(boolean fromCache) {
        this._mFromCache = fromCache;
    }
}
