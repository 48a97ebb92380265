// Stand-in for the Umeng push SDK's UHandler (com.umeng.message): the callback type the push
// agent hands arriving or clicked messages to.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public interface UHandler {
    void handleMessage(Context context, UMessage message);
}
