/*
 * Carries a single public itemType integer with no behaviour of its own.
 */
package cn.lorlemex.watch.model;

public class MyMKOLSearchRecord {
    public int itemType;
}
