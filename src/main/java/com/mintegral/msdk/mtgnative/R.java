package com.mintegral.msdk.mtgnative;

public final class R {
    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static final int mtg_provider_paths = 2131820558;
        public static final int network_security_config = 2131820559;
    }

    public static final class style {
        private style() {
        }

        public static final int AppBaseTheme = 2131689479;
        public static final int MintegralAppTheme = 2131689679;
    }

    public static final class layout {
        private layout() {
        }

        public static final int mintegral_cm_alertview = 2131427503;
    }

    public static final class id {
        private id() {
        }

        public static final int mintegral_video_common_alertview_cancel_button = 2131231289;
        public static final int mintegral_video_common_alertview_confirm_button = 2131231290;
        public static final int mintegral_video_common_alertview_contentview = 2131231291;
        public static final int mintegral_video_common_alertview_titleview = 2131231292;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int mintegral_cm_alertview_bg = 2131165518;
        public static final int mintegral_cm_alertview_cancel_bg = 2131165519;
        public static final int mintegral_cm_alertview_cancel_bg_nor = 2131165520;
        public static final int mintegral_cm_alertview_cancel_bg_pressed = 2131165521;
        public static final int mintegral_cm_alertview_confirm_bg = 2131165522;
        public static final int mintegral_cm_alertview_confirm_bg_nor = 2131165523;
        public static final int mintegral_cm_alertview_confirm_bg_pressed = 2131165524;
        public static final int mintegral_cm_backward = 2131165525;
        public static final int mintegral_cm_backward_disabled = 2131165526;
        public static final int mintegral_cm_backward_nor = 2131165527;
        public static final int mintegral_cm_backward_selected = 2131165528;
        public static final int mintegral_cm_end_animation = 2131165529;
        public static final int mintegral_cm_exits = 2131165530;
        public static final int mintegral_cm_exits_nor = 2131165531;
        public static final int mintegral_cm_exits_selected = 2131165532;
        public static final int mintegral_cm_forward = 2131165533;
        public static final int mintegral_cm_forward_disabled = 2131165534;
        public static final int mintegral_cm_forward_nor = 2131165535;
        public static final int mintegral_cm_forward_selected = 2131165536;
        public static final int mintegral_cm_head = 2131165537;
        public static final int mintegral_cm_highlight = 2131165538;
        public static final int mintegral_cm_progress = 2131165539;
        public static final int mintegral_cm_refresh = 2131165540;
        public static final int mintegral_cm_refresh_nor = 2131165541;
        public static final int mintegral_cm_refresh_selected = 2131165542;
        public static final int mintegral_cm_tail = 2131165543;
        public static final int mintegral_native_bg_loading_camera = 2131165549;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int mintegral_video_common_alertview_bg_padding = 2131099811;
        public static final int mintegral_video_common_alertview_button_height = 2131099812;
        public static final int mintegral_video_common_alertview_button_margintop = 2131099813;
        public static final int mintegral_video_common_alertview_button_radius = 2131099814;
        public static final int mintegral_video_common_alertview_button_textsize = 2131099815;
        public static final int mintegral_video_common_alertview_button_width = 2131099816;
        public static final int mintegral_video_common_alertview_content_margintop = 2131099817;
        public static final int mintegral_video_common_alertview_content_size = 2131099818;
        public static final int mintegral_video_common_alertview_contentview_maxwidth = 2131099819;
        public static final int mintegral_video_common_alertview_contentview_minwidth = 2131099820;
        public static final int mintegral_video_common_alertview_title_size = 2131099821;
    }

    public static final class color {
        private color() {
        }

        public static final int mintegral_video_common_alertview_bg = 2131034313;
        public static final int mintegral_video_common_alertview_cancel_button_bg_default = 2131034314;
        public static final int mintegral_video_common_alertview_cancel_button_bg_pressed = 2131034315;
        public static final int mintegral_video_common_alertview_cancel_button_textcolor = 2131034316;
        public static final int mintegral_video_common_alertview_confirm_button_bg_default = 2131034317;
        public static final int mintegral_video_common_alertview_confirm_button_bg_pressed = 2131034318;
        public static final int mintegral_video_common_alertview_confirm_button_textcolor = 2131034319;
        public static final int mintegral_video_common_alertview_content_textcolor = 2131034320;
        public static final int mintegral_video_common_alertview_title_textcolor = 2131034321;
    }
}
