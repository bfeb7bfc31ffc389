package u43auc2dcu438u30ad.uc2a4u43au43auc2a4u30aduc2a4u438uc2a4u438uc2dc

/**
 * Receives an array of resource ids and does nothing with them.
 */
object u30adu30adu43au43au30aduc2a4_2 {
    /**
     * Any array, empty or not, is accepted and no element is read.
     */
    fun кキ스ии시и(ids: Array<Int>) {}
}
