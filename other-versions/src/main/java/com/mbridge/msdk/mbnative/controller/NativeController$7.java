/*
 * Callback tied to one controller and one campaign; when invoked with a non-empty first view list,
 * it hands the campaign and three controller fields to a static call.
 */
package com.mbridge.msdk.mbnative.controller;

import android.view.View;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

final class NativeController$7 implements a.a_2 {

    final /* synthetic */ NativeController this$0;
    final /* synthetic */ CampaignEx val$campaign;

    NativeController$7(NativeController nativeController, CampaignEx campaignEx) {
        this$0 = nativeController;
        val$campaign = campaignEx;
    }

    // Acts only when the first view list is non-empty
    @Override
    public final void a(ArrayList<View> list, ArrayList<View> arrayList) {
        if (list != null && list.size() > 0) {
            // The controller fields are read when the callback fires, not when it is built, so
            // later changes to them are seen.
            com.mbridge.msdk.mbnative.d.b.a(val$campaign, this$0.i, this$0.j, this$0.g_3);
        }
    }
}
