/*
 * Decodes one processed image file, turns it by its EXIF rotation and writes the bitmap into the
 * edit activity at its index. For content type 1 with the listed card types, it also loads the
 * path into the first or second preview and rebuilds editedPhotos from marketPhoto's paths. A
 * counter shared by every callback of one batch is raised after each successful decode. On the UI
 * thread, that counter drives the progress and, once it equals the path count, closes the dialog
 * and resets the adapter list.
 */
package com.evrerio.wwqqq.mmeerra

import com.obmeren.app.camera.PhotoEditActivity
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.image.util.BitmapUtils
import com.data.bean.Photo
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import kotlin.jvm.internal.Ref
import image.compress.core.ImageCompressor.PhotoFileListener
import java.io.File

/**
 * 单张图片文件的回调：解码、按角度旋转并回填到页面
 */
class PhotoDecodeCallback(
    private val activity: PhotoEditActivity,
    private val content: String,
    private val index: Int,
    private val photo: Photo,
    private val counter: Ref.IntRef
) : PhotoFileListener {
    
    override fun onStart() {
    }
    
    override fun onPhotoFile(file: File) {
        // 解码图片
        val options = BitmapFactory.Options()
        val degree = BitmapUtils.getExifRotation(file.absolutePath)
        // Default options decode the full-size image, and decodeFile returns null when the file
        // cannot be decoded.
        var bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
        if (degree != 0) {
            bitmap = BitmapUtils.rotateBitmap(bitmap, degree)
        }

        // When the bitmap is null, the counter is not raised, so that file never counts toward the
        // total checked in onPhotoLoaded.
        if (bitmap != null) {
            // 更新照片列表
            activity.replaceBitmapAt(bitmap, content, index)
            
            // 填充身份证图片
            if (activity.contentType == 1) {
                // 根据类型填充身份证图片
                if (activity.cardType.contains("身份证") || 
                    activity.cardType.contains("户口本(双拼)") || 
                    activity.cardType.contains("卡证(双拼)")) {
                    // Index 0 fills iv_one and any other index fills iv_two; with two paths, index
                    // 1 goes to iv_two.
                    if (index == 0) {
                        Glide.with(activity).load(activity.marketPhoto!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(activity).load(activity.marketPhoto!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_two))
                    }

                    // 复制当前照片列表生成新的 Photo
                    val newList = ArrayList<String>()
                    // The paths are copied, so editedPhotos does not share its list with
                    // marketPhoto.
                    newList.addAll(activity.marketPhoto!!.paths!!)
                    
                    activity.editedPhotos = Photo(
                        newList, 
                        activity.marketPhoto!!.type, 
                        activity.marketPhoto!!.name, 
                        activity.cardType ?: "", 
                        0, 
                        activity.marketPhoto!!.time
                    )
                    
                    // Only the final decode (counter not yet raised for it) refreshes the adapter
                    // with editedPhotos; callbacks can finish in any order.
                    if (counter.element == photo.paths!!.size - 1) {
                        activity.runOnUiThread {
                            refreshAdapter(activity)
                        }
                    }
                }
            }

            // The increment comes before the post, and the posted lambda reads the counter when it
            // runs, which may be after later callbacks have raised it further.
            counter.element++
            // 切换到主线程更新UI
            activity.runOnUiThread {
                onPhotoLoaded(activity, counter, index, photo)
            }
        }
    }
    
    override fun onError(e: Throwable) {
    }

    
    // 刷新照片列表
    private fun refreshAdapter(activity: PhotoEditActivity) {
        activity.photoAdapter.setList(activity.editedPhotos!!.paths)
    }
    
    // 单张图片处理完成后更新进度，最后一张时关闭弹窗并刷新列表
    private fun onPhotoLoaded(activity: PhotoEditActivity, counter: Ref.IntRef, position: Int, photo: Photo) {
        activity.updateLoadingProgress(counter.element)
        // The dialog closes once every photo has decoded, whichever finishes last.
        if (counter.element == photo.paths!!.size) {
            activity.loadingDialog?.dismiss()
            // 刷新适配器
            activity.photoAdapter.setList(activity.marketPhoto!!.paths)
        }
    }
}
