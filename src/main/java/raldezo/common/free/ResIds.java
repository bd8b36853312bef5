/*
 * Integer constants passed to Android Resources lookups, grouped by how they are read: RawIds
 * through openRawResource, BoolIds through getBoolean, and StringIds through getString. The ad
 * code in this package reads only a few of them: the ad configuration JSON, the flag gating ads,
 * the prefix and suffix strings joined into ad unit ids, and the hex timestamp compared with the
 * clock. Because the values are fixed literals, they must match the generated resource table.
 * Otherwise lookups return a different resource or throw Resources.NotFoundException.
 */
package raldezo.common.free;

public final class ResIds {

    /**
     * Raw resources, each read as a stream.
     */
    public final static class RawIds {

        /**
         * Read in full as one JSON object each time InterstitialManager builds a state. The keys
         * it reads are "d0" (default 4), "d" (default 8), "refresh" (default 300 seconds) and
         * "hour" (default 24). With the defaults, the counter starts at -4 and an ad is tried on
         * the fifth unlock attempt, when it reaches 1. After a dismissal the counter resets to -8,
         * so the next ad is tried nine attempts later.
         */
        public final static int ac = 2131165184;

    }

    /**
     * Boolean resources, read through getBoolean.
     */
    public final static class BoolIds {

        public final static int abc_action_bar_embed_tabs = 2131427328;
        public final static int abc_allow_stacked_button_bar = 2131427329;
        public final static int abc_config_actionMenuItemAllCaps = 2131427330;
        public final static int abc_config_closeDialogWhenTouchOutside = 2131427331;
        public final static int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427332;
        /**
         * Read by AdUtils.shouldShowAds. When false, ads are shown. When true, ads are shown only
         * if the "prt" preference is positive and the current time has reached the gafe timestamp.
         */
        public final static int orp = 2131427333;
    }

    /**
     * Names are in alphabetical order, not in order of value.
     */
    public final static class StringIds {

        public final static int abc_action_bar_home_description = 2131230720;
        public final static int abc_action_bar_home_description_format = 2131230721;
        public final static int abc_action_bar_home_subtitle_description_format = 2131230722;
        public final static int abc_action_bar_up_description = 2131230723;
        public final static int abc_action_menu_overflow_description = 2131230724;
        public final static int abc_action_mode_done = 2131230725;
        public final static int abc_activity_chooser_view_see_all = 2131230726;
        public final static int abc_activitychooserview_choose_application = 2131230727;
        public final static int abc_capital_off = 2131230728;
        public final static int abc_capital_on = 2131230729;
        public final static int abc_font_family_body_1_material = 2131230768;
        public final static int abc_font_family_body_2_material = 2131230769;
        public final static int abc_font_family_button_material = 2131230770;
        public final static int abc_font_family_caption_material = 2131230771;
        public final static int abc_font_family_display_1_material = 2131230772;
        public final static int abc_font_family_display_2_material = 2131230773;
        public final static int abc_font_family_display_3_material = 2131230774;
        public final static int abc_font_family_display_4_material = 2131230775;
        public final static int abc_font_family_headline_material = 2131230776;
        public final static int abc_font_family_menu_material = 2131230777;
        public final static int abc_font_family_subhead_material = 2131230778;
        public final static int abc_font_family_title_material = 2131230779;
        public final static int abc_search_hint = 2131230730;
        public final static int abc_searchview_description_clear = 2131230731;
        public final static int abc_searchview_description_query = 2131230732;
        public final static int abc_searchview_description_search = 2131230733;
        public final static int abc_searchview_description_submit = 2131230734;
        public final static int abc_searchview_description_voice = 2131230735;
        public final static int abc_shareactionprovider_share_with = 2131230736;
        public final static int abc_shareactionprovider_share_with_application = 2131230737;
        public final static int abc_toolbar_collapse_description = 2131230738;
        public final static int acc_desc = 2131230780;
        public final static int accept = 2131230739;
        public final static int app_name = 2131230782;
        public final static int com_crashlytics_android_build_id = 2131230786;
        public final static int common_google_play_services_enable_button = 2131230740;
        public final static int common_google_play_services_enable_text = 2131230741;
        public final static int common_google_play_services_enable_title = 2131230742;
        public final static int common_google_play_services_install_button = 2131230743;
        public final static int common_google_play_services_install_text = 2131230744;
        public final static int common_google_play_services_install_title = 2131230745;
        public final static int common_google_play_services_notification_ticker = 2131230746;
        public final static int common_google_play_services_unknown_issue = 2131230747;
        public final static int common_google_play_services_unsupported_text = 2131230748;
        public final static int common_google_play_services_update_button = 2131230749;
        public final static int common_google_play_services_update_text = 2131230750;
        public final static int common_google_play_services_update_title = 2131230751;
        public final static int common_google_play_services_updating_text = 2131230752;
        public final static int common_google_play_services_wear_update_text = 2131230753;
        public final static int common_open_on_phone = 2131230754;
        public final static int common_signin_button_text = 2131230755;
        public final static int common_signin_button_text_long = 2131230756;
        public final static int create_calendar_message = 2131230757;
        public final static int create_calendar_title = 2131230758;
        public final static int debug_menu_ad_information = 2131230759;
        public final static int debug_menu_creative_preview = 2131230760;
        public final static int debug_menu_title = 2131230761;
        public final static int debug_menu_troubleshooting = 2131230762;
        public final static int decline = 2131230763;
        public final static int default_screen_off_timeout = 2131230787;
        public final static int feedback_email = 2131230790;
        public final static int flurry = 2131230791;
        /**
         * Suffix for the interstitial's ad unit id. AdUtils.getAdUnitId appends it to the gid
         * string and passes the joined string through AppVerifier.decode.
         */
        public final static int gada = 2131230792;
        /**
         * Parsed as a base-16 long and compared with System.currentTimeMillis. An empty string
         * falls back to the caller's default: 0 in shouldShowAds, so the time check passes, and
         * Long.MAX_VALUE in InterstitialManager, so the TimedAdState never expires. A non-hex
         * value makes Long.parseLong throw NumberFormatException.
         */
        public final static int gafe = 2131230794;
        /**
         * Prefix string shared by every ad unit id that AdUtils.getAdUnitId builds, for both
         * banner and interstitial ads.
         */
        public final static int gid = 2131230796;
        public final static int lock_uri = 2131230800;
        public final static int locker = 2131230801;
        public final static int mpref_auth = 2131230802;
        public final static int overlay_service = 2131230805;
        public final static int pn = 2131230811;
        public final static int search_menu_title = 2131230764;
        public final static int share_msg = 2131230818;
        public final static int status_bar_notification_info_overflow = 2131230765;
        public final static int store_picture_message = 2131230766;
        public final static int store_picture_title = 2131230767;
        public final static int unlock_uri = 2131230819;
    }
}
