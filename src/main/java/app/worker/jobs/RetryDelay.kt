/*
 * A job whose delay lookup hands retry scheduling to the task's helper, passing along its stored
 * retry count and limit.
 */
package app.worker.jobs

import app.worker.jobs.ScheduleHelper.RetryTask
import app.worker.jobs.base.BaseJob

class RetryDelay(
    name:String,
    always: Boolean,
    tag: String,
    once: Boolean,
    private val retryTask: RetryTask,
    private val retryCount: Int,
    private val maxRetries: Int
) : BaseJob(tag, once) {
    // Schedules a manual retry and reports -1 as the delay.
    override fun getDelay(): Long {
        // This runs on every getDelay call, so each query schedules another retry.
        retryTask.helper.scheduleRetry(manual = true, retryCount, maxRetries)
        return -1
    }

}
