package halo.drasaren.com.halo;

/**
 * Auto-generated resource identifiers.
 * This class should not be modified.
 */
public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int enter_anim = 2130771996;
        public static int exit_anim = 2130771997;
    }

    public static final class drawable {
        private drawable() {}

        public static int bg_default_dialog = 2131165271;
        public static int scan_scanline = 2131165338;
        public static int splash_bg = 2131165359;
        public static int splash_icon = 2131165360;
        public static int splash_text = 2131165361;
        public static int splashbg = 2131165362;
    }

    public static final class id {
        private id() {}

        public static int frameLayout = 2131230858;
        public static int progressbar = 2131230919;
        public static int scan_animation_view = 2131230931;
        public static int scan_tips = 2131230933;
        public static int scan_view = 2131230937;
    }

    public static final class layout {
        private layout() {}

        public static int dialog_default = 2131427375;
        public static int hms_scan_view = 2131427376;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
    }

    public static final class raw {
        private raw() {}

        public static int error = 2131558400;
        public static int suc = 2131558403;
    }

    public static final class string {
        private string() {}

        public static int app_label = 2131623971;
        public static int scan_tips = 2131624056;
    }

    public static final class style {
        private style() {}

        public static int LaunchTheme = 2131689674;
        public static int NormalTheme = 2131689675;
        public static int TranslucentStatusLaunchTheme = 2131689862;
        public static int base_dialog = 2131689985;
        public static int default_animation = 2131689986;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131820549;
    }
}
