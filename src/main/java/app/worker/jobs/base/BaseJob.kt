package app.worker.jobs.base

/**
 * A schedulable job: [tag] names it, [once] says whether it runs a single time; [getDelay] gives
 * the delay in ms before its next run (negative: no automatic run).
 */
abstract class BaseJob(val tag: String, val once: Boolean) {

    /**
     * Implementations return milliseconds; a negative value means the job is never scheduled
     * automatically.
     */
    abstract fun getDelay(): Long
}
