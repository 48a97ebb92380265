/*
 * Holds three public string fields, isOpen, on and off, with no logic or checks.
 */
package cn.lorlemex.watch.model;

public class Powertime {
    public String isOpen;
    public String on;
    public String off;
}
