/*
 * Serializable record of one contact linked to a watch device. Its fields, such as phone, ids,
 * nickname, role, head image, status, time and owner, are all public strings without logic.
 */
package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

import java.io.Serializable;

public class WatchContact extends BaseData implements Serializable{
    public String phone;
    public String deviceId;
    public String contactId;
    /**
     * 用户昵称
     */
    public String nickname;
    public String role;
    /**
     * 用户头像
     */
    public String headImage;
    public String status;

    public String time;
    public String ownerUserId;

}
