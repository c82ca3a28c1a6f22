package com.drarara.rangeseekbar;

public final class R {
    public static final class attr {
        public static final int background_color = 0x7f01003f;
        public static final int bar_color = 0x7f010040;
        public static final int bar_height = 0x7f010041;
        public static final int selected_bar_color = 0x7f010042;
        public static final int thumb_image = 0x7f010043;
        public static final int thumb_image_max = 0x7f010044;
    }
    public static final class color {
        public static final int blue = 0x7f0b000a;
        public static final int default_blue = 0x7f0b002d;
        public static final int gray = 0x7f0b0034;
        public static final int transparent = 0x7f0b0057;
        public static final int white = 0x7f0b0058;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07000f;
        public static final int activity_vertical_margin = 0x7f070041;
        public static final int defaultbarHeight = 0x7f070043;
    }
    public static final class drawable {
        public static final int ic_slider = 0x7f02008c;
        public static final int seek_view = 0x7f02008e;
        public static final int seek_view_selected = 0x7f02008f;
    }
    public static final class id {
        public static final int ivMaxThumb = 0x7f0c00b2;
        public static final int ivMinThumb = 0x7f0c00b1;
        public static final int parent = 0x7f0c00ad;
        public static final int viewBaseLine = 0x7f0c00ae;
        public static final int viewLine = 0x7f0c00b0;
        public static final int viewLineSelected = 0x7f0c00af;
    }
    public static final class layout {
        public static final int main_layout = 0x7f040027;
    }
    public static final class menu {
        public static final int menu_main = 0x7f0d0000;
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f030000;
        public static final int ic_launcher1 = 0x7f030001;
        public static final int ic_launcher2 = 0x7f030002;
    }
    public static final class string {
        public static final int action_settings = 0x7f060059;
        public static final int app_name = 0x7f060031;
        public static final int hello_world = 0x7f060067;
    }
    public static final class styleable {
        public static final int RangeSeekbar_background_color = 0;
        public static final int RangeSeekbar_bar_color = 1;
        public static final int RangeSeekbar_bar_height = 2;
        public static final int RangeSeekbar_selected_bar_color = 3;
        public static final int RangeSeekbar_thumb_image = 4;
        public static final int RangeSeekbar_thumb_image_max = 5;
        public static final int[] RangeSeekbar = {
            0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
            0x7f010043, 0x7f010044
        };
    }
}
