package cn.lorlemex.netapi;

public final class R {
    public static final class color {
        public static final int colorAccent = 2131558428;
        public static final int colorPrimary = 2131558429;
        public static final int colorPrimaryDark = 2131558430;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230745;
        public static final int activity_vertical_margin = 2131230801;
        public static final int toast_delta_y = 2131230917;
    }

    public static final class string {
        public static final int url_null = 2131165810;
        public static final int no_connection = 2131165506;
        public static final int timeout = 2131165695;
        public static final int server_error = 2131165620;
        public static final int link_error = 2131165460;
    }
}
