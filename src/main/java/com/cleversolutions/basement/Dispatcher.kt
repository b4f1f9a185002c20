package com.cleversolutions.basement

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Ad logic runs on one background thread, UI work on the main thread and blocking I/O on a pool.
 */
object Dispatcher {

    private var worker: Handler? = null
    private val main by lazy { Handler(Looper.getMainLooper()) }
    private val io = Executors.newCachedThreadPool { Thread(it, "CAS IO").apply { isDaemon = true } }

    /**
     * The worker thread is started on first use, and again if its looper has quit.
     */
    @Synchronized
    private fun worker(): Handler {
        worker?.let { if (it.looper.thread.isAlive) return it }
        val thread = HandlerThread("CAS Worker")
        thread.start()
        return Handler(thread.looper).also { worker = it }
    }

    val isWorkerThread: Boolean
        get() = worker?.looper?.isCurrentThread == true

    /** Queues [action] on the worker thread. */
    @JvmStatic
    fun post(action: Runnable) {
        worker().post(action)
    }

    /** Runs [action] at once when called on the worker thread, else queues it there. */
    @JvmStatic
    fun execute(action: Runnable) {
        if (isWorkerThread) action.run() else post(action)
    }

    @JvmStatic
    fun postDelayed(delayMillis: Long, action: Runnable): CancellableTask =
        schedule(worker(), delayMillis, HandlerTask(action))

    /** Runs [task] every [periodMillis] on the main thread while it stays active. */
    @JvmStatic
    fun scheduleRepeating(periodMillis: Long, task: ActiveBooleanTask): CancellableTask =
        schedule(main, periodMillis, RepeatingTask(task, periodMillis))

    private fun schedule(handler: Handler, delayMillis: Long, task: CancellableTask): CancellableTask {
        task.setHandler(handler)
        handler.postAtTime(task, task, android.os.SystemClock.uptimeMillis() + delayMillis)
        return task
    }

    @JvmStatic
    fun runOnMainThread(action: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) action.run() else main.post(action)
    }

    /**
     * Calls [action] on the main thread and waits at most [timeoutMillis] for its result.
     */
    @JvmStatic
    fun <T> callOnMain(timeoutMillis: Long, action: Callable<T>): T {
        if (Looper.myLooper() == Looper.getMainLooper()) return action.call()
        val future = FutureTask(action)
        main.post(future)
        return future.get(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    /** Runs blocking work off the worker and main threads. */
    @JvmStatic
    fun runOnBackground(action: Runnable) {
        io.execute(action)
    }

    private class HandlerTask(private val action: Runnable) : ActiveBooleanTask() {
        override fun invoke(): Boolean {
            action.run()
            return false
        }
    }

    /** ActiveBooleanTask.run does not reschedule, so this wrapper posts it again while active. */
    private class RepeatingTask(
        private val task: ActiveBooleanTask,
        private val period: Long
    ) : CancellableTask {
        private var handler: Handler? = null

        override fun setHandler(handler: Handler) {
            this.handler = handler
            task.setHandler(handler)
        }

        override fun run() {
            task.run()
            if (task.isActive) handler?.postAtTime(this, this, android.os.SystemClock.uptimeMillis() + period)
        }

        override fun cancel() {
            task.cancel()
            handler?.removeCallbacksAndMessages(this)
        }

        override fun isActive(): Boolean = task.isActive
    }
}
