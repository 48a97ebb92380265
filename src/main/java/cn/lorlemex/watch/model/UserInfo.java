/*
 * Serializable profile and login state of the current user, mostly plain getters and setters.
 * Derived checks build on them: the sex tests compare getSex() with "M" or "F" through StringUtil
 * ignoring case, and haveGirlRight also accepts rightStatus P or R. isLogin needs both the flag
 * and a positive userId, isAdmin scans roles, and isTalent and isAnswerCommplete test talent and
 * tags. getSex and getSPSSID pass their values through StringUtil.makeSafe.
 */
package cn.lorlemex.watch.model;

import cn.lorlemex.watch.util.StringUtil;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * Changing this value makes previously serialized UserInfo data fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4225619017058145167L;

    public static final String THIRD_TYPE_SDID = "SDID";
    //当前用户性别的缩写
    public static final String SEX_MALE = "M";
    public static final String SEX_FEMALE = "F";
    /**
     * Among these, haveGirlRight treats RIGHT_P and RIGHT_R as granting the right.
     */
    public static final String RIGHT_N = "N";
    public static final String RIGHT_F = "F";
    public static final String RIGHT_P = "P";
    public static final String RIGHT_R = "R";

    private boolean isLogin;// 是否真正登陆
    private int userId;
    /**
     * Starts as "", but setSPSSID may store null; getSPSSID passes the value through makeSafe.
     */
    private String SPSSID = "";
    private String sex;
    private String headImageSign;
    private String coverImageSign;
    private String nickName;
    private int birthYear, birthMonth, birthDay;
    private int level;
    private String thirdType;
    private String[] roles;
    private int loginTime;
    private boolean newUser;
    private String[] tags;
    private int banPostTime;
    private String rightStatus;
    private int talent;

    private boolean isSDIDUsed;

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public int getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(int loginTime) {
        this.loginTime = loginTime;
    }

    public int getBanPostTime() {
        return banPostTime;
    }

    public void setBanPostTime(int banPostTime) {
        this.banPostTime = banPostTime;
    }

    public String getRightStatus() {
        return rightStatus;
    }

    public void setRightStatus(String rightStatus) {
        this.rightStatus = rightStatus;
    }

    public boolean isBoy() {
        return StringUtil.equalsIgnoreCase(getSex(), SEX_MALE);
    }

    public boolean isGirl() {
        return StringUtil.equalsIgnoreCase(getSex(), SEX_FEMALE);
    }

    public boolean isSexUnknown() {
        // True for anything other than M or F in any case, including an empty sex.
        return !isBoy() && !isGirl();
    }

    public boolean haveGirlRight() {
        // Example: a male user with rightStatus "P" gets true. "p" gets false, because equals here
        // is case-sensitive.
        return isGirl() || RIGHT_P.equals(rightStatus) || RIGHT_R.equals(rightStatus);
    }

    public boolean isLogin() {
        // The flag alone is not enough: a userId of 0 or below gives false even after
        // setLogin(true).
        return isLogin && userId > 0;
    }

    public boolean isSdidUsed() {
        return isSDIDUsed;
    }

    public void setSdidUsed(boolean usedSdid) {
        this.isSDIDUsed = usedSdid;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isAnswerCommplete() {
        // Requires a non-null, non-empty tags array.
        return tags != null && tags.length > 0;
    }

    public String[] getTags() {
        // Returns the stored array itself, so changes to its elements by a caller show up in this
        // object.
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return StringUtil.makeSafe(sex);
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSPSSID() {
        return StringUtil.makeSafe(SPSSID);
    }

    public void setSPSSID(String sPSSID) {
        SPSSID = sPSSID;
    }

    public String getHeadImageSign() {
        return headImageSign;
    }

    public void setHeadImageSign(String headImagePath) {
        this.headImageSign = headImagePath;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCoverImageSign() {
        return coverImageSign;
    }

    public void setCoverImageSign(String coverImagePath) {
        this.coverImageSign = coverImagePath;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(int birthYear) {
        this.birthYear = birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        this.birthMonth = birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(int birthDay) {
        this.birthDay = birthDay;
    }

    public String[] getRoles() {
        return roles;
    }

    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public boolean isAdmin() {
        boolean result = false;
        if (roles != null) {
            for (String role : roles) {
                // A "mis" or "admin" role in any case, e.g. "ADMIN", makes the user an admin. Null
                // entries never match, and a null roles array gives false.
                if ("mis".equalsIgnoreCase(role) || "admin".equalsIgnoreCase(role)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public int getTalent() {
        return talent;
    }

    public void setTalent(int talent) {
        this.talent = talent;
    }

    public boolean isTalent() {
        // Zero or a negative talent means not a talent.
        return talent > 0;
    }
}
