/*
 * Models one entry of the watch's function grid. An entry is either a built-in feature identified
 * by its type string or a safety fence whose details sit in the nested ExtInfoEntity. Server lists
 * pass through localParse, which gives each entry a fallback id and then has
 * buildFunctionLocalAttr derive its label, its icon resource and, for the alarm, two description
 * strings from type and extInfo. Later calls such as setNextTime, setIsInClassTime,
 * updateSuixingStatus, delSystemSafeGuard and ExtInfoEntity.setDeviceConfig change extInfo and the
 * icon in place, so a shown entry can be updated without a new query. toJson and getSetFuncJson
 * send back only each entry's type and, when extInfo exists, its id.
 */
package cn.lorlemex.watch.model;

import android.text.TextUtils;

import cn.lorlemex.netapi.ApiResponse;
import cn.lorlemex.netapi.model.BaseData;
import cn.lorlemex.netapi.model.ResList;
import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.util.DateUtil;
import cn.lorlemex.watch.util.ResUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Function extends BaseData {

    public String displayName;
    public String type;

    /**
     * Icon resource id. It is set by buildFunctionLocalAttr, getBaseFuncList and the status
     * setters below, so it reflects the last state written to this entry.
     */
    private int mResId;
    public String mDesc1;//闹钟的描述
    /**
     * Set together with mDesc1, and only for the alarm type. mDesc1 gets the next alarm time
     * formatted with pattern "E" and this field gets it with "HH:mm". setNextTime empties both
     * when the alarm is cleared.
     */
    public String mDesc2;
    /**
     * Extra data from the server. It can be null, and every reader in this class checks for null
     * before using it.
     */
    private ExtInfoEntity extInfo;

    public Function() {
    }

    public Function(String name, int resId) {
        displayName = name;
        mResId =  resId;
    }

    public void setResId(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }

    /***
     * 用作拖动对比
     */
    public int getDragKey() {
        // Two instances of the same type get the same key, so a dragged item can be matched
        // against its counterpart by type. An entry with no type falls back to its own hashCode().
        if (!TextUtils.isEmpty(type)) {
            return type.hashCode();
        }
        return hashCode();
    }

    ////////////////
    //安全围栏辅助参数
    public static final String TYPE_SAFEGUARD_OTHER = "safeguard";
    /**
     * Home and school fence types end with the generic "safeguard" value and custom fences start
     * with it, which is exactly what isSafeGuard tests.
     */
    public static final String TYPE_SAFEGUARD_HOME = "home_safeguard";
    public static final String TYPE_SAFEGUARD_SCHOOL = "school_safeguard";
    /**常用功能*/
    public static final String TYPE_JIAN_TING = "jianting";
    public static final String TYPE_SUI_XING = "suixing";
    public static final String TYPE_TONG_HUA = "tonghua";
    public static final String TYPE_LI_SHI_GUI_JI = "lishiguiji";
    public static final String TYPE_NAO_ZHONG = "naozhong";
    public static final String TYPE_ZI_DONG_JIE_TING = "zidongjieting";
    public static final String TYPE_SHOU_BIAO_SHE_ZHI = "shoubiaoshezhi";
    public static final String TYPE_SHOU_JI_SHE_ZHI = "shoujishezhi";
    public static final String TYPE_SHANG_KE_JIN_YONG = "shangkejinyong";
    public static final String TYPE_YUAN_CHENG_GUAN_JI = "yuanchengguanji";
    public static final String TYPE_LIAN_XI_REN = "lianxiren";
    public static final String TYPE_DING_WEI_MO_SHI = "dingweimoshi";
    public static final String TYPE_XUN_ZHAO_SHOU_BIAO = "xunzhaoshoubiao";
    /**
     * Possible values of ExtInfoEntity.jtMode. isSMSJtMode compares against the first one.
     */
    public static final String MODE_JIANTING_SMS = "sms";
    public static final String MODE_JIANTING_SIGNAL7 = "signalSeven";

    public boolean isSysFunc() {
        // Only the exact generic type counts as non-system, so home_safeguard and school_safeguard
        // still return true here.
        return !TYPE_SAFEGUARD_OTHER.equals(type);
    }

    public static boolean isSafeGuard(Function func) {
        // Matches "safeguard" itself, custom types that begin with it, and "home_safeguard" or
        // "school_safeguard", which end with it.
        return func != null && !TextUtils.isEmpty(func.type)
                && (func.type.startsWith(TYPE_SAFEGUARD_OTHER) || func.type.endsWith(TYPE_SAFEGUARD_OTHER));
    }

    public SafeGuard getSafeGuard() {
        // Returns null unless this is a fence that has extInfo. Coordinates are copied through
        // getLat and getLon, which read the private gLat and gLon fields, not the public lat and
        // lon.
        SafeGuard guard = null;
        if (isSafeGuard(this) && extInfo != null) {
            guard = new SafeGuard();
            guard.id = extInfo.id;
            guard.ownerUserId = extInfo.ownerUserId;
            guard.deviceId = extInfo.deviceId;
            guard.name = extInfo.name;
            guard.category = extInfo.category;
            guard.setLat(extInfo.getLat());
            guard.setLon(extInfo.getLon());
            guard.radius = extInfo.radius;
            guard.time = extInfo.time;
            guard.status = extInfo.status;
            guard.desc = extInfo.desc;
            guard.inGuard = extInfo.inGuard;
        }
        return guard;
    }

    /**是否常用功能-监听，且设置为短信模式*/
    public boolean isSMSJtMode() {
        return TYPE_JIAN_TING.equals(type) && extInfo != null && MODE_JIANTING_SMS.equals(extInfo.jtMode);
    }


    public String getSafeguardName() {
        // Wraps the fence name in double quotes, so the name Home becomes "Home" with quotes. A
        // non-fence entry gives an empty string.
        return isSafeGuard(this) && extInfo != null ? "\"" + extInfo.name + "\"" : "";
    }

    public String getSafeguardId() {
        return isSafeGuard(this) && extInfo != null ? extInfo.id : "";
    }

    public String getSafeguardCategory() {
        return isSafeGuard(this) && extInfo != null ? extInfo.category : "";
    }

    /**
     * 判断是否在安全围栏内
     *
     * @return true：在安全围栏内
     */
    public static boolean isInGuard(Function func) {
        // Only an inGuard value of 1 counts as inside the fence. Any other value, or a missing
        // extInfo, means outside.
        return func != null && isSafeGuard(func) && func.extInfo != null && func.extInfo.inGuard == 1;
    }


    public String toJson() {
        StringBuilder sb = new StringBuilder();
        // Without extInfo the output is {"type" : "naozhong"}. With extInfo id 7 it is {"type" :
        // "home_safeguard", "extInfo":{"id" : "7"}}. No other field is sent.
        if (extInfo == null) {
            //json格式直接拼接存在潜在风险，请注意！！！
            sb.append("{\"type\" : \"").append(type).append("\"}");
        } else {
            sb.append("{\"type\" : \"").append(type).append("\"");
            sb.append(", \"extInfo\":{\"id\" : \"").append(extInfo.id).append("\"}");
            sb.append("}");
        }
        return sb.toString();
    }


    /**
     * 把集合转换成json格式
     */
    public static String getSetFuncJson(List<Function> funcList) {
        String str = "";
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // A null or empty list returns an empty string, not "[]". Otherwise the items are joined
        // by commas inside brackets.
        if (funcList != null && funcList.size() != 0) {
            for (int i = 0; i < funcList.size(); i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(funcList.get(i).toJson());
            }
            sb.append("]");
            str = sb.toString();
        }
        return str;
    }

    /**
     * 重置默认常用功能数据位置序列
     *
     * @param queryData 查询到的服务器常用功能；
     */
    public static List<Function> localParse(ApiResponse<ResList<Function>> queryData) {
        List<Function> functionList = null;
        if (queryData != null && queryData.getRes() != null) {
            functionList = queryData.getRes().getDatas();
        }
        if (functionList != null && functionList.size() > 0) {
            for (int i = 0; i < functionList.size(); i++) {
                Function function = functionList.get(i);
                // An entry without an id takes its list index as text, so the entry at index 2
                // gets "2".
                if (TextUtils.isEmpty(function.id)) {
                    function.id = String.valueOf(i);
                }
                // Entries are changed in place. The returned list is the same list object held by
                // the response, or null when the response or its result is missing.
                buildFunctionLocalAttr(function);
            }//end for
        }
        return functionList;
    }

    private static void buildFunctionLocalAttr(Function func) {
        // Fills an empty label from the fence name first. Type-specific branches below may
        // overwrite it; unknown types keep it.
        if (TextUtils.isEmpty(func.displayName) && func.extInfo != null && !TextUtils.isEmpty(func.extInfo.name)) {
            func.displayName = func.extInfo.name;
        }
        // Only custom fences, whose type begins with "safeguard", take this branch. Home and
        // school fences only end with it, so they go to the switch instead.
        if (func.type.startsWith(TYPE_SAFEGUARD_OTHER)) {
            if (func.extInfo != null && !TextUtils.isEmpty(func.extInfo.name)) {
                func.displayName = func.extInfo.name;
            }
            func.mResId = Function.isInGuard(func) ? R.mipmap.btn_another_sel : R.mipmap.btn_another_nor;
        } else {
            switch (func.type) {
                case TYPE_SUI_XING:
                    func.displayName = ResUtil.getString(R.string.func_follow);
                    // The follow icon comes from the global flag Constants.isSuixingOpen, not from
                    // extInfo.
                    if (Constants.isSuixingOpen) {
                        func.mResId = R.mipmap.btn_go_together_yes;
                    } else {
                        func.mResId = R.mipmap.btn_go_together_nor;
                    }
                    break;
                case TYPE_TONG_HUA:
                    func.displayName = ResUtil.getString(R.string.func_call);
                    func.mResId = R.mipmap.btn_call;
                    break;
                case TYPE_JIAN_TING:
                    func.displayName = ResUtil.getString(R.string.func_monitor);
                    func.mResId = R.mipmap.btn_monitor;
                    break;
                case TYPE_LI_SHI_GUI_JI:
                    func.displayName = ResUtil.getString(R.string.func_history_path);
                    func.mResId = R.mipmap.btn_history;
                    break;
                case TYPE_SAFEGUARD_HOME:
                    // A non-empty fence name from the server takes priority over the default home
                    // label. The school case below uses the same rule.
                    func.displayName = func.extInfo != null && !TextUtils.isEmpty(func.extInfo.name)
                            ? func.extInfo.name
                            : ResUtil.getString(R.string.func_safeguard_home);
                    func.mResId = Function.isInGuard(func) ? R.mipmap.btn_home_sel : R.mipmap.btn_home_nor;
                    break;
                case TYPE_SAFEGUARD_SCHOOL:
                    func.displayName = func.extInfo != null && !TextUtils.isEmpty(func.extInfo.name)
                            ? func.extInfo.name
                            : ResUtil.getString(R.string.func_safeguard_school);
                    func.mResId = Function.isInGuard(func) ? R.mipmap.btn_school_sel : R.mipmap.btn_school_nor;
                    break;
                case TYPE_NAO_ZHONG:
                    func.displayName = ResUtil.getString(R.string.func_clock);
                    // A nextTime of 0 means no alarm is set, so the entry keeps the plain icon and
                    // no descriptions.
                    if (func.getExtInfo() != null && func.getExtInfo().nextTime != 0L) {
                        func.mResId = R.mipmap.btn_clock_sel;
                        // nextTime is in seconds and Date takes milliseconds, so 60 becomes
                        // 60,000.
                        Date nextDate = new Date(func.getExtInfo().nextTime * 1000);
                        func.mDesc1 = DateUtil.format(nextDate, "E");
                        func.mDesc2 = DateUtil.format(nextDate, "HH:mm");
                    } else {
                        func.mResId = R.mipmap.btn_clock_nor;
                    }
                    break;
                case TYPE_ZI_DONG_JIE_TING:
                    func.displayName = ResUtil.getString(R.string.func_auto_get_through);
                    func.mResId = R.mipmap.btn_autocall;
                    break;
                case TYPE_SHOU_BIAO_SHE_ZHI:
                    func.displayName = ResUtil.getString(R.string.func_setting_watch);
                    func.mResId = R.mipmap.btn_watchsetting;
                    break;
                case TYPE_SHOU_JI_SHE_ZHI:
                    func.displayName = ResUtil.getString(R.string.func_setting_phone);
                    func.mResId = R.mipmap.btn_phonesetting;
                    break;
                case TYPE_SHANG_KE_JIN_YONG:
                    func.displayName = ResUtil.getString(R.string.func_forbidden_class);
                    // An isInClasstime value of 1 selects the active icon. Any other value, or no
                    // extInfo, selects the plain one.
                    func.mResId = func.getExtInfo() != null && func.getExtInfo().isInClasstime == 1 ? R.mipmap.btn_disable_sel : R.mipmap.btn_disable;
                    break;
                case TYPE_YUAN_CHENG_GUAN_JI:
                    func.displayName = ResUtil.getString(R.string.func_remote_close);
                    func.mResId = R.mipmap.btn_close;
                    break;
                case TYPE_LIAN_XI_REN:
                    func.displayName = ResUtil.getString(R.string.func_contact);
                    func.mResId = R.mipmap.btn_contactperson;
                    break;
                case TYPE_DING_WEI_MO_SHI:
                    func.displayName = ResUtil.getString(R.string.func_mode_locate);
                    // The optimum icon is the default. An empty or unrecognised workmode keeps it.
                    func.mResId = R.mipmap.btn_locator_optimum;
                    if (func.getExtInfo() != null && !TextUtils.isEmpty(func.getExtInfo().workmode)) {
                        switch (func.getExtInfo().workmode) {
                            case "fast":
                                func.mResId = R.mipmap.btn_locator_high;
                                break;
                            case "normal":
                                func.mResId = R.mipmap.btn_locator_optimum;
                                break;
                            case "savepower":
                                func.mResId = R.mipmap.btn_locator_low;
                                break;
                            default:
                                break;
                        }//end switch
                    }//end if
                    break;
                case TYPE_XUN_ZHAO_SHOU_BIAO:
                    func.displayName = ResUtil.getString(R.string.func_find_watch);
                    func.mResId = R.mipmap.btn_find_watch;
                    break;
                default:
                    // Unknown types get a generic icon and keep whatever label the server or
                    // extInfo supplied.
                    func.mResId = R.mipmap.btn_function;
                    break;
            }
        }//end if
    }


    /**
     * Builds a fixed list of twelve built-in entries in this order, each with its default label
     * and idle icon and no extInfo. The follow, auto-answer and find-watch types are not included.
     */
    public static List<Function> getBaseFuncList() {
        List<Function> list = new ArrayList<>();
        Function func2 = new Function();
        func2.type = TYPE_SHANG_KE_JIN_YONG;
        func2.mResId = R.mipmap.btn_disable;
        func2.displayName = ResUtil.getString(R.string.func_forbidden_class);
        list.add(func2);

        Function func3 = new Function();
        func3.type = TYPE_LI_SHI_GUI_JI;
        func3.mResId = R.mipmap.btn_history;
        func3.displayName = ResUtil.getString(R.string.func_history_path);
        list.add(func3);

        Function func6 = new Function();
        func6.type = TYPE_SAFEGUARD_HOME;
        func6.mResId = R.mipmap.btn_home_nor;
        func6.displayName = ResUtil.getString(R.string.func_safeguard_home);
        list.add(func6);

        Function func7 = new Function();
        func7.type = TYPE_SAFEGUARD_SCHOOL;
        func7.mResId = R.mipmap.btn_school_nor;
        func7.displayName = ResUtil.getString(R.string.func_safeguard_school);
        list.add(func7);

        Function func8 = new Function();
        func8.type = TYPE_NAO_ZHONG;
        func8.mResId = R.mipmap.btn_clock_nor;
        func8.displayName = ResUtil.getString(R.string.func_clock);
        list.add(func8);

        Function func14 = new Function();
        func14.type = TYPE_JIAN_TING;
        func14.mResId = R.mipmap.btn_monitor;
        func14.displayName = ResUtil.getString(R.string.func_monitor);
        list.add(func14);

        Function func16 = new Function();
        func16.type = TYPE_TONG_HUA;
        func16.mResId = R.mipmap.btn_call;
        func16.displayName = ResUtil.getString(R.string.func_call);
        list.add(func16);

        Function func18 = new Function();
        func18.type = TYPE_YUAN_CHENG_GUAN_JI;
        func18.mResId = R.mipmap.btn_close;
        func18.displayName = ResUtil.getString(R.string.func_remote_close);
        list.add(func18);

        Function func21 = new Function();
        func21.type = TYPE_SHOU_JI_SHE_ZHI;
        func21.mResId = R.mipmap.btn_phonesetting;
        func21.displayName = ResUtil.getString(R.string.func_setting_phone);
        list.add(func21);

        Function func22 = new Function();
        func22.type = TYPE_SHOU_BIAO_SHE_ZHI;
        func22.mResId = R.mipmap.btn_watchsetting;
        func22.displayName = ResUtil.getString(R.string.func_setting_watch);
        list.add(func22);

        Function func24 = new Function();
        func24.type = TYPE_LIAN_XI_REN;
        func24.mResId = R.mipmap.btn_contactperson;
        func24.displayName = ResUtil.getString(R.string.func_contact);
        list.add(func24);

        Function func26 = new Function();
        func26.type = TYPE_DING_WEI_MO_SHI;
        func26.mResId = R.mipmap.btn_locator_optimum;
        func26.displayName = ResUtil.getString(R.string.func_mode_locate);
        list.add(func26);
        return list;
    }


    public boolean updateSuixingStatus(boolean isOpen) {
        // The boolean tells a caller looping over a list whether this entry was the follow
        // function, so it can stop there.
        boolean foundAndUpdate = TYPE_SUI_XING.equals(type);
        if (foundAndUpdate) {
            mResId = isOpen ? R.mipmap.btn_go_together_yes : R.mipmap.btn_go_together_nor;
        }
        return foundAndUpdate;
    }

    public boolean delSystemSafeGuard() {
        boolean isHome = TYPE_SAFEGUARD_HOME.equals(type);
        boolean isSchool = TYPE_SAFEGUARD_SCHOOL.equals(type);
        boolean foundAndUpdate = isHome || isSchool;
        if (foundAndUpdate) {
            // Dropping extInfo makes isInGuard false and getSafeGuard null. The entry then goes
            // back to its default label and idle icon.
            extInfo = null;
            displayName = isHome ? ResUtil.getString(R.string.func_safeguard_home) : ResUtil.getString(R.string.func_safeguard_school);
            mResId = isHome ? R.mipmap.btn_home_nor : R.mipmap.btn_school_nor;
        }
        return foundAndUpdate;
    }

    public void setExtInfo(ExtInfoEntity info) {
        extInfo = info;
    }

    public ExtInfoEntity getExtInfo() {
        return extInfo;
    }

    public void setNextTime(long nextTime) {
        // Negative values are ignored entirely. A value of 0 clears the alarm, and a positive
        // value sets it.
        if (nextTime >= 0) {
            if (extInfo == null) {
                extInfo = new ExtInfoEntity();
            }
            extInfo.nextTime = nextTime;
            // A positive value updates the icon and both descriptions the same way
            // buildFunctionLocalAttr does. A value of 0 resets them to the idle icon and empty
            // text.
            if (nextTime > 0L) {
                mResId = R.mipmap.btn_clock_sel;
                Date nextDate = new Date(nextTime * 1000);
                mDesc1 = DateUtil.format(nextDate, "E");
                mDesc2 = DateUtil.format(nextDate, "HH:mm");
            } else {
                mResId = R.mipmap.btn_clock_nor;
                mDesc1 = "";
                mDesc2 = "";
            }
        }
    }

    public void setIsInClassTime(int isInClasstime) {
        // extInfo is created on first use, so calling this on an entry without server data still
        // works.
        if (extInfo == null) {
            extInfo = new ExtInfoEntity();
        }
        extInfo.isInClasstime = isInClasstime;
        mResId = isInClasstime == 1 ? R.mipmap.btn_disable_sel : R.mipmap.btn_disable;
    }

    /**
     * 安全围栏基本信息类
     */
    public static class ExtInfoEntity extends BaseData {
        /**
         * ExtInfoEntity carries fence fields and per-function device values in one object.
         * nextTime is in seconds, because setNextTime and buildFunctionLocalAttr multiply it by
         * 1000.
         */
        public long nextTime;//下次触发时间
        public int isInClasstime;//是否在上课时间内；上课禁用功能返回数据

        public String ownerUserId;
        public String deviceId;
        public String name;
        public String category;
        /**
         * gLon and gLat are reached only through getLat, getLon, setLat and setLon. The public lat
         * and lon below are separate fields those accessors never touch.
         */
        private double gLon;
        private double gLat;
        public double lat;
        public double lon;
        public double radius;
        public long time;
        public String status;
        public String desc;
        public int inGuard;
        public String workmode;//定位模式：normal, fast, savepower（省电模式）
        public String mute;//静音模式
        public String othertel;//监听号码
        public String jtMode;//监听模式 sms : 短信模式 signalSeven ：监听模式；

        public ExtInfoEntity(){}
        public ExtInfoEntity(SafeGuard safeGuard) {
            // With a null SafeGuard nothing is copied, and all fields keep their Java defaults.
            copySafeguard(safeGuard);
        }

        public boolean copySafeguard(SafeGuard safeGuard) {
            // Returns false and leaves every field unchanged when safeGuard is null. Otherwise it
            // copies the fence fields, including the private coordinates.
            boolean isOK = safeGuard != null;
            if (isOK) {
                this.id = safeGuard.id;
                this.ownerUserId = safeGuard.ownerUserId;
                this.deviceId = safeGuard.deviceId;
                this.name = safeGuard.name;
                this.category = safeGuard.category;
                this.gLon = safeGuard.getLon();
                this.gLat = safeGuard.getLat();
                this.radius = safeGuard.radius;
                this.time = safeGuard.time;
                this.status = safeGuard.status;
                this.desc = safeGuard.desc;
                this.inGuard = safeGuard.inGuard;
            }
            return isOK;
        }

        public void clearSafeguard(){
            // Resets only the fence fields to empty strings or zero. nextTime, isInClasstime,
            // workmode, mute, othertel, jtMode and the public lat and lon keep their values.
            this.id = "";
            this.ownerUserId = "";
            this.deviceId = "";
            this.name = "";
            this.category = "";
            this.gLon = 0;
            this.gLat = 0;
            this.radius = 0;
            this.time = 0;
            this.status = "";
            this.desc = "";
            this.inGuard = 0;
        }

        /**
         * 将ExtInfoEntity中的持久化参数赋值到DeviceConfig（设备参数）对象中
         */
        public DeviceConfig getDeviceConfig() {
            // Only mute, workmode and othertel go into the config. The fence fields are not
            // included.
            return new DeviceConfig(mute, workmode, othertel);
        }

        /**
         * 将DeviceConfig（设备参数）持久化到ExtInfoEntity中
         */
        public void setDeviceConfig(Function func, DeviceConfig config) {
            // Nothing changes when either argument is null. Otherwise the three device values are
            // stored and the entry's locate-mode icon is refreshed.
            if (func != null && config != null) {
                this.mute = config.getMute();
                this.workmode = config.getWorkmode();
                this.othertel = config.getOthertel();
                // Uses the same workmode-to-icon mapping as buildFunctionLocalAttr, with the
                // optimum icon for an empty or unknown mode.
                func.mResId = R.mipmap.btn_locator_optimum;
                if (!TextUtils.isEmpty(workmode)) {
                    switch (workmode) {
                        case "normal":
                            func.mResId = R.mipmap.btn_locator_optimum;
                            break;
                        case "fast":
                            func.mResId = R.mipmap.btn_locator_high;
                            break;
                        case "savepower":
                            func.mResId = R.mipmap.btn_locator_low;
                            break;
                    }//end switch
                }
            }//end if
        }//end fun

        public double getLat() {
            return gLat;
        }

        public void setLat(double lat) {
            this.gLat = lat;
        }

        public double getLon() {
            return gLon;
        }

        public void setLon(double lon) {
            this.gLon = lon;
        }
    }
}
