package app.worker.jobs

import android.os.Handler
import android.os.Looper

/**
 * Runs a task again after a failure, on the main looper, at most a given number of times. Manual
 * retries run at once; automatic ones wait [BASE_DELAY] ms doubled per earlier attempt.
 */
class ScheduleHelper(private val task: Runnable) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Schedules the next attempt when [retryCount] is below [maxRetries]; returns whether one was
     * scheduled.
     */
    fun scheduleRetry(manual: Boolean, retryCount: Int, maxRetries: Int): Boolean {
        // A maxRetries of 0 or below schedules nothing.
        if (retryCount >= maxRetries) return false
        // The delay is 1000 ms shifted by the attempts so far, capped at 10 shifts. Attempt 0
        // waits 1 s, attempt 3 waits 8 s, and attempt 10 or later waits 1024 s.
        val delay = if (manual) 0L else BASE_DELAY shl retryCount.coerceAtMost(10)
        handler.postDelayed(task, delay)
        return true
    }

    /** Cancels a scheduled attempt. */
    fun cancel() {
        handler.removeCallbacks(task)
    }

    /**
     * A task together with the helper that retries it.
     */
    class RetryTask(task: Runnable) {
        val helper = ScheduleHelper(task)
    }

    companion object {
        const val BASE_DELAY = 1000L
    }
}
