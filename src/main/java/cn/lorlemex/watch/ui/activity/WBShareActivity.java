/*
 * Receives Weibo share responses and passes each one unchanged to Umeng's callback activity
 * handling.
 */
package cn.lorlemex.watch.ui.activity;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
	
	@Override
	public void onResponse(BaseResponse baseResp) {
		super.onResponse(baseResp);
	}
}
