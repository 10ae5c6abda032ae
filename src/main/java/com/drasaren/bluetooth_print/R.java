package com.drasaren.bluetooth_print;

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
    }

    public static final class id {
        private id() {}

        public static int progressbar = 2131230919;
    }

    public static final class layout {
        private layout() {}

        public static int dialog_default = 2131427375;
    }

    public static final class style {
        private style() {}

        public static int base_dialog = 2131689985;

        public static int default_animation = 2131689986;
    }
}
