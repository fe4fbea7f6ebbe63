package com.cp.colorpicker;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int supportsAlpha = 2130969266;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int hsvHeight = 2131165393;
        public static final int hsvWidth = 2131165394;
        public static final int hueWidth = 2131165395;
        public static final int spacer = 2131165526;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int _arrow_down = 2131230727;
        public static final int alphacheckered = 2131230821;
        public static final int alphacheckered_tiled = 2131230822;
        public static final int arrow_down = 2131230837;
        public static final int arrow_right = 2131230840;
        public static final int cursor = 2131230971;
        public static final int hue = 2131231888;
        public static final int target = 2131232518;

        private drawable() {
        }
    }

    public static final class id {
        public static final int alphaCheckered = 2131296395;
        public static final int alphaCursor = 2131296396;
        public static final int cursor = 2131296645;
        public static final int dialogView = 2131296697;
        public static final int newColor = 2131297178;
        public static final int oldColor = 2131297196;
        public static final int overlay = 2131297214;
        public static final int pref_widget_box = 2131297279;
        public static final int state = 2131297471;
        public static final int target = 2131297518;
        public static final int viewContainer = 2131297783;
        public static final int viewHue = 2131297784;
        public static final int viewSatBri = 2131297788;

        private id() {
        }
    }

    public static final class layout {
        public static final int dialog = 2131493033;
        public static final int pref_widget = 2131493203;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int ColorPickerPreference_supportsAlpha = 0;
        public static final int[] ColorPickerPreference = {2130969266};

        private styleable() {
        }
    }
}
