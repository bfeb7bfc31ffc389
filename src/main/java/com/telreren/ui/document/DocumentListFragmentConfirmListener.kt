/*
 * Carries out a confirmed folder delete for the item at position. At level 0 the entry itself goes
 * to the view model for deletion. At level 1 the child is cut from childDatas, and the parent at
 * selectedPosition is saved with its shorter children JSON. In both cases the bottom dialog is
 * closed and loading is shown first, and the list changes on screen only once deleteResult reports
 * the matching tag.
 */
package com.telreren.ui.document

import androidx.lifecycle.Observer
import app.ui.dialog.ConfirmDialog as MessageDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.evrerio.wwqqq.iinneee.DocumentListFragment

/**
 * 文档列表确认删除监听器
 */
class DocumentListFragmentConfirmListener(
        private val fragment: DocumentListFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
) : MessageDialog.ConfirmListener {

        override fun confirmDelete() {
                fragment.bottomDialog?.dismiss()
                fragment.showLoading()

                if (fragment.currentLevel == 0) {
                        val file = fragment.allDatas[position]
                        fragment.viewModel.deleteDocument(file, "complate_delete_fold")
                } else if (fragment.currentLevel == 1) {
                        val gson = Gson()
                        // Removing the child before serialising makes the saved JSON leave it out:
                        // children [A, B, C] with position 1 become [A, C].
                        fragment.childDatas.removeAt(position)
                        fragment.allDatas[fragment.selectedPosition].setChildrenJson(
                                gson.toJson(fragment.childDatas)
                        )
                        fragment.viewModel.updateDocument(
                                fragment.allDatas[fragment.selectedPosition],
                                "complate_udapte_fold"
                        )
                }

                // allDatas is only trimmed after the view model reports one of the two result
                // tags. This keeps position valid for the delete call above. The observer removes
                // itself then, so a later delete does not run it again.
                val liveData = fragment.viewModel.deleteResult()
                liveData.observe(fragment, object : Observer<String> {
                        override fun onChanged(result: String?) {
                                // These tags must equal, letter for letter, the strings passed to
                                // deleteDocument and updateDocument above; any other value leaves
                                // the observer registered and the loading dialog open.
                                if (result != null &&
                                                (result == "complate_delete_fold" ||
                                                        result == "complate_udapte_fold")
                                ) {
                                        liveData.removeObserver(this)
                                        fragment.loadingDialog?.dismiss()
                                        // Only the level 0 path trims allDatas here, because at
                                        // level 1 the child was already removed from childDatas
                                        // before the update call.
                                        if (fragment.currentLevel == 0) {
                                                fragment.allDatas.removeAt(position)
                                        }
                                        adapter.notifyDataSetChanged()
                                }
                        }
                })
        }
}
