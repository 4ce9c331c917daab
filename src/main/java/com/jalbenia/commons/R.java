package com.jalbenia.commons;

public final class R {

    public static final class attr {
        public static final int footerHeight = 2130772157;
        public static final int scrollBarColor = 2130772156;
        public static final int scrollBarHeight = 2130772155;
        public static final int textColor = 2130772153;
        public static final int textSize = 2130772154;
    }

    public static final class drawable {
        public static final int point_red = 2130837933;
    }

    public static final class id {
        public static final int custom_chooser_hint = 2131558909;
        public static final int custom_chooser_icon = 2131558907;
        public static final int custom_chooser_image = 2131558905;
        public static final int custom_chooser_list_item = 2131558906;
        public static final int custom_chooser_other = 2131558910;
        public static final int custom_chooser_title = 2131558908;
        public static final int custom_chooser_view_content = 2131558903;
        public static final int expand_custom_button = 2131558904;
        public static final int tab_badgeview = 2131559251;
        public static final int tab_title = 2131559250;
    }

    public static final class layout {
        public static final int custom_chooser_view = 2130968680;
        public static final int custom_chooser_view_list_item = 2130968681;
        public static final int tab_indicator = 2130968798;
        public static final int tab_vertical = 2130968799;
    }

    public static final class string {
        public static final int app_name = 2131099696;
    }

    public static final class styleable {
        public static final int[] TabTitleIndicator = {2130772153, 2130772154, 2130772155, 2130772156, 2130772157};
        public static final int TabTitleIndicator_footerHeight = 4;
        public static final int TabTitleIndicator_scrollBarColor = 3;
        public static final int TabTitleIndicator_scrollBarHeight = 2;
        public static final int TabTitleIndicator_textColor = 0;
        public static final int TabTitleIndicator_textSize = 1;
    }

    public static final class color {
        public static final int viewfinder_mask = 2131492973;
    }
}
