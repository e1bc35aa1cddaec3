package zare.dev.mozahemyab;

public final class R {

    public static final class color {
        public static int accentOrange = 2131034137;
        public static int black_text = 2131034146;
        public static int card_stroke_color_selector = 2131034157;
        public static int cool_blue = 2131034173;
        public static int cool_blue_indicator = 2131034174;
        public static int nav_icon_color_selector = 2131034874;
        public static int nav_selected_blue_selector = 2131034875;
        public static int nav_text_color_selector = 2131034876;
        public static int primaryOrange = 2131034879;
        public static int regular_user_gray = 2131034888;
        public static int surfaceDark = 2131034895;
        public static int textPrimaryLight = 2131034902;
        public static int textSecondaryLight = 2131034903;
        public static int vip_gold = 2131034908;
        public static int white = 2131034909;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_button_later = 2131165306;
        public static int bg_button_update = 2131165307;
        public static int bg_caller_id_overlay = 2131165308;
        public static int bg_dialog_update = 2131165309;
        public static int bg_premum = 2131165310;
        public static int circle_background = 2131165319;
        public static int circle_background_translucent = 2131165320;
        public static int circle_ripple_background = 2131165321;
        public static int crown = 2131165341;
        public static int gradient_button_background = 2131165349;
        public static int ic_back_arrow = 2131165351;
        public static int ic_blue_dot = 2131165352;
        public static int ic_check_circle = 2131165359;
        public static int ic_close = 2131165362;
        public static int ic_content_copy = 2131165363;
        public static int ic_crown = 2131165364;
        public static int ic_dot = 2131165365;
        public static int ic_launcher_background = 2131165367;
        public static int ic_launcher_foreground = 2131165368;
        public static int ic_menu = 2131165372;
        public static int ic_phone_overlay = 2131165377;
        public static int ic_premium = 2131165378;
        public static int ic_refresh = 2131165379;
        public static int ic_reports = 2131165380;
        public static int ic_search = 2131165381;
        public static int ic_search_small = 2131165383;
        public static int ic_settings = 2131165384;
        public static int ic_settings_bottom = 2131165385;
        public static int ic_shield_outline = 2131165386;
        public static int ic_update = 2131165387;
        public static int ic_update_modern = 2131165388;
        public static int ic_view_details = 2131165389;
        public static int icon = 2131165390;
        public static int icon_background_circle = 2131165391;
        public static int phone_call = 2131165464;
        public static int premium_icon_background = 2131165465;
        public static int rounded_bg_blue = 2131165466;
        public static int rounded_blue_background = 2131165467;
        public static int rounded_edittext_background = 2131165468;
        public static int user = 2131165472;
        public static int vip_card = 2131165473;
        public static int vip_item = 2131165474;
        public static int wallet = 2131165475;
        public static int white_rounded_bg = 2131165476;

        private drawable() {
        }
    }

    public static final class font {
        public static int vazirmedium = 2131230720;

        private font() {
        }
    }

    public static final class id {
        public static int btnAdAction = 2131296358;
        public static int button_later = 2131296360;
        public static int button_update = 2131296361;
        public static int caller_names_container = 2131296364;
        public static int close_button = 2131296383;
        public static int dialog_icon = 2131296419;
        public static int dialog_message = 2131296420;
        public static int dialog_title = 2131296421;
        public static int ivAdImage = 2131296507;
        public static int ivCloseAd = 2131296508;
        public static int nav_graph = 2131296584;
        public static int navigation_premium = 2131296592;
        public static int navigation_reports = 2131296593;
        public static int navigation_search = 2131296594;
        public static int navigation_settings = 2131296595;
        public static int tvAdMessage = 2131296766;
        public static int tvAdTitle = 2131296767;
        public static int version_info = 2131296773;

        private id() {
        }
    }

    public static final class layout {
        public static int caller_id_overlay = 2131492892;
        public static int dialog_advertisement = 2131492909;
        public static int dialog_update = 2131492910;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_navigation_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_adaptive_back = 2131689473;
        public static int ic_launcher_adaptive_fore = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int nav_graph = 2131755008;

        private navigation() {
        }
    }

    public static final class raw {
        public static int splash_animation = 2131886081;

        private raw() {
        }
    }

    public static final class string {
        public static int account_status = 2131951643;
        public static int account_status_icon_desc = 2131951644;
        public static int api_base_url = 2131951645;
        public static int app_name = 2131951646;
        public static int copy = 2131951685;
        public static int device_id = 2131951688;
        public static int enable_call = 2131951690;
        public static int enable_call_description = 2131951691;
        public static int gcm_defaultSenderId = 2131951698;
        public static int google_api_key = 2131951699;
        public static int google_app_id = 2131951700;
        public static int google_crash_reporting_api_key = 2131951701;
        public static int google_storage_bucket = 2131951702;
        public static int grant_incoming_call_permission = 2131951703;
        public static int plan_description_placeholder = 2131951874;
        public static int plan_icon_desc = 2131951875;
        public static int plan_name_placeholder = 2131951876;
        public static int plan_price_placeholder = 2131951877;
        public static int project_id = 2131951878;
        public static int toman = 2131951892;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_MozahemYab = 2132017272;
        public static int Theme_MozahemYab = 2132017781;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132148224;
        public static int data_extraction_rules = 2132148225;
        public static int gma_ad_services_config = 2132148227;

        private xml() {
        }
    }

    private R() {
    }
}
