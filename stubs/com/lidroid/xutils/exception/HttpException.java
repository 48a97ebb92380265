// Stand-in for xUtils 2's HttpException (com.lidroid.xutils.exception): a failed request, with the
// HTTP status code when the server answered.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        mExceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
        mExceptionCode = 0;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
