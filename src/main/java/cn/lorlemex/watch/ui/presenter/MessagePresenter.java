/*
 * Uploads a recorded voice clip for a device and, on success, turns the server reply into an audio
 * Message for the view. sendVoice hands the file and its metadata to FileApi.upAudio. The callback
 * either builds the Message and calls sendVoiceSuccess with a success toast, or calls
 * sendVoiceFailure with a failure toast.
 */
package cn.lorlemex.watch.ui.presenter;

import android.util.Log;

import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.BaseRequestCallBack;
import cn.lorlemex.netapi.FileApi;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.Message;
import cn.lorlemex.watch.ui.view.IMessageView;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;

import java.io.File;

public class MessagePresenter {
    private IMessageView mIMessageView;
    public MessagePresenter(IMessageView iMessageView) {

        this.mIMessageView = iMessageView;
    }

    public void sendVoice(File voiceUrl, final String deviceId, final String phone, String time, final String target, final String ownerId) {
        // upAudio receives time, target, phone and ownerId in that order, which differs from this
        // method's own parameter order.
        FileApi.upAudio(voiceUrl, deviceId, time, target, phone, ownerId, new BaseRequestCallBack() {

            @Override
            protected void onResponseSucceed(ApiResponse<JsonObject> data) {
                // This handler has no try/catch, so a missing field such as audioSign throws
                // before the view is told.
                Log.d("MessagePresenter", "====voice===data" + data.getRes().toString());
                // audioSign and time come from the top level of res, while the message id and
                // timestamp come from the nested message object. The nested time is read as an int
                // and stored as its decimal string, so 1500 becomes "1500".
                String audioSign = data.getRes().get("audioSign").getAsString();
                String time = data.getRes().get("time").getAsString();
                data.getRes().get("phone").getAsString();
                JsonObject jsonObjectMessage = data.getRes().getAsJsonObject("message");

                Message msgNew = new Message();
                Message.ExtInfoEntity entity = new Message.ExtInfoEntity();
                entity.setAudioSign(audioSign);
                entity.setTime(time);
                msgNew.id = jsonObjectMessage.get("id").getAsString();
                msgNew.setDeviceId(deviceId);
                msgNew.setExtInfo(entity);
                msgNew.setTarget(target);
                // The Message is marked with the audio template and valid "1"; device, target and
                // owner are copied from the arguments rather than from the response.
                msgNew.setTemplate("audio");
                msgNew.setOwnerUserId(ownerId);
                msgNew.setTime(String.valueOf(jsonObjectMessage.get("time").getAsInt()));
                msgNew.setValid("1");

                mIMessageView.sendVoiceSuccess(msgNew);

                Log.d("MessagePresenter", "====voice===audioSign" + audioSign + "time=" + time);
                ToastUtil.shortToast(R.string.tip_send_voice_success);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                super.onFailure(error, msg);
                try {
                    Log.d("MessagePresenter", "====voice===arg1" + msg);
                    mIMessageView.sendVoiceFailure();
                    ToastUtil.shortToast(R.string.tip_send_voice_failure);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onResponseError(ApiResponse<JsonObject> data) {
                super.onResponseError(data);
                try {
                    Log.d("MessagePresenter", "====voice===data" + String.valueOf(data.getRes()));
                    mIMessageView.sendVoiceFailure();
                    ToastUtil.shortToast(R.string.tip_send_voice_failure);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
