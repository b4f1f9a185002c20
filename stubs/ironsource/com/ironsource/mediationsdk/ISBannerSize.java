// Stand-in for the IronSource SDK (not served here).
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
    public static final ISBannerSize LARGE = new ISBannerSize();
    public static final ISBannerSize RECTANGLE = new ISBannerSize();

    private ISBannerSize() {
    }
}
