// Stand-in for the Unity Ads SDK (not served here).
package com.unity3d.services.banners;

public final class BannerErrorInfo {
    public final BannerErrorCode errorCode;
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage, BannerErrorCode errorCode) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
