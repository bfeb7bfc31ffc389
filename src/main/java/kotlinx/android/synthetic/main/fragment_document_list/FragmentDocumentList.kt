/*
 * Fragment extensions that resolve one view of layout fragment_document_list through requireView()
 * on every read. They answer only while the fragment holds a view, from onCreateView returning it
 * until onDestroyView, and at other times requireView throws IllegalStateException. Each read
 * repeats the search, so code that runs often can keep the view in a local.
 */
package kotlinx.android.synthetic.main.fragment_document_list

import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.refresh.layout.core.PullRefreshLayout
import com.jj.scan.starflash.R

/**
 * The views of layout fragment_document_list, as the removed Kotlin Android Extensions plugin gave
 * them.
 */
val Fragment.sry_content: PullRefreshLayout get() = requireView().findViewById(R.id.sry_content)
/**
 * PullRefreshLayout is the app's own type from app.refresh.layout.core, not a platform widget.
 */
val Fragment.ly_top: RelativeLayout get() = requireView().findViewById(R.id.ly_top)
val Fragment.ly_top_file: RelativeLayout get() = requireView().findViewById(R.id.ly_top_file)
val Fragment.ly_search: LinearLayout get() = requireView().findViewById(R.id.ly_search)
val Fragment.ly_buttom_action: LinearLayout get() = requireView().findViewById(R.id.ly_buttom_action)
val Fragment.tv_cancel: TextView get() = requireView().findViewById(R.id.tv_cancel)
val Fragment.tv_all_selector: TextView get() = requireView().findViewById(R.id.tv_all_selector)
val Fragment.tv_back_level: TextView get() = requireView().findViewById(R.id.tv_back_level)
val Fragment.iv_search: ImageView get() = requireView().findViewById(R.id.iv_search)
/**
 * This is a separate id from tv_cancel, and the two names point at different views.
 */
val Fragment.tv_cancle: TextView get() = requireView().findViewById(R.id.tv_cancle)
val Fragment.et_search_content: EditText get() = requireView().findViewById(R.id.et_search_content)
val Fragment.tv_share: TextView get() = requireView().findViewById(R.id.tv_share)
val Fragment.tv_delete: TextView get() = requireView().findViewById(R.id.tv_delete)
val Fragment.tv_rename: TextView get() = requireView().findViewById(R.id.tv_rename)
/**
 * The view is typed as RecyclerView, so a different view type under this id in the layout fails
 * with ClassCastException on read.
 */
val Fragment.rv_document: RecyclerView get() = requireView().findViewById(R.id.rv_document)
val Fragment.iv_sort: ImageView get() = requireView().findViewById(R.id.iv_sort)
val Fragment.iv_add_fold: ImageView get() = requireView().findViewById(R.id.iv_add_fold)
