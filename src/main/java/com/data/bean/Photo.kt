package com.data.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * One scan job: its page image paths, its type label, its title, a name (the card type or a
 * result text), the folder level and the creation time.
 *
 * The callers name the same fields differently: the page list is [imgList], [paths], [photos] or
 * [imageUrls]; the title is [url], [title] or [filePath]; the level is [pushId]; the time is
 * [pushNumber], [created], [createTime], [timestamp] or [time]. Those names read and write the
 * same fields. [content] holds the text read from a QR code.
 */
class Photo(
    var imgList: MutableList<String>?,
    var type: String?,
    var url: String?,
    var name: String?,
    var pushId: Int,
    var pushNumber: Long
) : Parcelable {

    var content: String? = null

    var paths: MutableList<String>?
        get() = imgList
        set(value) {
            imgList = value
        }

    var photos: MutableList<String>?
        get() = imgList
        set(value) {
            imgList = value
        }

    /**
     * Reads never return null; a null url reads as "".
     */
    var title: String
        get() = url ?: ""
        set(value) {
            url = value
        }

    var filePath: String
        get() = url ?: ""
        set(value) {
            url = value
        }

    /**
     * All five time names write the same pushNumber, so setting one changes the others.
     */
    var created: Long
        get() = pushNumber
        set(value) {
            pushNumber = value
        }

    var createTime: Long
        get() = pushNumber
        set(value) {
            pushNumber = value
        }

    var timestamp: Long
        get() = pushNumber
        set(value) {
            pushNumber = value
        }

    var time: Long
        get() = pushNumber
        set(value) {
            pushNumber = value
        }

    /** The page paths, empty when there are none. */
    fun imageUrls(): List<String> = imgList ?: emptyList()

    /**
     * The write order must match createFromParcel exactly. content goes last because it is not a
     * constructor parameter.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A null list is written as length -1 and read back as an empty list, so null imgList
        // becomes empty after a round trip.
        dest.writeStringList(imgList)
        dest.writeString(type)
        dest.writeString(url)
        dest.writeString(name)
        dest.writeInt(pushId)
        dest.writeLong(pushNumber)
        dest.writeString(content)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion must be named CREATOR so the framework finds the Parcelable creator field.
     */
    companion object CREATOR : Parcelable.Creator<Photo> {
        override fun createFromParcel(source: Parcel): Photo {
            val list = ArrayList<String>()
            source.readStringList(list)
            // The constructor arguments are read in writeToParcel order: type, url, name, pushId,
            // pushNumber.
            val photo = Photo(
                list,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readLong()
            )
            photo.content = source.readString()
            return photo
        }

        override fun newArray(size: Int): Array<Photo?> = arrayOfNulls(size)
    }
}
