/*
 * Handles the result of the file-name dialog on PhotoEditActivity. Empty input clears marketPhoto
 * and refreshes the previews and adapter list, using a copied editedPhotos for the three listed
 * card types. Other input copies the photos into marketPhoto, shows the loading dialog and starts
 * WatermarkTask on a new thread with that copy, the text and a progress ref.
 */
package com.obmeren.app.camera

import android.widget.ImageView
import app.scan.ui.dialog.FileNameInputDialog
import com.data.bean.Photo
import com.evrerio.wwqqq.mmeerra.WatermarkTask
import com.widget.dialog.LoadingDialog
import com.bumptech.glide.Glide
import com.jj.scan.starflash.R
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref

class InputCallback(private val activity: PhotoEditActivity) : FileNameInputDialog.OnInputListener {
    override fun onInput(content: String) {
        if (content.isEmpty()) {
            activity.marketPhoto=null
            // cardType must be non-null whenever contentType is 1, because !! throws otherwise.
            if (activity.contentType==1&&activity.cardType!!.run {
                contains("身份证")||contains("户口本(双拼)")||contains("卡证(双拼)")
            }){
                activity.editedPhotos = Photo(ArrayList<String>().apply { addAll(activity.photos!!.paths!!)},activity.photos!!.type,activity.photos!!.name,activity.cardType?:"",0,activity.photos!!.timestamp)
                // Index 0 goes to iv_one and every later path to iv_two, so with more than two
                // paths the last one ends up there.
                activity.editedPhotos!!.paths!!.forEachIndexed { index, it ->
                    if (index==0){
                        Glide.with(activity).load(activity.editedPhotos!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_one))
                    }else{
                        Glide.with(activity).load(activity.editedPhotos!!.paths!![index]).into(activity.findViewById<ImageView>(R.id.iv_two))
                    }
                }
                activity.adapterOf.setList(activity.editedPhotos!!.paths)
            }else{
                activity.adapterOf.setList(activity.photos!!.paths)
            }
        } else {
            activity.marketPhoto = Photo(ArrayList<String>().apply { addAll(activity.photos!!.paths!!)},activity.photos!!.type,activity.photos!!.name,activity.cardType?:"",0,activity.photos!!.timestamp)
            activity.marketPhoto?.let {
                // shared with the background task, which updates it while running
                val progress = Ref.IntRef()
                // Created once and reused by later inputs.
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = LoadingDialog(activity)
                }
                activity.loadingDialog!!.show(activity.supportFragmentManager)
                // Stores the ref's current value, 0 for a new IntRef; later updates by the task
                // change only the ref.
                activity.progress = progress.element
                thread(block = WatermarkTask(it, activity, content, progress))
            }
        }
    }
}
