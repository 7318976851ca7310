package com.brivaria.version_update;

public final class R {

    public static final class anim {
        public static final int downloading = 2131034120;
        public static final int uploading = 2131034125;
    }

    public static final class color {
        public static final int black_opaque = 2131558416;
    }

    public static final class drawable {
        public static final int ic_stat_download = 2130837589;
        public static final int progress_bar = 2130837625;
        public static final int progress_bg_holo_light = 2130837626;
        public static final int progress_primary_holo_light = 2130837628;
        public static final int progress_secondary_holo_light = 2130837629;
        public static final int stat_notify_error = 2130837634;
        public static final int stat_sys_download_anim0 = 2130837635;
        public static final int stat_sys_download_anim1 = 2130837636;
        public static final int stat_sys_download_anim2 = 2130837637;
        public static final int stat_sys_download_anim3 = 2130837638;
        public static final int stat_sys_download_anim4 = 2130837639;
        public static final int stat_sys_download_anim5 = 2130837640;
        public static final int stat_sys_upload_anim0 = 2130837641;
        public static final int stat_sys_upload_anim1 = 2130837642;
        public static final int stat_sys_upload_anim2 = 2130837643;
        public static final int stat_sys_upload_anim3 = 2130837644;
        public static final int stat_sys_upload_anim4 = 2130837645;
        public static final int stat_sys_upload_anim5 = 2130837646;
    }

    public static final class id {
        public static final int _blank = 2131624185;
        public static final int action_settings = 2131624198;
        public static final int down_pb = 2131624187;
        public static final int downloading_kb = 2131624184;
        public static final int downloading_percent = 2131624186;
        public static final int notification_blank = 2131624189;
        public static final int notification_progress = 2131624191;
        public static final int notification_time = 2131624190;
        public static final int notification_title = 2131624188;
        public static final int progressBar1 = 2131624102;
        public static final int txtView = 2131624183;
        public static final int webView1 = 2131624182;
    }

    public static final class layout {
        public static final int update_dialog = 2130968660;
        public static final int update_dialog_txt = 2130968661;
        public static final int update_host_dialog = 2130968662;
        public static final int update_notification = 2130968663;
    }

    public static final class menu {
        public static final int main = 2131689472;
    }

    public static final class string {
        public static final int app_changelog = 2131165214;
        public static final int app_name = 2131165215;
        public static final int cancel = 2131165232;
        public static final int donwload = 2131165243;
        public static final int down_from_market = 2131165244;
        public static final int down_from_website = 2131165245;
        public static final int exit = 2131165246;
        public static final int hello = 2131165281;
        public static final int info_times_hour = 2131165294;
        public static final int info_times_minute = 2131165295;
        public static final int ok = 2131165315;
        public static final int send = 2131165332;
        public static final int setting = 2131165333;
        public static final int textview = 2131165342;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427434;
        public static final int AppTheme = 2131427435;
        public static final int ButtonBar = 2131427355;
        public static final int ButtonBarButton = 2131427356;
        public static final int ButtonBarButtonGreen = 2131427357;
        public static final int DialogTheme = 2131427358;
        public static final int NotificationIconPreferenceListItem = 2131427359;
        public static final int transparentTheme = 2131427585;
    }
}
