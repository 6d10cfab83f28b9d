/*
 * Maps names to int string-resource ids inside the nested StringResources class, so code can look
 * strings up by id. Every field is public static final. Most get a literal at declaration, while a
 * group of blank finals get theirs in the static initializer at the end of the nested class. Both
 * kinds end up fixed, but only the ones initialized at declaration are compile-time constants,
 * which changes how callers see them.
 */
package com.velrolio.sdk;

/**
 * The class holds only the nested class and declares no constructor, so Java supplies the default
 * one; nothing here needs an instance.
 */
public final class ResourceIds
{
    /**
     * Each field holds one int id. The values are not consecutive: about is 2131755059 and add is
     * 2131755063. No id can therefore be derived from a neighbour's by adding one.
     */
    public static final class StringResources {

        /**
         * Because it is initialized with a literal, this is a constant variable. A reading class
         * gets 2131755059 copied into it at its own compile time and keeps that copy until it is
         * rebuilt, even if this line changes.
         */
        public static final int about = 2131755059;
        public static final int add = 2131755063;
        public static final int add_new_vpn_hint = 2131755064;
        public static final int add_profile = 2131755065;
        public static final int add_profile_name_prompt = 2131755066;
        public static final int address = 2131755067;
        public static final int advanced = 2131755068;
        public static final int allow_vpn_changes = 2131755070;
        public static final int allowed_apps = 2131755071;
        /**
         * Blank final with no value here; the static initializer assigns it 2131755072. The value
         * is not a constant expression at declaration, so callers read it at run time, and it
         * cannot be a switch case label the way about or add can.
         */
        public static final int allowed_vpn_apps_info;
        /**
         * The declaration-site form and the blank-final form alternate field by field. Moving a
         * field from one form to the other changes whether callers inline it and whether it can
         * serve as a case label.
         */
        public static final int already_activated = 2131755073;
        public static final int app_no_longer_exists;
        public static final int appbehaviour = 2131755081;
        public static final int appl = 2131755082;
        public static final int auth_dialog_message = 2131755083;
        public static final int auth_dialog_title = 2131755084;
        public static final int auth_pwquery = 2131755086;
        public static final int auth_username = 2131755087;
        public static final int backup_dns = 2131755093;
        public static final int basic = 2131755095;
        public static final int baterry_consumption = 2131755097;
        public static final int battery_consumption_title = 2131755098;
        public static final int blocklocal_summary = 2131755099;
        public static final int blocklocal_title = 2131755100;
        public static final int broken_image_cert = 2131755103;
        public static final int broken_image_cert_title = 2131755104;
        public static final int building_configration;
        public static final int built_by;
        public static final int ca_title = 2131755108;
        public static final int cancel = 2131755111;
        public static final int cancel_connection_long = 2131755112;
        public static final int cancel_connection_query = 2131755113;
        public static final int cannotparsecert = 2131755114;
        public static final int cant_read_folder = 2131755115;
        public static final int chipher_dialog_message = 2131755123;
        public static final int cipher_dialog_title = 2131755125;
        public static final int clear = 2131755126;
        public static final int clear_external_apps = 2131755127;
        public static final int clear_log = 2131755128;
        public static final int clearappsdialog = 2131755129;
        public static final int client_behaviour = 2131755130;
        public static final int client_certificate_title = 2131755131;
        public static final int client_key_title = 2131755132;
        public static final int client_no_certificate = 2131755133;
        public static final int client_pkcs12_title = 2131755134;
        public static final int complete_dn = 2131755154;
        public static final int config_error_found = 2131755155;
        public static final int configuration_changed = 2131755156;
        public static final int configure_the_vpn = 2131755157;
        public static final int connection_retries = 2131755167;
        public static final int connectretrymessage = 2131755168;
        public static final int connectretrywait = 2131755169;
        public static final int converted_profile = 2131755171;
        public static final int converted_profile_i = 2131755172;
        public static final int copied_entry = 2131755173;
        public static final int copying_log_entries = 2131755175;
        public static final int crashdump = 2131755182;
        public static final int crl_title = 2131755184;
        public static final int custom_config_summary = 2131755186;
        public static final int custom_config_title = 2131755187;
        public static final int custom_option_warning = 2131755188;
        public static final int custom_options_title = 2131755189;
        /**
         * Its static-block value 2131755190 lies between custom_options_title (2131755189) and
         * custom_route_message (2131755191), so both forms share one run of ids.
         */
        public static final int custom_route_format_error;
        public static final int custom_route_message = 2131755191;
        public static final int custom_route_message_excluded = 2131755192;
        public static final int custom_routes_title = 2131755193;
        public static final int custom_routes_title_excluded = 2131755194;
        public static final int days_left = 2131755199;
        public static final int debug_build;
        public static final int default_route_summary = 2131755202;
        public static final int device_specific = 2131755210;
        public static final int disallowed_vpn_apps_info;
        public static final int dns = 2131755216;
        public static final int dns1_summary = 2131755217;
        public static final int dns_add_error;
        public static final int dns_override_summary = 2131755219;
        public static final int dns_server = 2131755220;
        public static final int dns_server_info;
        public static final int donatePlayStore = 2131755222;
        public static final int donatewithpaypal = 2131755223;
        public static final int downloaded_data = 2131755227;
        public static final int duplicate_profile_name = 2131755229;
        public static final int edit_profile_title = 2131755231;
        public static final int edit_vpn = 2131755232;
        public static final int encryption = 2131755237;
        public static final int encryption_cipher = 2131755238;
        public static final int error = 2131755240;
        /**
         * Blank final set to 2131755241 in the static block. The id is adjacent to error's
         * 2131755240, but the two are separate fields.
         */
        public static final int error_;
        public static final int error_importing_file = 2131755247;
        public static final int error_reading_config_file = 2131755252;
        public static final int error_rsa_sign;
        public static final int export_config_title = 2131755262;
        public static final int extracahint = 2131755267;
        public static final int faq = 2131755271;
        public static final int faq_copying = 2131755272;
        public static final int faq_duplicate_notification = 2131755273;
        public static final int faq_duplicate_notification_title = 2131755274;
        public static final int faq_hint = 2131755275;
        public static final int faq_howto = 2131755276;
        public static final int faq_howto_shortcut = 2131755277;
        public static final int faq_howto_title = 2131755278;
        public static final int faq_routing = 2131755279;
        public static final int faq_routing_title = 2131755280;
        public static final int faq_security = 2131755281;
        public static final int faq_security_title = 2131755282;
        public static final int faq_shortcut = 2131755283;
        public static final int faq_system_dialogs = 2131755284;
        public static final int faq_system_dialogs_title = 2131755285;
        public static final int faq_tap_mode = 2131755286;
        public static final int file_explorer_tab = 2131755293;
        public static final int file_icon = 2131755294;
        public static final int file_nothing_selected = 2131755295;
        public static final int file_select = 2131755296;
        public static final int files_missing_hint = 2131755297;
        public static final int float_summary = 2131755300;
        public static final int float_title = 2131755301;
        public static final int full_licenses = 2131755305;
        public static final int generalsettings = 2131755308;
        public static final int generated_config = 2131755309;
        public static final int generated_config_summary = 2131755310;
        public static final int getproxy_error;
        public static final int hours_left = 2131755331;
        public static final int hwkeychain = 2131755332;
        public static final int ignore = 2131755333;
        public static final int ignore_multicast_route;
        public static final int ignore_routes_summary = 2131755335;
        public static final int ignored_pushed_routes = 2131755336;
        public static final int import_config = 2131755339;
        public static final int import_configuration_file = 2131755340;
        public static final int import_content_resolve_error = 2131755341;
        public static final int import_could_not_open = 2131755342;
        public static final int import_done = 2131755343;
        public static final int import_error_message = 2131755344;
        public static final int import_log = 2131755345;
        public static final int import_vpn = 2131755346;
        public static final int import_warning_custom_options = 2131755347;
        public static final int imported_from_file = 2131755348;
        public static final int importing_config = 2131755349;
        public static final int importpkcs12fromconfig = 2131755350;
        public static final int inline_file_data = 2131755354;
        public static final int inline_file_tab = 2131755355;
        /**
         * These three blank finals receive 2131755361, 2131755363 and 2131755364 in the static
         * block, next to ipdns's inline 2131755365.
         */
        public static final int ip_add_error;
        public static final int ip_looks_like_subnet;
        public static final int ip_not_cidr;
        public static final int ipdns = 2131755365;
        public static final int ipv4 = 2131755366;
        public static final int ipv4_address = 2131755367;
        public static final int ipv4_dialog_title = 2131755368;
        public static final int ipv4_format_error;
        public static final int ipv6 = 2131755370;
        public static final int ipv6_address = 2131755371;
        public static final int ipv6_dialog_tile = 2131755372;
        public static final int jelly_keystore_alphanumeric_bug;
        public static final int keyChainAccessError;
        public static final int keychain_access;
        public static final int keychain_nocacert;
        public static final int last_openvpn_tun_config;
        public static final int local_ip_info;
        public static final int location = 2131755385;
        public static final int logCleared = 2131755390;
        public static final int log_no_last_vpn = 2131755392;
        public static final int log_verbosity_level = 2131755393;
        public static final int logview_options = 2131755400;
        public static final int make_selection_inline = 2131755403;
        public static final int menu_add_profile = 2131755404;
        public static final int menu_import = 2131755405;
        public static final int menu_import_short = 2131755406;
        public static final int minidump_generated;
        public static final int missing_ca_certificate;
        public static final int missing_certificates;
        public static final int missing_tlsauth;
        public static final int mobile_info;
        public static final int mobile_info_extended;
        public static final int months_left = 2131755423;
        public static final int mssfix_checkbox = 2131755424;
        public static final int mssfix_dialogtitle = 2131755425;
        public static final int mssfix_invalid_value = 2131755426;
        public static final int mssfix_value_dialog = 2131755427;
        public static final int netchange = 2131755430;
        public static final int netchange_summary = 2131755431;
        public static final int netstatus;
        public static final int network_error_please_try_again_in_few_minutes = 2131755433;
        public static final int no_allowed_app;
        public static final int no_bind = 2131755438;
        public static final int no_certificate = 2131755439;
        public static final int no_data = 2131755440;
        public static final int no_error_found;
        public static final int no_external_app_allowed = 2131755442;
        public static final int no_keystore_cert_selected;
        public static final int no_vpn_profiles_defined = 2131755450;
        public static final int no_vpn_support_image = 2131755451;
        public static final int nobind_summary = 2131755452;
        public static final int obscure = 2131755460;
        public static final int official_build;
        public static final int onbootrestart = 2131755466;
        public static final int onbootrestartsummary = 2131755467;
        public static final int opentun_no_ipaddr;
        public static final int override_dns = 2131755481;
        public static final int owner_fix = 2131755482;
        public static final int owner_fix_summary = 2131755483;
        public static final int packet_auth = 2131755484;
        /**
         * Blank final assigned 2131755487 in the static block. As a non-constant field, every read
         * of it goes through the initialized class.
         */
        public static final int password;
        public static final int pauseVPN = 2131755495;
        public static final int permission_icon_app = 2131755497;
        public static final int permission_revoked;
        public static final int persistent_tun_title = 2131755499;
        public static final int persisttun_summary = 2131755500;
        public static final int pkcs12_file_encryption_key;
        public static final int pkcs12pwquery = 2131755502;
        public static final int please_install_web_browser = 2131755511;
        public static final int port = 2131755517;
        public static final int private_key_password;
        public static final int profilename = 2131755528;
        public static final int prompt = 2131755532;
        public static final int pull_off_summary = 2131755536;
        public static final int pull_on_summary = 2131755537;
        public static final int pw_query_hint = 2131755543;
        public static final int random_host_prefix = 2131755544;
        public static final int random_host_summary = 2131755545;
        public static final int rdn = 2131755546;
        public static final int rdn_prefix = 2131755547;
        public static final int reconnection_settings = 2131755549;
        public static final int remote_no_server_selected;
        public static final int remote_trust = 2131755552;
        public static final int remote_warning = 2131755553;
        public static final int remotetlsnote = 2131755554;
        public static final int remove_vpn = 2131755555;
        public static final int remove_vpn_query = 2131755556;
        public static final int restart = 2131755558;
        public static final int restart_vpn_after_change = 2131755559;
        public static final int resumevpn = 2131755561;
        public static final int route_not_cidr;
        public static final int route_not_netip;
        public static final int route_rejected;
        public static final int routes_debug;
        public static final int routes_info_excl;
        public static final int routes_info_incl;
        public static final int routing = 2131755569;
        public static final int s_cant_connect = 2131755570;
        /**
         * Blank final assigned 2131755572 in the static block. Its value, like its position, falls
         * between s_cant_connect (2131755570) and save_password (2131755577).
         */
        public static final int bravetro_internet_lock;
        public static final int save_password = 2131755577;
        public static final int screen_nopersistenttun;
        public static final int screenoff_pause;
        public static final int screenoff_summary = 2131755581;
        public static final int screenoff_title = 2131755582;
        public static final int searchdomain = 2131755587;
        public static final int secondary_dns_message = 2131755588;
        public static final int select = 2131755589;
        public static final int select_file = 2131755591;
        public static final int send = 2131755593;
        public static final int send_config = 2131755594;
        public static final int send_logfile = 2131755595;
        public static final int send_minidump = 2131755596;
        public static final int send_minidump_summary = 2131755597;
        public static final int session_ipv4string;
        public static final int session_ipv6string;
        public static final int setting_loadtun = 2131755603;
        public static final int setting_loadtun_summary = 2131755604;
        public static final int settings_auth = 2131755605;
        public static final int shortcut_profile_notfound = 2131755607;
        public static final int show_log_summary = 2131755608;
        public static final int show_log_window = 2131755609;
        public static final int show_password = 2131755610;
        public static final int speed_waiting = 2131755615;
        public static final int start_vpn_ticker = 2131755617;
        public static final int start_vpn_title = 2131755618;
        /**
         * The state_ fields from here through state_wait are all blank finals. They get 2131755620
         * through 2131755634, then 2131755639 and 2131755640. state_waitconnectretry, just after
         * them, is an inline constant of 2131755641. A switch can use case state_waitconnectretry
         * but not case state_connected.
         */
        public static final int state_add_routes;
        public static final int state_assign_ip;
        public static final int state_auth;
        public static final int state_auth_failed;
        public static final int state_connected;
        public static final int state_connecting;
        public static final int state_disconnected;
        public static final int state_exiting;
        public static final int state_get_config;
        public static final int state_nonetwork;
        public static final int state_noprocess;
        public static final int state_reconnecting;
        public static final int state_resolve;
        public static final int state_screenoff;
        public static final int state_tcp_connect;
        public static final int state_userpause;
        public static final int state_wait;
        public static final int state_waitconnectretry = 2131755641;
        public static final int static_keys_info = 2131755642;
        /**
         * Blank final set to 2131755645 in the static block. It sits between static_keys_info
         * (2131755642) and tap_faq2 (2131755650).
         */
        public static final int statusline_bytecount;
        public static final int tap_faq2 = 2131755650;
        public static final int tap_faq3 = 2131755651;
        public static final int tap_mode = 2131755652;
        public static final int thanks_for_donation = 2131755656;
        public static final int this_account_has_already_received = 2131755657;
        public static final int timestamp_iso = 2131755661;
        public static final int timestamp_short = 2131755662;
        public static final int timestamps = 2131755663;
        public static final int timestamps_none = 2131755664;
        public static final int title_cancel = 2131755669;
        public static final int tls_authentication = 2131755670;
        public static final int tls_direction = 2131755671;
        public static final int tls_remote_deprecated = 2131755672;
        public static final int translationby = 2131755674;
        public static final int tun_error_helpful;
        public static final int tun_open_error;
        public static final int unexpected_error_while_authorizing_free_trial_please_try_again = 2131755684;
        public static final int unexpected_error_while_signing_up_free_trial_please_try_again = 2131755685;
        public static final int unhandled_exception;
        public static final int unhandled_exception_context;
        public static final int unknown_state;
        public static final int uploaded_data = 2131755703;
        public static final int useLZO = 2131755704;
        public static final int useTLSAuth = 2131755705;
        public static final int use_default_title = 2131755706;
        public static final int use_pull = 2131755707;
        public static final int use_system_proxy = 2131755708;
        public static final int use_system_proxy_summary = 2131755709;
        public static final int userpw_file = 2131755711;
        public static final int using_proxy;
        public static final int version_info = 2131755715;
        public static final int vpn_import_hint = 2131755720;
        public static final int vpn_launch_title = 2131755723;
        public static final int vpn_list_title = 2131755724;
        public static final int vpn_shortcut = 2131755726;
        public static final int vpn_status = 2131755727;
        public static final int vpn_type = 2131755728;
        public static final int vpnbehaviour = 2131755730;
        /**
         * The last blank final; its assignment is the last line of the static block.
         */
        public static final int warn_no_dns;
        /**
         * Inline constant 2131755754, the largest value in the class, at the end of the
         * declarations.
         */
        public static final int you_have_already_signed_up_for_free_trial = 2131755754;

        static {
            // The static block runs once, when StringResources is initialized. The first read of
            // one of its blank finals triggers that; reading an inline constant does not, because
            // the value is already copied into the caller. Each blank final must be definitely
            // assigned exactly once by the end of the block or the class will not compile. Every
            // right-hand side here is an int literal, so the block does no other work that could
            // throw.
            allowed_vpn_apps_info = 2131755072;
            app_no_longer_exists = 2131755078;
            building_configration = 2131755105;
            built_by = 2131755106;
            custom_route_format_error = 2131755190;
            debug_build = 2131755201;
            disallowed_vpn_apps_info = 2131755213;
            dns_add_error = 2131755218;
            dns_server_info = 2131755221;
            error_ = 2131755241;
            error_rsa_sign = 2131755253;
            getproxy_error = 2131755314;
            ignore_multicast_route = 2131755334;
            ip_add_error = 2131755361;
            ip_looks_like_subnet = 2131755363;
            ip_not_cidr = 2131755364;
            ipv4_format_error = 2131755369;
            jelly_keystore_alphanumeric_bug = 2131755373;
            keyChainAccessError = 2131755374;
            keychain_access = 2131755375;
            keychain_nocacert = 2131755376;
            last_openvpn_tun_config = 2131755378;
            local_ip_info = 2131755384;
            minidump_generated = 2131755408;
            missing_ca_certificate = 2131755410;
            missing_certificates = 2131755411;
            missing_tlsauth = 2131755412;
            mobile_info = 2131755415;
            mobile_info_extended = 2131755416;
            netstatus = 2131755432;
            no_allowed_app = 2131755437;
            no_error_found = 2131755441;
            no_keystore_cert_selected = 2131755445;
            official_build = 2131755461;
            opentun_no_ipaddr = 2131755473;
            password = 2131755487;
            permission_revoked = 2131755498;
            pkcs12_file_encryption_key = 2131755501;
            private_key_password = 2131755525;
            remote_no_server_selected = 2131755551;
            route_not_cidr = 2131755563;
            route_not_netip = 2131755564;
            route_rejected = 2131755565;
            routes_debug = 2131755566;
            routes_info_excl = 2131755567;
            routes_info_incl = 2131755568;
            bravetro_internet_lock = 2131755572;
            screen_nopersistenttun = 2131755579;
            screenoff_pause = 2131755580;
            session_ipv4string = 2131755600;
            session_ipv6string = 2131755601;
            // These assignments follow declaration order, giving the state_ fields their ascending
            // ids in one run.
            state_add_routes = 2131755620;
            state_assign_ip = 2131755621;
            state_auth = 2131755622;
            state_auth_failed = 2131755623;
            state_connected = 2131755624;
            state_connecting = 2131755625;
            state_disconnected = 2131755626;
            state_exiting = 2131755627;
            state_get_config = 2131755628;
            state_nonetwork = 2131755629;
            state_noprocess = 2131755630;
            state_reconnecting = 2131755631;
            state_resolve = 2131755632;
            state_screenoff = 2131755633;
            state_tcp_connect = 2131755634;
            state_userpause = 2131755639;
            state_wait = 2131755640;
            statusline_bytecount = 2131755645;
            tun_error_helpful = 2131755677;
            tun_open_error = 2131755678;
            unhandled_exception = 2131755686;
            unhandled_exception_context = 2131755687;
            unknown_state = 2131755691;
            using_proxy = 2131755712;
            // Adding a blank final above means adding its assignment here too. Assigning a field
            // twice, or assigning a field that already has a value at declaration, is a compile
            // error.
            warn_no_dns = 2131755731;
        }
    }

}
