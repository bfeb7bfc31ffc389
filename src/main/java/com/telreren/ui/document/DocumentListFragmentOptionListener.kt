/*
 * Turns a choice from the folder option menu into an action for the item at position: id 0 opens
 * the rename dialog, id 2 opens the delete confirmation, and any other id does nothing. The
 * confirmation dialog is stored on the fragment, created on first use and then reused.
 */
package com.telreren.ui.document

import app.ui.dialog.ConfirmDialog as MessageDialog
import com.valneren.qllssss.MoreFoldDialog as OptionMenuDialog
import com.evrerio.wwqqq.iinneee.DocumentListFragment
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 文档列表菜单选项监听器
 */
class DocumentListFragmentOptionListener(
        private val fragment: DocumentListFragment,
        private val position: Int,
        private val adapter: BaseQuickAdapter<*, *>
) : OptionMenuDialog.OptionListener {

        override fun onOptionSelected(itemId: Int) {
                if (itemId == 0) {
                        // 重命名
                        fragment.showRenameDialog(position, "renmae_fold")
                }
                if (itemId == 2) {
                        if (fragment.deleteFolderDialog == null) {
                                fragment.deleteFolderDialog =
                                        MessageDialog(fragment.requireActivity(),
					"温馨提示",
					"确定删除该文件夹吗？",
					true)
                        }
                        // A new listener is set on every open, so a reused dialog confirms the
                        // current position and adapter, not those from an earlier tap.
                        fragment.deleteFolderDialog!!.setConfirmListener(
                                DocumentListFragmentConfirmListener(fragment, position, adapter)
                        )
                        fragment.deleteFolderDialog!!.show()
                        fragment.deleteFolderDialog!!.setMessage("确定删除该文件夹吗？")
                        fragment.deleteFolderDialog!!.setTitle("温馨提示")
                }
        }
}
