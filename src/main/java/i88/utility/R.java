package i88.utility;

public final class R {
    public static final class array {
        public static final int DatabaseClassName=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020081;
    }
    public static final class layout {
        public static final int main=0x7f03006c;
    }
    public static final class string {
        public static final int DatabaseName=0x7f060000;
        public static final int DatabasePackageName=0x7f060002;
        public static final int DatabaseVersion=0x7f060001;
        public static final int app_name=0x7f060004;
        public static final int hello=0x7f060003;
    }
}
