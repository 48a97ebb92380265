// Stand-in for the Umeng push SDK's UTrack (com.umeng.message); only its ICallBack, the result of
// alias calls, is used.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
