// Stand-in for the Unity Ads SDK (not served here).
package com.unity3d.services.banners;

public enum BannerErrorCode { NO_FILL, NATIVE_ERROR }
