/*
 * Holds one balance reminder: its timestamp, remaining cost and data, plus isRead and isSpread
 * flags.
 */
package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

public class CostFlow extends BaseData {

    public boolean isRead;
    // 消息提醒时间戳
    public long sampleTime;
    // 费用余额
    public String cost;
    // 流量余额
    public String flow;
    public boolean isSpread;

}
