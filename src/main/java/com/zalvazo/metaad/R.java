package com.zalvazo.metaad;

public final class R {

    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f0b0023;

        private string() {
        }
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f060054;

        private drawable() {
        }
    }
}
