// Stand-in for androidx.core's WindowInsetsControllerCompat (an AAR not served here), over the platform controller.
package androidx.core.view;

import android.view.Window;
import android.view.WindowInsetsController;

public final class WindowInsetsControllerCompat {
    public static final int BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE = 2;

    private final Window window;
    private int behavior;

    WindowInsetsControllerCompat(Window window) {
        this.window = window;
    }

    /**
     * Returns the last value set here, 0 before any, instead of asking the platform controller.
     */
    public int getSystemBarsBehavior() {
        return behavior;
    }

    public void setSystemBarsBehavior(int behavior) {
        this.behavior = behavior;
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) controller.setSystemBarsBehavior(behavior);
    }

    public void hide(int types) {
        WindowInsetsController controller = window.getInsetsController();
        if (controller != null) controller.hide(types);
    }
}
