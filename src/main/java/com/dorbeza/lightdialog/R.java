package com.dorbeza.lightdialog;

public final class R {
    public static final class anim {
        public static final int fade_in_center = 2131034132;
        public static final int fade_out_center = 2131034133;
        public static final int root_in = 2131034134;
        public static final int root_out = 2131034135;
        public static final int slide_in_bottom = 2131034136;
        public static final int slide_in_top = 2131034137;
        public static final int slide_out_bottom = 2131034138;
        public static final int slide_out_top = 2131034139;
    }

    public static final class attr {
        public static final int dividerColor = 2130772444;
        public static final int gravity = 2130772441;
        public static final int max = 2130772208;
        public static final int roundColor = 2130772205;
        public static final int roundProgressColor = 2130772206;
        public static final int roundWidth = 2130772207;
        public static final int style = 2130772209;
        public static final int textColorCenter = 2130772443;
        public static final int textColorOut = 2130772442;
    }

    public static final class color {
        public static final int bgColor_actionsheet_cancel_nor = 2131623953;
        public static final int bgColor_alert_button_press = 2131623954;
        public static final int bgColor_alertview_alert = 2131623955;
        public static final int bgColor_alertview_alert_start = 2131623956;
        public static final int bgColor_divier = 2131623957;
        public static final int bgColor_overlay = 2131623958;
        public static final int bgColor_overlay_black = 2131623959;
        public static final int bgColor_progressdefaultview = 2131623960;
        public static final int pickerview_bg_topbar = 2131624039;
        public static final int pickerview_timebtn_nor = 2131624040;
        public static final int pickerview_timebtn_pre = 2131624041;
        public static final int pickerview_topbar_title = 2131624042;
        public static final int pickerview_wheelview_textcolor_center = 2131624043;
        public static final int pickerview_wheelview_textcolor_divider = 2131624044;
        public static final int pickerview_wheelview_textcolor_out = 2131624045;
        public static final int roundColor_progresshuddefault = 2131624061;
        public static final int roundProgressColor_progresshuddefault = 2131624062;
        public static final int textColor_actionsheet_msg = 2131624080;
        public static final int textColor_actionsheet_title = 2131624081;
        public static final int textColor_alert_button_cancel = 2131624082;
        public static final int textColor_alert_button_destructive = 2131624083;
        public static final int textColor_alert_button_others = 2131624084;
        public static final int textColor_alert_msg = 2131624085;
        public static final int textColor_alert_title = 2131624086;
        public static final int textColor_progresshuddefault_msg = 2131624087;
    }

    public static final class dimen {
        public static final int height_actionsheet_title = 2131361942;
        public static final int height_alert_button = 2131361943;
        public static final int height_alert_title = 2131361944;
        public static final int marginBottom_actionsheet_msg = 2131361955;
        public static final int marginBottom_alert_msg = 2131361956;
        public static final int margin_actionsheet_left_right = 2131361957;
        public static final int margin_alert_left_right = 2131361958;
        public static final int margintop_progresshuddefault_msg = 2131361959;
        public static final int padding_progresshuddefault = 2131361971;
        public static final int pickerview_topbar_btn_textsize = 2131361972;
        public static final int pickerview_topbar_height = 2131361973;
        public static final int pickerview_topbar_paddingleft = 2131361974;
        public static final int pickerview_topbar_paddingright = 2131361975;
        public static final int pickerview_topbar_title_textsize = 2131361976;
        public static final int radius_alertview = 2131361977;
        public static final int radius_progresshuddefault = 2131361978;
        public static final int size_divier = 2131361979;
        public static final int size_image_bigloading = 2131361980;
        public static final int size_image_smallloading = 2131361981;
        public static final int size_minwidth_progresshuddefault = 2131361982;
        public static final int textSize_actionsheet_msg = 2131361983;
        public static final int textSize_actionsheet_title = 2131361984;
        public static final int textSize_alert_button = 2131361985;
        public static final int textSize_alert_msg = 2131361986;
        public static final int textSize_alert_title = 2131361987;
        public static final int textSize_progresshuddefault_msg = 2131361988;
    }

    public static final class drawable {
        public static final int bg_actionsheet_cancel = 2130837605;
        public static final int bg_actionsheet_header = 2130837606;
        public static final int bg_alertbutton_bottom = 2130837607;
        public static final int bg_alertbutton_left = 2130837608;
        public static final int bg_alertbutton_none = 2130837609;
        public static final int bg_alertbutton_right = 2130837610;
        public static final int bg_alertview_alert = 2130837611;
        public static final int bg_overlay_gradient = 2130837621;
        public static final int bg_progresshuddefault = 2130837622;
        public static final int ic_status_error = 2130837746;
        public static final int ic_status_info = 2130837747;
        public static final int ic_status_loading = 2130837748;
        public static final int ic_status_success = 2130837749;
        public static final int selector_pickerview_btn = 2130837877;
    }

    public static final class id {
        public static final int FILL = 2131755118;
        public static final int STROKE = 2131755119;
        public static final int alertButtonListView = 2131755904;
        public static final int btnCancel = 2131755890;
        public static final int btnSubmit = 2131755549;
        public static final int center = 2131755120;
        public static final int circleProgressBar = 2131756399;
        public static final int content_container = 2131755903;
        public static final int day = 2131756337;
        public static final int hour = 2131756339;
        public static final int ivBigLoading = 2131756397;
        public static final int ivSmallLoading = 2131756398;
        public static final int left = 2131755048;
        public static final int line_1 = 2131756328;
        public static final int line_2 = 2131756330;
        public static final int line_day = 2131756338;
        public static final int line_hour = 2131756340;
        public static final int line_month = 2131756336;
        public static final int line_year = 2131756334;
        public static final int loAlertButtons = 2131755908;
        public static final int loAlertHeader = 2131755886;
        public static final int min = 2131756341;
        public static final int month = 2131756335;
        public static final int options1 = 2131756327;
        public static final int options2 = 2131756329;
        public static final int options3 = 2131756331;
        public static final int optionspicker = 2131756326;
        public static final int outmost_container = 2131755902;
        public static final int right = 2131755049;
        public static final int sv_outmost_container = 2131756170;
        public static final int timepicker = 2131756332;
        public static final int tvAlert = 2131755892;
        public static final int tvAlertCancel = 2131755905;
        public static final int tvAlertMsg = 2131755888;
        public static final int tvAlertTitle = 2131755887;
        public static final int tvMsg = 2131756400;
        public static final int tvTitle = 2131755891;
        public static final int viewStubHorizontal = 2131755906;
        public static final int viewStubVertical = 2131755907;
        public static final int year = 2131756333;
    }

    public static final class integer {
        public static final int svanimation_default_duration = 2131558410;
    }

    public static final class layout {
        public static final int include_alertheader = 2130968760;
        public static final int include_pickerview_topbar = 2130968762;
        public static final int item_alertbutton = 2130968763;
        public static final int layout_alertview = 2130968766;
        public static final int layout_alertview_actionsheet = 2130968767;
        public static final int layout_alertview_alert = 2130968768;
        public static final int layout_alertview_alert_horizontal = 2130968769;
        public static final int layout_alertview_alert_vertical = 2130968770;
        public static final int layout_basepickerview = 2130968775;
        public static final int layout_progresshud = 2130968908;
        public static final int pickerview_options = 2130968980;
        public static final int pickerview_time = 2130968981;
        public static final int view_progressdefault = 2130969003;
    }

    public static final class string {
        public static final int app_name = 2131296325;
        public static final int pickerview_cancel = 2131296337;
        public static final int pickerview_day = 2131296338;
        public static final int pickerview_hours = 2131296339;
        public static final int pickerview_minutes = 2131296340;
        public static final int pickerview_month = 2131296341;
        public static final int pickerview_seconds = 2131296342;
        public static final int pickerview_submit = 2131296343;
        public static final int pickerview_year = 2131296344;
    }

    public static final class style {
        public static final int AlertActivity_AlertStyle = 2131427502;
    }

    public static final class styleable {
        public static final int CircleProgressBar_max = 3;
        public static final int CircleProgressBar_roundColor = 0;
        public static final int CircleProgressBar_roundProgressColor = 1;
        public static final int CircleProgressBar_roundWidth = 2;
        public static final int CircleProgressBar_style = 4;
        public static final int[] CircleProgressBar = {R.attr.roundColor, R.attr.roundProgressColor, R.attr.roundWidth, R.attr.max, R.attr.style};
        public static final int wheelview_dividerColor = 3;
        public static final int wheelview_gravity = 0;
        public static final int wheelview_textColorCenter = 2;
        public static final int wheelview_textColorOut = 1;
        public static final int[] wheelview = {R.attr.gravity, R.attr.textColorOut, R.attr.textColorCenter, R.attr.dividerColor};
    }
}
