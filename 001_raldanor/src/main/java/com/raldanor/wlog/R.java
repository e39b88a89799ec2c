package com.raldanor.wlog;

public final class R {
    private R() { /* never instantiate */ }

    public static final class string {
        private string() { /* never instantiate */ }

        public static final int app_name = 2131558447;
    }
}
