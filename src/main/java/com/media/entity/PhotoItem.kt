package com.media.entity

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * One picture of a photo grid: its file [path], its grid view type and whether it is chosen.
 * Type 1 is a photo cell, type 4 the camera cell of the AI photo picker.
 */
class PhotoItem(var path: String = "", private val type: Int = 1) : MultiItemEntity {
    /** Whether the picture is chosen in a multi-choice album. */
    var isChoose: Boolean = false

    /** The picture's path, as the picker reads it. */
    val url: String
        get() = path

    /** The picture's path, as the grid adapter loads it. */
    fun getImagePath(): String? = path

    /**
     * The adapter reads this to pick the cell layout. It is fixed when the item is built, while
     * path can still change.
     */
    override val itemType: Int
        get() = type
}
