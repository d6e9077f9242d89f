package com.galvetra.radioclassique.common;

public final class R {
    public static final class anim {
        public static final int go_down = 2130772003;
        public static final int go_next_in = 2130772004;
        public static final int go_next_out = 2130772005;
        public static final int go_up = 2130772006;

        private anim() {
        }
    }

    public static final class array {
        public static final int string_array_days = 2130903044;

        private array() {
        }
    }

    public static final class attr {
        public static final int customFont = 2130968857;

        private attr() {
        }
    }

    public static final class bool {
        public static final int is_playing_on_start = 2131034116;

        private bool() {
        }
    }

    public static final class color {
        public static final int current_song_title_color = 2131099732;
        public static final int default_font_color = 2131099733;
        public static final int list_view_background = 2131099787;
        public static final int main_color = 2131099789;
        public static final int program_group_title_color = 2131099880;
        public static final int red = 2131099882;
        public static final int transparent = 2131099901;
        public static final int ws_fail = 2131099902;

        private color() {
        }
    }

    public static final class dimen {
        public static final int button_distance = 2131165268;
        public static final int button_play_size = 2131165271;
        public static final int button_volume_size = 2131165273;
        public static final int small_space = 2131165571;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int icon = 2131230940;
        public static final int information_close = 2131230941;
        public static final int informations = 2131230942;
        public static final int player_button_play = 2131230992;
        public static final int player_button_play_stop = 2131230993;
        public static final int player_button_stop = 2131230994;
        public static final int player_button_volume_minus = 2131230995;
        public static final int player_button_volume_plus = 2131230996;
        public static final int program_arrow_black = 2131231001;
        public static final int program_arrow_red = 2131231002;
        public static final int program_group_header_background = 2131231003;
        public static final int program_selected_item = 2131231004;
        public static final int program_split_line = 2131231005;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_play = 2131296365;
        public static final int button_volume_down = 2131296366;
        public static final int button_volume_up = 2131296367;
        public static final int group_title = 2131296512;
        public static final int program_arrow = 2131296646;
        public static final int program_time = 2131296647;
        public static final int program_title = 2131296648;
        public static final int song_description = 2131296729;
        public static final int song_title = 2131296731;

        private id() {
        }
    }

    public static final class layout {
        public static final int main = 2131492944;
        public static final int player_fragment = 2131492994;
        public static final int program_list_group = 2131492997;
        public static final int program_list_item = 2131492998;
        public static final int song_list_item = 2131493008;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689526;
        public static final int default_description = 2131689595;
        public static final int facebook_template = 2131689640;
        public static final int mail_template_body = 2131689671;
        public static final int mail_template_subject = 2131689672;
        public static final int twitter_template = 2131689787;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] TextViewPlus = {R.attr.customFont};
        public static final int TextViewPlus_customFont = 0;

        private styleable() {
        }
    }

    private R() {
    }
}
