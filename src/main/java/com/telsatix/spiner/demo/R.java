package com.telsatix.spiner.demo;

public final class R {
    public static final class array {
        public static final int hero_name = 2131165210;
    }
    public static final class color {
        public static final int camstorygreen = 2131230729;
    }
    public static final class drawable {
        public static final int btn_white_nor = 2130837531;
        public static final int btn_white_press = 2130837532;
        public static final int down_arrow = 2130837552;
        public static final int edittext1 = 2130837557;
        public static final int ic_launcher = 2130837600;
        public static final int selector_btn_white = 2130837693;
        public static final int singleline_item_bg = 2130837706;
        public static final int title_bar = 2130837742;
        public static final int top_bkg = 2130837743;
    }
    public static final class id {
        public static final int bottom_layout = 2131558465;
        public static final int bt_dropdown = 2131558521;
        public static final int btn_cancel = 2131558523;
        public static final int btn_ok = 2131558522;
        public static final int fl_layout = 2131558517;
        public static final int ll_lowwarn = 2131558518;
        public static final int rootView = 2131558515;
        public static final int title = 2131558418;
        public static final int title_bar = 2131558516;
        public static final int tv_pre = 2131558519;
        public static final int tv_value = 2131558520;
    	public static final int textView=2131558619;
    	public static final int listview=2131558620;
    }
    public static final class layout {
        public static final int main = 2130903064;
    	public static final int spiner_window_layout=2130903075;
    	public static final int spiner_item_layout=2130903074;
    }
    public static final class string {
        public static final int app_name = 2131296397;
        public static final int hello = 2131296396;
    }
    public static final class style {
        public static final int text_whitebtn_style = 2131361794;
    }
}
