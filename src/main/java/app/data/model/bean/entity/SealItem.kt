package app.data.model.bean.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One seal: its shape ("circle", "ellipse", "rectangle"), its box, the main text along the top and
 * the other texts.
 */
class SealItem(
    val type: String? = null,
    @SerializedName("location") val size: Size? = null,
    @SerializedName("major") val topText: Text? = null,
    @SerializedName("minor") val otherTexts: List<Text>? = null
) : Serializable {
    /** Box of the seal in the picture, in pixels. */
    class Size(
        val left: Int? = null,
        val top: Int? = null,
        val width: Int? = null,
        val height: Int? = null
    ) : Serializable

    /** A recognised text of the seal. */
    class Text(@SerializedName("words") val text: String? = null) : Serializable
}
