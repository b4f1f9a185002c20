/*
 * Gives ad code access to the Application, two Activity getters and two Context getters.
 */
package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public interface ActivityProvider {

    Application getApplication();

    Activity getActivity();

    Activity getCurrentActivity();

    Context getAppContext();

    Context getContext();
}
