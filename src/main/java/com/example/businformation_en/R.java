package com.example.businformation_en;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int settingspinner = 2130903040;
    }

    public static final class color {
        private color() {}

        public static int black = 2131099681;
        public static int ic_launcher_background = 2131099755;
        public static int white = 2131100763;
    }

    public static final class drawable {
        private drawable() {}

        public static int blue_border_bg = 2131230844;
        public static int circle_balance_button = 2131230853;
        public static int circle_menu_button = 2131230854;
        public static int circle_voice_button = 2131230855;
        public static int gray_border_bg = 2131230882;
        public static int ic_launcher_background = 2131230893;
        public static int ic_launcher_foreground = 2131230894;
        public static int ic_map = 2131230898;
        public static int ic_setting = 2131230904;
        public static int red_border_bg = 2131230984;
        public static int shape_style = 2131230985;
        public static int shape_style2 = 2131230986;
    }

    public static final class id {
        private id() {}

        public static int assist_overlay_view = 2131296341;
        public static int assist_text = 2131296342;
        public static int bottom_action_bar = 2131296355;
        public static int bus_line_card = 2131296360;
        public static int card_arrival_time = 2131296365;
        public static int card_direction = 2131296366;
        public static int card_divider = 2131296367;
        public static int card_map_button = 2131296368;
        public static int card_route_name = 2131296369;
        public static int card_route_role = 2131296370;
        public static int card_wait_time = 2131296371;
        public static int card_wait_unit = 2131296372;
        public static int close_map_button = 2131296390;
        public static int destination_label = 2131296422;
        public static int empty_state = 2131296449;
        public static int loading_spinner = 2131296519;
        public static int main_root = 2131296521;
        public static int map_overlay_fragment = 2131296522;
        public static int map_route_summary = 2131296523;
        public static int page_indicator_container = 2131296608;
        public static int page_indicator_text = 2131296609;
        public static int page_seek_bar = 2131296610;
        public static int settings_button = 2131296694;
        public static int stop_lines_container = 2131296729;
        public static int stop_page_type_label = 2131296730;
        public static int swipe_assist_gif = 2131296735;
        public static int view_pager = 2131296790;
        public static int voice_destination_button = 2131296799;
        public static int voice_destination_container = 2131296800;
        public static int voice_ptt_hint = 2131296801;
        public static int voice_ptt_overlay = 2131296802;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131492892;
        public static int bus_line_card = 2131492896;
        public static int bus_page_item = 2131492897;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int ResponseText = 2131820544;
        public static int SettingText = 2131820545;
        public static int app_name = 2131820574;
        public static int kettei = 2131820619;
        public static int today_time = 2131820739;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_BusInformation_en = 2131886167;
        public static int Theme_BusInformation_en = 2131886622;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int network_security_config = 2132017154;
        public static int nfc_filter = 2132017155;
    }
}
