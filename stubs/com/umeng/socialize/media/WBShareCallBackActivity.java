// Stand-in for the Umeng share SDK's WBShareCallBackActivity (com.umeng.socialize.media): the
// activity Weibo returns to after a share; it takes the response and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.api.share.BaseResponse;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseResponse response = new BaseResponse();
        if (getIntent() != null) {
            response.errCode = getIntent().getIntExtra("errCode", 0);
            response.errMsg = getIntent().getStringExtra("errMsg");
        }
        onResponse(response);
    }

    public void onResponse(BaseResponse response) {
        finish();
    }
}
