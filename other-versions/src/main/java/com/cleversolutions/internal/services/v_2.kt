/*
 * Holds the SDK's process-wide state in one singleton: the active mediation service, a
 * network-state manager, consent manager, settings, registered managers and impression counters.
 * f(builder) runs first: it swaps in the service, loads impression depth and revenue from
 * preferences, creates the network manager once and starts consent. n(manager) later pushes a
 * manager's config into the same sub-services. k(action) queues work in v while F() reports a
 * pending state, otherwise hands it to an e_2 content object or to c_4. H() drains that queue once
 * F() turns false.
 */
package com.cleversolutions.internal.services

import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.internal.impl.e_2
import com.cleversolutions.internal.impl.f
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.roundToLong

object v_2 {

    /**
     * Starts as an h built from nulls; e() replaces it. Its context is read by f(), n() and x(),
     * so a real service must be set first.
     */
    private var b_3: com.cleversolutions.ads.mediation.b = com.cleversolutions.internal.services.h(null, null)
    /**
     * Placeholder; f() swaps in an n_2 only while c_4.d() is null, and keeps this one if
     * construction throws.
     */
    private var c_4: o_2 = m_2(null)
    @SuppressLint("StaticFieldLeak")
    private var w: Picasso? = null
    private val d = com.cleversolutions.internal.services.g()
    private val e = com.cleversolutions.internal.consent.a_2()
    private val f = com.cleversolutions.internal.services.b()
    private val g_3 = t_2()
    private val h_3 = r_2()
    private val i = Analytics()
    /**
     * Keyed by manager.l(); weak references let b(id) return null once a manager is collected.
     */
    private val t = ConcurrentHashMap<String, WeakReference<f>>()
    /**
     * Actions deferred by k() while F() is true, run later by H().
     */
    private val v = com.cleversolutions.basement.b<Runnable>()
    private val u = ConcurrentHashMap<String, String>()

    private var k = false
    private var j: c? = null
    private var m: Boolean? = null
    private var n = false
    private var o = ""
    private var r = 0
    private var p = 0
    /**
     * Cumulative revenue in millionths, e.g. revenue 0.0025 adds (0.0025 * 1E06).roundToLong() =
     * 2500.
     */
    private var q = 0L
    /**
     * English symbols keep the decimal separator a dot on any device locale.
     */
    private val s = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).apply {
        maximumFractionDigits = 6
    }
    private var l = false

    /**
     * Check and start All pending actions.
     */
    @WorkerThread
    fun H() {
        if (!F()) com.cleversolutions.internal.b.g(v)
    }

    fun d(context: Context, revenue: Double) {
        try {
            val prefs = s_2.b(context)
            val edit = prefs.edit()
            // Pre-increment updates the in-memory depth first, so the field and the stored value
            // match.
            edit.putInt("prefs_impression_depth", ++p)
            // Zero or negative revenue still counts as an impression but leaves q unchanged.
            if (revenue > 0) {
                q += (revenue * 1E06).roundToLong()
                edit.putLong("prefs_impression_revenue", q)
            }
            edit.apply()
        } catch (e: Throwable) {
            com.cleversolutions.ads.bidding.h.a(e, com.cleversolutions.ads.bidding.g.a("Edit CAS Prefs failed", ": "), "CAS", e)
        }
    }

    fun e(service: com.cleversolutions.ads.mediation.b) {
        // Same reference means nothing to re-register.
        if (service == b_3) return
        // If the old service has no b(), lifecycle callbacks go on the new service's a();
        // otherwise the old a_2 is detached from d.d() before the new one is attached.
        if (b_3.b() === null) {
            service.a().registerActivityLifecycleCallbacks(d)
        } else (b_3 as? a_2)?.let {
            d.d().d(it)
        }
        b_3 = service
        (service as? a_2)?.let {
            d.d().a(it)
        }
    }

    fun f(builder: e_2) {
        // Empty values keep the previous o and metadata; entries merge into u, overwriting equal
        // keys.
        if (builder.j().isNotEmpty()) o = builder.j()
        if (builder.h().isNotEmpty())
            for ((key, value) in builder.h())
                u[key] = value
        // Must run before reading b_3.context so prefs come from the new service.
        builder.c()?.let { e(it) }
        val context = b_3.context
        try {
            val prefs = s_2.b(context)
            val editor = prefs.edit()
            // Stored values win; the current fields only serve as defaults when a key is missing.
            p = prefs.getInt(
                "prefs_impression_depth",
                p
            )
            q = prefs.getLong(
                "prefs_impression_revenue",
                q
            )
            g_3.g(prefs, editor)
            editor.apply()
        } catch (e: Throwable) {
            com.cleversolutions.ads.bidding.h.a(e, com.cleversolutions.ads.bidding.g.a("Edit CAS Prefs failed", ": "), "CAS", e)
        }

        if (c_4.d() === null) {
            try {
                c_4 = n_2(context, com.cleversolutions.basement.c.a.b())
            } catch (e: Throwable) {
                com.cleversolutions.ads.bidding.h.a(e, com.cleversolutions.ads.bidding.g.a("NetworkStateManager", ": "), "CAS", e)
            }
        }
        l_2.a.c()
        // Init consent manager
        e.a(builder)
    }

    fun g(manager: f) {
        CAS.d = manager
        // A later manager with the same id replaces the earlier entry, and CAS.d always holds the
        // last one registered.
        t[manager.l()] = WeakReference(manager)
    }

    @AnyThread
    fun i(enable: Boolean) {
        // Unchanged values are a no-op; a change is logged and c() is scheduled through basement
        // c.a.g.
        if (l == enable) return
        Log.w("CAS", "Native debug mode changed to $enable")
        l = enable
        com.cleversolutions.basement.c.a.g { c() }
    }

    fun j(context: Context, isTestAds: Boolean): Boolean {
        // The first answer is cached, so later calls ignore isTestAds.
        m?.let { return it }

        m = isTestAds
        if (isTestAds)
            return true
        // Without a device id m stays at the already cached false.
        val deviceId = h_3.l(context)
            ?: return false
        for (testId in CAS.b.b()) {
            if (deviceId == testId) {
                Log.w("CAS", "Test ads mode is activated because your device is listed for testing.")
                m = true
                // n records that test mode came from the device list, not from isTestAds.
                n = true
                break
            }
        }
        if (m == true) return true
        Log.i("CAS", h_3.t())
        return false
    }

    @WorkerThread
    fun k(@WorkerThread action: Runnable): Boolean {
        // Returns false only when no e_2 content object is available on the c_4.b() path.
        if (F()) {
            v.a(action)
        } else if (c_4.b()) {
            com.cleversolutions.internal.content.e_2.x()
                ?.let { com.cleversolutions.internal.content.e_2.r(it) }
                ?.a(action) ?: return false
        } else {
            c_4.e(action)
        }
        return true
    }

    fun m(key: String): String? {
        return try {
            u[key]
        } catch (e: Throwable) {
            com.cleversolutions.ads.bidding.h.a(e, com.cleversolutions.ads.bidding.g.a("Get CAS Metadata", ": "), "CAS", e)
            null
        }
    }

    @WorkerThread
    fun n(manager: f) {
        val config = manager.y()
        // Only a positive config value overrides r.
        if (config.q > 0)
            r = config.q
        val context = b_3.context
        h_3.f(context, config, manager.l())
        (CAS.b as com.cleversolutions.internal.impl.a_2).v(context, config)
        f.e(config)
        g_3.h(config)
        e.d()
    }

    fun x(): Picasso {
        // Built lazily from the application context on first call and reused afterwards.
        var instance = w
        if (instance == null) {
            instance = Picasso.Builder(b_3.context.applicationContext)
                .build()
            w = instance
        }
        return instance
    }

    private fun c() = l_2.a.l()

    fun b(managerId: String): f? = t[managerId]?.get()

    /**
     * True while d.h() or e.b() holds; k() defers and H() waits during that time.
     */
    fun F(): Boolean = d.h() || e.b()

    fun A(): t_2 = g_3

    fun B(): Long = q

    fun C(): String = o

    fun D(): Boolean = l

    fun E(): Boolean? = m

    fun G(): Boolean = n

    fun I() {
        k = true
    }

    fun h(listener: c?) {
        j = listener
    }

    fun l(): b = f

    fun o(): c? = j

    fun p(): g = d

    fun q(): Int = r

    fun r(): com.cleversolutions.internal.consent.a_2 = e

    fun s(): com.cleversolutions.ads.mediation.b = b_3

    fun t(): DecimalFormat = s

    fun u(): Analytics = i

    fun v(): Int = p

    fun w(): o_2 = c_4

    fun y(): r_2 = h_3

    fun z(): Boolean = k
}
