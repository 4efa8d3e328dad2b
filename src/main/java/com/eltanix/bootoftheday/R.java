package com.eltanix.bootoftheday;

/**
 * Automatically generated resource IDs used by the application.
 *
 * <p>These IDs are used by Android to reference app drawables, colors, styles, and strings.
 */
public final class R {

    /**
     * Nested constants for app drawable
     */
    public static final class drawable {
        public static int american_flag_spin_button = 0x7f040003;
        public static int cowboy_boot_icon = 0x7f040017;
        public static int leather_background = 0x7f040022;
        public static int ab_logo = 0x7f040001;
        public static int ic_launcher_background = 0x7f040020;
        public static int ic_launcher_foreground = 0x7f040021;

        private drawable() {}
    }

    /**
     * Nested constants for app string
     */
    public static final class string {
        public static int app_name = 0x7f090003;

        private string() {}
    }

    /**
     * Nested constants for app color
     */
    public static final class color {
        public static int black = 0x7f020002;
        public static int white = 0x7f020019;
        public static int purple_200 = 0x7f020012;
        public static int purple_500 = 0x7f020013;
        public static int purple_700 = 0x7f020014;
        public static int teal_200 = 0x7f020015;
        public static int teal_700 = 0x7f020016;

        private color() {}
    }

    /**
     * Nested constants for app XML
     */
    public static final class xml {
        public static int data_extraction_rules = 0x7f0c0001;
        public static int backup_rules = 0x7f0c0000;

        private xml() {}
    }

    /**
     * Nested constants for app style
     */
    public static final class style {
        public static int Theme_BootOfTheDay = 0x7f0a0009;

        private style() {}
    }

    /**
     * Constants for app mipmap
     */
    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_foreground = 0x7f080001;
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {}
    }

    private R() {}
}
