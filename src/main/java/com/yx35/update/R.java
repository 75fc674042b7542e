package com.yx35.update;

public final class R {
    public static final class string {
        public static final int android_auto_update_dialog_btn_cancel = 2131230780;
        public static final int android_auto_update_dialog_btn_download = 2131230781;
        public static final int android_auto_update_dialog_checking = 2131230782;
        public static final int android_auto_update_dialog_title = 2131230783;
        public static final int android_auto_update_download_progress = 2131230784;
        public static final int android_auto_update_notify_content = 2131230785;
        public static final int android_auto_update_notify_ticker = 2131230786;
        public static final int android_auto_update_toast_no_new_update = 2131230787;
    }
}
