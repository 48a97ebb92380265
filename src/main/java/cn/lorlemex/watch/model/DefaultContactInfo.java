/*
 * Holds a contact's nickname and avatar resource id given at construction; mSign starts null and
 * isDefault starts true.
 */
package cn.lorlemex.watch.model;

import android.graphics.Bitmap;

public class DefaultContactInfo {
    public String mSign = null;
    public boolean isDefault = true;

    public String mNickname;
    public Bitmap mBitmap;
    public int mAvatarID;

    public DefaultContactInfo(String nickname, int avatarID) {
        mNickname = nickname;
        mAvatarID = avatarID;
    }
}
