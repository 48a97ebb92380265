// Stand-in for the Umeng push SDK's UMessage (com.umeng.message.entity): one push message, with
// the fields the app's handlers read. display_type "custom" marks a custom (silent) message,
// anything else a notification.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

    public String display_type = DISPLAY_TYPE_NOTIFICATION;
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<String, String>();
    /** true for a click on the notification, false when it was dismissed. */
    public boolean clickOrDismiss;
    /** "go_activity" opens the class named in {@link #activity}. */
    public String after_open;
    public String activity;
}
