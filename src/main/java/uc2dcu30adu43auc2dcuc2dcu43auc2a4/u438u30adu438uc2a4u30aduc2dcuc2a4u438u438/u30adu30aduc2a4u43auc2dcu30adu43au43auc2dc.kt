package uc2dcu30adu43auc2dcuc2dcu43auc2a4.u438u30adu438uc2a4u30aduc2dcuc2a4u438u438

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * Plain stand-in: supplies the coroutine context for background work (the IO dispatcher).
 */
object u30adu30aduc2a4u43auc2dcu30adu43au43auc2dc {
    fun к스시ккк(): CoroutineContext = Dispatchers.IO
}
