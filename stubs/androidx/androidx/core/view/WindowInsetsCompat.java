// Stand-in for androidx.core's WindowInsetsCompat (an AAR not served here): the platform inset types.
package androidx.core.view;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private WindowInsetsCompat() {
    }

    public static final class Type {
        private Type() {
        }

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
