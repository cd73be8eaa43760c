package it.synono.ristoranti;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int splash=0x7f020001;
    }
    public static final class id {
        public static final int mobc3WebView=0x7f060002;
        public static final int spinnerProgressBar=0x7f060000;
        public static final int splashscreenImage=0x7f060001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int spinner=0x7f030001;
        public static final int splash=0x7f030002;
        public static final int webapp=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f040001;
        public static final int base_url_context=0x7f040003;
        public static final int hello=0x7f040000;
        public static final int index_url=0x7f040002;
    }
    public static final class style {
        public static final int SpinnerTheme=0x7f050000;
    }
}
