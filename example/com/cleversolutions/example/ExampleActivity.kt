package com.cleversolutions.example

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.cleversolutions.ads.AdsManager
import com.cleversolutions.ads.android.CAS

/**
 * The app's part: initializes the SDK in test mode and logs what happens.
 */
class ExampleActivity : Activity() {

    lateinit var manager: AdsManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        manager = CAS.newManagerBuilder()
            .withCasId("demo")
            .withTestAdMode(true)
            .withCompletionListener { Log.i(TAG, "Initialized: error=${it.error} id=${it.manager.id}") }
            .initialize(this)
    }

    companion object {
        const val TAG = "Example"
    }
}
