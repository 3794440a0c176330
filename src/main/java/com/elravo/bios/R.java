package com.elravo.bios;

public final class R {
    private R() {
    }

    public static final class dimen {
        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099726;
        public static int activity_vertical_margin = 2131099727;
        public static int close_bnt_size = 2131099728;
        public static int margin_standard = 2131099757;
        public static int middle_wnd_size = 2131099758;
        public static int over_layout_padd = 2131099774;
        public static int select_img_higth = 2131099775;
        public static int select_img_size = 2131099776;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int close_bnt_34 = 2131165281;
        public static int ic_notification = 2131165375;
        public static int select_bnt_505 = 2131165397;
        public static int target_image_297 = 2131165414;
    }

    public static final class id {
        private id() {
        }

        public static int calibration_box = 2131230843;
        public static int close_qr = 2131230871;
        public static int preview_layout = 2131231074;
        public static int qr_ui_box = 2131231078;
        public static int select_image = 2131231113;
        public static int take_picture = 2131231182;
        public static int tp_close_qr = 2131231198;
        public static int tp_preview_layout = 2131231199;
        public static int tp_ui_box = 2131231200;
        public static int video_layout = 2131231221;
    }

    public static final class layout {
        private layout() {
        }

        public static int camera_qr = 2131427358;
        public static int camera_slf = 2131427359;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131689500;
        public static int cal_box_disc = 2131689502;
        public static int close_bnt_disc = 2131689503;
        public static int layout_disc = 2131689801;
        public static int slt_qr_image = 2131689812;
    }
}
