/*
 * Called on a worker thread when a network agent has finished initializing.
 */
package com.cleversolutions.ads.mediation;

import androidx.annotation.WorkerThread;

public interface MediationLoadCallback {
    @WorkerThread void onNetworkInitFinished(NetworkAgent network);
}
