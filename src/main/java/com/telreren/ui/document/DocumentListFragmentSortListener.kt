/*
 * Turns a selection in the sort dialog into a sort type code and a direction flag on the fragment,
 * then re-sorts through applySort. The pairs are rb_sort_a to 4 with ascending false, rb_sort_z to
 * 5 with true, rv_sort_creat to 0 with true, rv_sort_creat_u to 1 with false, rv_sort_update to 2
 * with true, and rv_sort_update_u to 3 with false.
 */
package com.telreren.ui.document

import com.valneren.qllssss.SortDialog
import com.evrerio.wwqqq.iinneee.DocumentListFragment
import com.jj.scan.starflash.R

/**
 * 文档列表排序选择监听器
 */
class DocumentListFragmentSortListener(
        private val fragment: DocumentListFragment
) : SortDialog.SortSelectListener {

        override fun onSortSelected(id: Int) {
                // An id that matches none of these six branches leaves both settings unchanged and
                // does not call applySort.
                when (id) {
                        R.id.rb_sort_a -> {
                                // Type and direction are both set before applySort, so the sort
                                // runs with the new pair rather than with only one of them
                                // updated.
                                fragment.setSortType(4)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                        R.id.rb_sort_z -> {
                                fragment.setSortType(5)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        R.id.rv_sort_creat -> {
                                fragment.setSortType(0)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        R.id.rv_sort_creat_u -> {
                                fragment.setSortType(1)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                        R.id.rv_sort_update -> {
                                fragment.setSortType(2)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        R.id.rv_sort_update_u -> {
                                fragment.setSortType(3)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                }
        }
}
