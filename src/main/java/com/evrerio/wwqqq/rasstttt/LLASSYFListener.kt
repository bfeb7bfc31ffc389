package com.evrerio.wwqqq.rasstttt

import android.view.View
import app.album.core.model.AlbumPhoto
import com.chad.library.adapter.base.BaseQuickAdapter

/** Sets the listener that receives the chosen languages (the [LanguageDialog.listener] property). */
fun LanguageDialog.setListener(listener: LanguageDialog.OnLanguagesSelectedListener?) {
    this.listener = listener
}

/** Listens to taps on a photo's selection icon (BRVAH's item child click). */
fun LLASSYH.setOnPhotoClickListener(listener: (BaseQuickAdapter<*, *>, View, Int) -> Unit) {
    setOnItemChildClickListener { adapter, view, position -> listener(adapter, view, position) }
}

/** Shows [photos]; the adapter keeps the same list, so selection changes are seen by the caller. */
fun LLASSYH.setPhotos(photos: MutableList<AlbumPhoto>) {
    setNewInstance(photos)
}
