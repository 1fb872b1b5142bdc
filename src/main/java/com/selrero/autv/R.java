package com.selrero.autv;

public final class R {
    private R() {
    }

    public static final class color {
        public static int brand_launch_background = 2131099682;
        public static int brand_navigation_bar = 2131099683;
        public static int brand_window_background = 2131099684;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230852;
        public static int launch_background = 2131230853;
        public static int launch_splash = 2131230854;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_foreground = 2131558401;

        private mipmap() {
        }
    }

    public static final class style {
        public static int LaunchTheme = 2131755170;
        public static int NormalTheme = 2131755171;
        public static int Theme_AdActivity = 2131755286;

        private style() {
        }
    }
}
