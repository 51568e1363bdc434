package com.belradex.joke;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int DatabaseClassName=0x7f050000;
    }
    public static final class dimen {
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int bg=0x7f02000b;
        public static final int download_app_btn_selector=0x7f020065;
        public static final int download_app_normal=0x7f020066;
        public static final int download_app_pressed=0x7f020067;
        public static final int ic_action_search=0x7f02007d;
        public static final int ic_launcher=0x7f02007e;
        public static final int ic_pulltorefresh_arrow=0x7f02007f;
        public static final int ic_pulltorefresh_arrow_up=0x7f020080;
        public static final int icon=0x7f020081;
        public static final int icon_loading=0x7f0200ac;
        public static final int joke_bg=0x7f0200f8;
        public static final int joke_bg_dj=0x7f0200f9;
        public static final int joke_book_list_item_selector=0x7f0200fa;
        public static final int joke_btm_navbg=0x7f0200fb;
        public static final int joke_go_player=0x7f0200fc;
        public static final int joke_ic_action_search=0x7f0200fd;
        public static final int joke_ic_launcher=0x7f0200fe;
        public static final int joke_ic_pulltorefresh_arrow=0x7f0200ff;
        public static final int joke_ic_pulltorefresh_arrow_up=0x7f020100;
        public static final int joke_icon_go_player_1=0x7f020101;
        public static final int joke_icon_go_player_2=0x7f020102;
        public static final int joke_icon_go_player_3=0x7f020103;
        public static final int joke_icon_go_player_4=0x7f020104;
        public static final int joke_icon_go_player_5=0x7f020105;
        public static final int joke_icon_go_player_6=0x7f020106;
        public static final int joke_icon_go_player_7=0x7f020107;
        public static final int joke_icon_pager_line=0x7f020108;
        public static final int joke_list_more_load_selector=0x7f020109;
        public static final int joke_title_layout_line=0x7f02010a;
        public static final int joke_top_btn_back=0x7f02010b;
        public static final int joke_top_btn_search=0x7f02010c;
        public static final int joke_xian=0x7f02010d;
        public static final int title_layout_line=0x7f0201b3;
        public static final int top_btn_back=0x7f0201b5;
        public static final int xian=0x7f020265;
    }
    public static final class id {
        public static final int btnBack=0x7f0b0124;
        public static final int btnBackHome=0x7f0b0206;
        public static final int btnDownload=0x7f0b0028;
        public static final int btnLoadingMoreId=0x7f0b011a;
        public static final int btnPlayer=0x7f0b0126;
        public static final int btnSearch=0x7f0b0125;
        public static final int imageView=0x7f0b0207;
        public static final int ivIndicator=0x7f0b0071;
        public static final int jokePullToRefreshView=0x7f0b0127;
        public static final int linearLayout1=0x7f0b006e;
        public static final int lltitle=0x7f0b0208;
        public static final int lvList=0x7f0b0128;
        public static final int menu_settings=0x7f0b02c7;
        public static final int pbLoading=0x7f0b003e;
        //加载更多的进度
        public static final int pbLoadingMoreBookId=0x7f0b011b;
        public static final int pull_to_load_image=0x7f0b011e;
        public static final int pull_to_load_progress=0x7f0b011d;
        public static final int pull_to_load_text=0x7f0b011f;
        public static final int pull_to_refresh_header=0x7f0b011c;
        public static final int pull_to_refresh_image=0x7f0b0121;
        public static final int pull_to_refresh_progress=0x7f0b0120;
        public static final int pull_to_refresh_text=0x7f0b0122;
        public static final int pull_to_refresh_updated_at=0x7f0b0123;
        public static final int ribenren=0x7f0b0205;
        public static final int tvAppDes=0x7f0b020a;
        public static final int tvAppName=0x7f0b0209;
        public static final int tvContent=0x7f0b0085;
        public static final int tvHotName=0x7f0b0119;
        public static final int tvPrompt=0x7f0b0025;
        public static final int tvTitle=0x7f0b000e;
        public static final int tvTitle1=0x7f0b0115;
        public static final int tvTitle2=0x7f0b0116;
        public static final int tvTitle3=0x7f0b0117;
        public static final int tvTitle4=0x7f0b0118;
        public static final int vpPager=0x7f0b0044;
        public static final int webView=0x7f0b0035;
    }
    public static final class layout {
        public static final int joke_activity_word=0x7f03005f;
        public static final int joke_fragment_ku_ring=0x7f030060;
        public static final int joke_hot_item=0x7f030061;
        public static final int joke_list_more_button=0x7f030062;
        public static final int joke_refresh_footer=0x7f030063;
        public static final int joke_refresh_header=0x7f030064;
        public static final int joke_title_layout=0x7f030065;
        public static final int joke_view_pager_word=0x7f030066;
        public static final int joke_word_joke_list_adapter=0x7f030067;
        public static final int main=0x7f03006c;
        public static final int recommend_activity_main=0x7f03007c;
        public static final int recommend_activity_recommend_apps=0x7f03007d;
        public static final int recommend_app_list_item=0x7f03007e;
        public static final int recommend_refresh_footer=0x7f030080;
        public static final int recommend_refresh_header=0x7f030081;
        public static final int recommend_title_layout=0x7f030082;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class string {
        public static final int DatabaseName=0x7f060000;
        public static final int DatabasePackageName=0x7f060002;
        public static final int DatabaseVersion=0x7f060001;
        public static final int app_name=0x7f060004;
        public static final int hello=0x7f060003;
        public static final int hello_world=0x7f060005;
        public static final int menu_settings=0x7f060006;
        public static final int pull_to_refresh_footer_pull_label=0x7f060009;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f06000a;
        public static final int pull_to_refresh_footer_release_label=0x7f060008;
        public static final int pull_to_refresh_pull_label=0x7f06000b;
        public static final int pull_to_refresh_refreshing_label=0x7f06000d;
        public static final int pull_to_refresh_release_label=0x7f06000c;
        public static final int pull_to_refresh_tap_label=0x7f06000e;
        public static final int title_activity_main=0x7f060007;
    }
    public static final class style {
        public static final int AppTheme=0x7f080000;
    }
}
