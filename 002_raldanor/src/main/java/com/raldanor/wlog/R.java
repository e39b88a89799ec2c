package com.raldanor.wlog;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f030000;

        private string() {
        }
    }
}
