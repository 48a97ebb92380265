/*
 * Message screen callbacks: a refreshed message list, and the voice send result, with the message
 * on success.
 */
package cn.lorlemex.watch.ui.view;

import cn.lorlemex.watch.model.Message;

import java.util.List;

public interface IMessageView {

    void showRefreshData(List<Message> data);

    void sendVoiceFailure();

    void sendVoiceSuccess(Message message);
}
