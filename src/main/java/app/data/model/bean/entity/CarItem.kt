package app.data.model.bean.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One car model of the car recognition: name, confidence and year.
 */
class CarItem(
    @SerializedName("name") val carName: String? = null,
    @SerializedName("score") val confidence: Double? = null,
    val year: String? = null,
    val position: Position? = null
) : Serializable {
    /** A further detail of the model. */
    class Position(val value: String? = null) : Serializable
}
