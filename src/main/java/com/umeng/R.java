package com.umeng;

public final class R {
    private R() {}
    public static final class string {
        private string() {}

        public static final int app_name = 2131886121;
        public static final int umeng_socialize_sharetodouban = 2131886388;
        public static final int umeng_socialize_sharetolinkin = 2131886389;
        public static final int umeng_socialize_sharetorenren = 2131886390;
        public static final int umeng_socialize_sharetosina = 2131886391;
        public static final int umeng_socialize_sharetotencent = 2131886392;
        public static final int umeng_socialize_sharetotwitter = 2131886393;
    }

    public static final class drawable {
        private drawable() {}

        public static final int umeng_socialize_back_icon = 2131233368;
        public static final int umeng_socialize_btn_bg = 2131233369;
        public static final int umeng_socialize_copy = 2131233370;
        public static final int umeng_socialize_copyurl = 2131233371;
        public static final int umeng_socialize_delete = 2131233372;
        public static final int umeng_socialize_edit_bg = 2131233373;
        public static final int umeng_socialize_menu_default = 2131233374;
        public static final int umeng_socialize_more = 2131233375;
        public static final int umeng_socialize_share_music = 2131233376;
        public static final int umeng_socialize_share_video = 2131233377;
        public static final int umeng_socialize_share_web = 2131233378;
    }

    public static final class layout {
        private layout() {}

        public static final int socialize_share_menu_item = 2131558586;
        public static final int umeng_socialize_oauth_dialog = 2131558613;
        public static final int umeng_socialize_share = 2131558614;
    }

    public static final class id {
        private id() {}

        public static final int socialize_image_view = 2131362562;
        public static final int socialize_text_view = 2131362563;
        public static final int umeng_back = 2131362691;
        public static final int umeng_del = 2131362692;
        public static final int umeng_image_edge = 2131362693;
        public static final int umeng_share_btn = 2131362694;
        public static final int umeng_share_icon = 2131362695;
        public static final int umeng_socialize_follow = 2131362696;
        public static final int umeng_socialize_follow_check = 2131362697;
        public static final int umeng_socialize_share_bottom_area = 2131362698;
        public static final int umeng_socialize_share_edittext = 2131362699;
        public static final int umeng_socialize_share_titlebar = 2131362700;
        public static final int umeng_socialize_share_word_num = 2131362701;
        public static final int umeng_socialize_titlebar = 2131362702;
        public static final int umeng_title = 2131362703;
        public static final int umeng_web_title = 2131362704;
        public static final int root = 2131362503;

        public static final int progress_bar_parent = 2131362457;

        public static final int webView = 2131362744;
    }

    public static final class style {
        private style() {}

        public static final int umeng_socialize_popup_dialog = 2131952452;
        public static final int Theme_UMDefault = 2131952191;
    }
}
