/*
 * Records a tap on a track list as three public fields: the LocationPoint list, an int day value
 * and an int position. Any holder of the event can reassign these fields directly.
 */
package cn.lorlemex.watch.event;

import cn.lorlemex.watch.model.LocationPoint;

import java.util.List;

/**
 * 设备轨迹点击事件
 */
public class PathPointClickEvent {
    public int clickPosition;
    public List<LocationPoint> locationPointList;
    public int belongDayInt;

    /**
     * Parameters arrive in the order list, day, position, which differs from the order in which
     * the fields are declared.
     */
    public PathPointClickEvent(List<LocationPoint> locationPointList,
                               int belongDayInt, int clickPosition) {
        this.locationPointList = locationPointList;
        this.belongDayInt = belongDayInt;
        this.clickPosition = clickPosition;
    }
}
