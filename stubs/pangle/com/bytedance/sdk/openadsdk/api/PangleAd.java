// Stand-in for the Pangle SDK (not served here): a loaded ad and its extra info.
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

public interface PangleAd {
    /** The ad's extra info: its bid "price" (USD CPM) and its "tag_id". */
    Map<String, Object> getMediaExtraInfo();
}
