/*
 * Names three location modes, spelled like the SDK's own constants, including Hight_Accuracy.
 */
package cn.lorlemex.watch.map.convert;

public enum LorleMexLocationMode {
    Battery_Saving,
    Device_Sensors,
    Hight_Accuracy
}
