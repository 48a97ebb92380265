/*
 * Holds two host lists, an update type and three boolean flags that default to false, each exposed
 * through a getter.
 */
package cn.lorlemex.netapi.model;

import java.util.List;

public class ServerModel {
    List<String> host;
    List<String> cdnHost;
    String updateType;

    boolean showDiscoveryTest = false;
    boolean showDiscoveryBeauty = false;

    boolean saveWithQR = false;

    /**
     * The KEY_ strings spell the names of the fields they pair with; like the TYPE_ values they
     * are public static but not final, so any code can reassign them.
     */
    public static String KEY_UPDATE_TYPE = "updateType";
    public static String TYPE_UPDATE_FORCE = "force";
    public static String TYPE_UPDATE_SILENT = "silent";
    public static String TYPE_UPDATE_DEFAULT = "default";
    public static String KEY_SAVE_WITH_QR = "saveWithQR";

    public static String KEY_SHOWDISCOVERTEST = "showDiscoveryTest";
    public static String KEY_SHOWDISCOVERBEAUTY = "showDiscoveryBeauty";

    public List<String> getCdnHost() {
        return cdnHost;
    }

    public List<String> getHost() {
        return host;
    }

    public String getUpdateType() {
        return updateType;
    }

    public boolean isSaveWithQR() {
        return saveWithQR;
    }

    public boolean isShowDiscoveryBeauty() {
        return showDiscoveryBeauty;
    }

    public boolean isShowDiscoveryTest() {
        return showDiscoveryTest;
    }
}
