package app.model.remote.api.service

import app.data.model.bean.entity.CarItem
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Answer of the car recognition: the likely models ([carList], best first), the colour
 * ([carType]) and the car's box in the picture ([size]).
 */
class CarResponse(
    val log_id: Long? = null,
    @SerializedName("result") val carList: List<CarItem>? = null,
    @SerializedName("color_result") val carType: String? = null,
    @SerializedName("location_result") val size: Size? = null
) : Serializable {
    /** The models, under the name the camera screen reads. */
    val result: List<CarItem>? get() = carList

    /** Box of the car in the picture, in pixels. */
    class Size(
        val left: Int? = null,
        val top: Int? = null,
        val width: Int? = null,
        val height: Int? = null
    ) : Serializable
}
