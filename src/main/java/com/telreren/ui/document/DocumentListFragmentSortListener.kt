package com.telreren.ui.document

import com.valneren.qllssss.LLASSWC as SortDialog
import com.evrerio.wwqqq.iinneee.DocumentListFragment

/**
 * 文档列表排序选择监听器
 */
class DocumentListFragmentSortListener(
        private val fragment: DocumentListFragment
) : SortDialog.SortSelectListener {

        /**
         * Each selectable id sets a sort type from 0 to 5 and a direction, then reapplies the
         * sort. Both setters must run before applySort so it sees the new state. Ids not listed
         * leave the current order untouched.
         */
        override fun onSortSelected(id: Int) {
                when (id) {
                        2131231232 -> {
                                fragment.setSortType(4)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                        2131231233 -> {
                                fragment.setSortType(5)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        2131231298 -> {
                                fragment.setSortType(0)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        2131231299 -> {
                                fragment.setSortType(1)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                        2131231300 -> {
                                fragment.setSortType(2)
                                fragment.setAscending(true)
                                fragment.applySort()
                        }
                        2131231301 -> {
                                fragment.setSortType(3)
                                fragment.setAscending(false)
                                fragment.applySort()
                        }
                }
        }
}
