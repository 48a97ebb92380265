// Stand-in for the Weibo SDK's BaseResponse (com.sina.weibo.sdk.api.share): the result Weibo sends
// back after a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
