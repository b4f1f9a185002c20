// Stand-in for androidx.core's ResourcesCompat (an AAR not served here), over the platform Resources.
package androidx.core.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return res.getDrawable(id, theme);
    }
}
