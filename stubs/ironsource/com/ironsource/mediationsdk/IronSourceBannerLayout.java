// Stand-in for the IronSource SDK (not served here). The project only names the type.
package com.ironsource.mediationsdk;

public class IronSourceBannerLayout {
}
