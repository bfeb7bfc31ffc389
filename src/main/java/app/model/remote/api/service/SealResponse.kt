package app.model.remote.api.service

import app.data.model.bean.entity.SealItem
import java.io.Serializable

/**
 * Answer of the seal recognition: the seals found in the picture.
 */
class SealResponse(
    val log_id: Long? = null,
    val result_num: Int? = null,
    val result: List<SealItem>? = null
) : Serializable {
    /** The seals, under the name the result screen reads. */
    val sealItems: List<SealItem>? get() = result
}
