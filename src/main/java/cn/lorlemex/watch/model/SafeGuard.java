/*
 * Describes a circular safe zone for a device: a center, a radius, plus name, category, status and
 * owner data. The center used by getLat/getLon and setLat/setLon lives in private gLat/gLon, which
 * are distinct from the public lat and lon fields. copySafeguard overwrites this object's fields
 * from another instance. LocationPoint shows name when a point lies outside a zone.
 */
package cn.lorlemex.watch.model;

import cn.lorlemex.netapi.model.BaseData;

public class SafeGuard extends BaseData {
    private double gLon;
    private double gLat;
    public static String TYPE_SAFEGUARD_HOME = "home";
    public static String TYPE_SAFEGUARD_SCHOOL = "school";
    public static String TYPE_SAFEGUARD_OTHER = "other";
    public String name;
    /**
     * 经度
     */
    public double lon;
    /**
     * 纬度
     */
    public double lat;
    /**
     * 半径
     */
    public double radius;
    public long time;
    public String status;

    public String category;

    public String deviceId;

    public String desc;

    public String ownerUserId;
    /**
     * 是否在安全区
     */
    public int inGuard;

    public boolean isInGuard(){
        // Only the value 1 means inside; 0 or any other number reads as outside.
        return inGuard == 1;
    }

    public boolean copySafeguard(SafeGuard safeguard) {
        // A null source leaves this object untouched and returns false; otherwise the fields are
        // copied and it returns true. The copy takes gLon/gLat but not the public lon and lat
        // fields.
        if (safeguard == null) {
            return false;
        }
        // id is inherited from BaseData.
        this.id = safeguard.id;
        this.ownerUserId = safeguard.ownerUserId;
        this.deviceId = safeguard.deviceId;
        this.name = safeguard.name;
        this.category = safeguard.category;
        this.gLon = safeguard.gLon;
        this.gLat = safeguard.gLat;
        this.radius = safeguard.radius;
        this.time = safeguard.time;
        this.status = safeguard.status;
        this.desc = safeguard.desc;
        this.inGuard = safeguard.inGuard;
        return true;
    }

    public void setLon(double lon) {
        this.gLon = lon;
    }

    public void setLat(double lat) {
        this.gLat = lat;
    }

    public double getLat() {
        return gLat;
    }

    public double getLon() {
        return gLon;
    }
}
