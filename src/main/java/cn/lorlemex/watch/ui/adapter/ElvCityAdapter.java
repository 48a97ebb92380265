/*
 * Empty adapter class with no members.
 */
package cn.lorlemex.watch.ui.adapter;

public class ElvCityAdapter {
}
