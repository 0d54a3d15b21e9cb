package com.vellavik.simlife;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int game_gl_surfaceview=0x7f050001;
        public static final int textField=0x7f050000;
    }
    public static final class layout {
        public static final int game_demo=0x7f030000;
    }
    public static final class string {
        public static final int Cancel=0x7f040004;
        public static final int Cancel_Confirm=0x7f040001;
        public static final int Cancel_Tip=0x7f040002;
        public static final int Channel=0x7f040008;
        public static final int MailAddress=0x7f040005;
        public static final int MailSubject=0x7f040006;
        public static final int OK=0x7f040003;
        public static final int SendMail=0x7f040007;
        public static final int app_name=0x7f040000;
    }
}
