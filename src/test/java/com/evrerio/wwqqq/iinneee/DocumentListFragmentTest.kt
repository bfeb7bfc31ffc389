/*
 * Drives the documents tab of MainActivity against the real Room database reached through
 * CacheModule's DAO. Tests seed FileEntity rows, open the tab, then tap rows, menus and dialogs.
 * After each action they poll with until, because database work answers off the main thread, until
 * both the stored rows and the adapter's names are as expected. A folder keeps its children as
 * JSON in its path field. Entries below the root have no rows of their own, and actions on them
 * rewrite the root row's JSON. The last test drives SimpleCameraViewModel directly and checks what
 * its LiveData observers receive.
 */
package com.evrerio.wwqqq.iinneee

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.prefs.AgreementPrefs
import app.db.dao.FileEntity
import app.util2.PrefsUtil
import com.core.application.App
import com.data.bean.Photo
import com.evrerio.wwqqq.hhooommm.DocumentDetailActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jj.scan.starflash.R
import com.jj.scan.starflash.vm.SimpleCameraViewModel
import com.obmeren.app.MainActivity
import com.storage.cache.CacheModule
import com.valneren.qllssss.SortDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.io.File

/** The documents tab on the main screen, over the real Room database, and the screens it opens. */
@RunWith(RobolectricTestRunner::class)
class DocumentListFragmentTest {
    /**
     * Kept so tests can pause and resume the activity to trigger the reload-on-resume path.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var frag: DocumentListFragment
    private val main get() = controller.get()
    /**
     * A getter, not a stored value, so each test reaches the CacheModule instance created after
     * tearDown cleared the last one.
     */
    private val dao get() = CacheModule.getInstance().fileDao()

    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
    }

    @After
    fun tearDown() {
        stopKoin()
        // the database object outlives the test's data folder: close it and let the next test open its own
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    /**
     * Polls cond every 20 ms with the main looper idled in between, and fails naming what after 5
     * seconds.
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Builds an unsaved file entity. lastModified defaults to created, and url holds a JSON list
     * of page paths, by default the single path "/p/<name>.jpg".
     */
    private fun file(name: String, created: Long, type: Int = 0, modified: Long = created, pages: List<String> = listOf("/p/$name.jpg")) =
        FileEntity().apply {
            this.name = name; this.created = created; this.type = type; lastModified = modified; url = Gson().toJson(pages)
        }

    /**
     * Builds an unsaved folder whose children are serialised as a JSON list into path. For
     * example, folder("F", 1, file("c", 4)) stores one child named c.
     */
    private fun folder(name: String, created: Long, vararg children: FileEntity) = FileEntity().apply {
        this.name = name; this.created = created; isFolder = true; path = Gson().toJson(children.toList())
    }

    /**
     * Inserts each row and writes the returned row id back into the entity, so later checks can
     * compare ids.
     */
    private fun seed(vararg rows: FileEntity) = runBlocking { rows.forEach { it.id = dao.insertFile(it).toInt() } }
    private fun rows() = runBlocking { dao.getAllFiles() }
    /**
     * Parses a folder's path JSON. The TypeToken supplies the element type that List<FileEntity>
     * loses at runtime.
     */
    private fun children(json: String): List<FileEntity> = Gson().fromJson(json, object : TypeToken<List<FileEntity>>() {}.type)
    /**
     * Names in the adapter's current order, which is what the list shows.
     */
    private fun names() = frag.getAdapter().data.map { it.name }
    private fun view(id: Int): View = main.findViewById(id)

    /** Starts the main screen, switches to the documents tab and waits for the list of [count] entries. */
    private fun open(count: Int) {
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("tag", "splash")).setup()
        view(R.id.tv_tab_document).performClick()
        // The tab click replaces the main container's fragment with the documents list.
        frag = main.supportFragmentManager.findFragmentById(R.id.fl_main_container) as DocumentListFragment
        // the first query must have answered, or its late answer overwrites what the test does next
        until("list loaded") { frag.viewModel.getLoadResult().value != null && frag.getAdapter().data.size == count && frag.isResumed }
    }

    /** Taps row [pos] of [rv] (or its child view [child]). */
    private fun tap(rv: RecyclerView, pos: Int, child: Int = 0) {
        // Pending adapter updates are applied before layout, so the positions match names().
        ShadowLooper.idleMainLooper()
        // A measure and layout pass at 1080x4000 binds a view holder for every row. The !! fails
        // if pos has no holder, which includes the -1 that tapRow passes for an unknown name.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        val item = rv.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (child == 0) item else item.findViewById(child)).performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Finds the row by its position in the adapter, so it still works after the list is re-sorted
     * or reloaded.
     */
    private fun tapRow(name: String, child: Int = 0) = tap(main.findViewById(R.id.rv_document), names().indexOf(name), child)

    /** Types [text] into the name dialog in front and confirms it. */
    private fun input(text: String) {
        // Fills the latest dialog's tv_content and presses its tv_confirm. The same helper serves
        // both new-folder and rename.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.tv_content).setText(text)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
    }

    /**
     * Defaults to the latest dialog. Callers that opened more dialogs in between pass the one they
     * kept.
     */
    private fun confirm(dialog: Dialog = ShadowDialog.getLatestDialog()) = dialog.findViewById<View>(R.id.u_tv_confirm).performClick()

    private fun menu(name: String, option: Int) {
        tapRow(name, R.id.iv_more)
        // The row's iv_more opens this dialog in the fragment's child manager under the tag
        // "moreFoldDialog".
        val dialog = frag.childFragmentManager.findFragmentByTag("moreFoldDialog") as DialogFragment
        dialog.requireView().findViewById<View>(option).performClick()
    }

    /**
     * Removes the intent it returns, so each call sees only screens started since the last call.
     */
    private fun started() = shadowOf(main).nextStartedActivity

    @Test
    fun listsNewestFirstWithEmptyViewAndReloadsAtRootWhenASaveAsks() {
        open(0)
        assertTrue(frag.getAdapter().hasEmptyView())
        // Rows are seeded while the activity is paused, so only the resume below can bring them
        // into the list.
        controller.pause()
        seed(file("a", 2), file("b", 3), folder("F", 1, file("c", 4)))
        PrefsUtil.put("isrefresh", true)
        controller.resume()
        // Newest created first: b (3), a (2), then F (1).
        until("reload") { names() == listOf("b", "a", "F") }
        assertFalse(frag.getAdapter().hasEmptyView())
        // Opening F moves the list one level down, which the reload must later undo.
        tapRow("F")
        assertEquals(listOf("c"), names())
        // a save screen asks for a reload: back at the root, once
        seed(file("d", 5))
        PrefsUtil.put("isrefresh", true)
        controller.pause().resume()
        until("reload at root") { names() == listOf("d", "b", "a", "F") }
        // The refresh flag sends the list back to level 0 and hides the back control.
        assertEquals(0, frag.currentLevel)
        assertEquals(View.GONE, view(R.id.tv_back_level).visibility)
        // The flag is reset after use, so the next resume does not reload again.
        assertFalse(PrefsUtil.getBoolean("isrefresh"))
        // pull to refresh reads the database again
        seed(file("e", 6))
        // Pull to refresh queries the database again without needing the flag.
        frag.onRefresh(main.findViewById(R.id.sry_content))
        until("refresh") { names().first() == "e" }
    }

    @Test
    fun searchChecksTheKeywordAndSearchActivityOpensTheMatches() {
        // Only two root rows exist, but the search must also look inside F's JSON and skip 照片.
        seed(file("年度报告", 1), folder("F", 2, file("月报告", 3, type = 6), file("照片", 4)))
        open(2)
        view(R.id.iv_search).performClick()
        val field = main.findViewById<EditText>(R.id.et_search_content)
        // A blank keyword shows a toast and starts nothing.
        field.setText("  ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast())
        assertNull(started())
        field.setText(" 报告 ")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val intent = started()
        assertEquals(SearchActivity::class.java.name, intent.component!!.className)
        // Surrounding spaces are trimmed before the keyword is passed on.
        assertEquals("报告", intent.getStringExtra("keyword"))

        val search = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val rv = search.findViewById<RecyclerView>(R.id.rv_search)
        val adapter = rv.adapter as com.stiaks.saappdlt.DocumentAdapter
        until("matches") { adapter.data.size == 2 }
        // Matches are ordered newest created first: 月报告 (3), then 年度报告 (1).
        assertEquals(listOf("月报告", "年度报告"), adapter.data.map { it.name })
        tap(rv, 0)
        // The type 6 match opens LLASSTO. The type 0 match below opens the detail screen with its
        // own row id.
        assertEquals(LLASSTO::class.java.name, shadowOf(search).nextStartedActivity.component!!.className)
        tap(rv, 1)
        val detail = shadowOf(search).nextStartedActivity
        assertEquals(DocumentDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(rows().first { it.name == "年度报告" }.id, detail.getIntExtra("id", -1))
    }

    @Test
    fun entriesOpenFoldersTwoLevelsDeepFilesAndResultScreens() {
        // A real 8x8 PNG, so the result viewer has something it can decode and show.
        val picture = File.createTempFile("page", ".png").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Root rows 文件 (1) and F (2). F holds G (3), which holds g1, and the type 4 entry 结果 (5).
        seed(file("文件", 1, pages = listOf("/p/1.jpg", "/p/2.jpg")),
            folder("F", 2, folder("G", 3, file("g1", 4)), file("结果", 5, type = 4, pages = listOf(picture.path))))
        open(2)
        tapRow("文件")
        val detail = started()
        assertEquals(DocumentDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(rows().first { it.name == "文件" }.id, detail.getIntExtra("id", -1))
        val shown = Robolectric.buildActivity(DocumentDetailActivity::class.java, detail).setup().get()
        // The page count comes from the two entries in 文件's url JSON.
        assertEquals("共2页", shown.findViewById<TextView>(R.id.tv_page_count).text.toString())
        assertEquals(2, shown.findViewById<RecyclerView>(R.id.rv_pages).adapter!!.itemCount)

        tapRow("F")
        assertEquals(listOf("结果", "G"), names())
        assertEquals(View.VISIBLE, view(R.id.tv_back_level).visibility)
        tapRow("结果")
        val result = started()
        assertEquals(LLASSTO::class.java.name, result.component!!.className)
        // The Photo extra carries the result entry's page list unchanged.
        assertEquals(listOf(picture.path), result.getParcelableExtra<Photo>("photos")!!.imageUrls())
        val viewer = Robolectric.buildActivity(LLASSTO::class.java, result).setup().get()
        until("result image") { viewer.findViewById<ImageView>(R.id.iv_translation_content).drawable != null }

        tapRow("G")
        assertEquals(listOf("g1"), names())
        // At the second level the add-folder button is hidden, so folders cannot be created any
        // deeper.
        assertEquals(View.GONE, view(R.id.iv_add_fold).visibility)
        tapRow("g1")
        // g1 lives only inside F's JSON, so the detail screen gets the row id of the root row F.
        assertEquals(rows().first { it.name == "F" }.id, started().getIntExtra("id", -1))
        view(R.id.tv_back_level).performClick()
        assertEquals(listOf("结果", "G"), names())
        view(R.id.tv_back_level).performClick()
        // Each back press goes up one level. The root shows F (2) before 文件 (1).
        assertEquals(listOf("F", "文件"), names())
        assertEquals(View.GONE, view(R.id.tv_back_level).visibility)
    }

    @Test
    fun newFolderThenItsMenuRenamesAndDeletesAfterAConfirm() {
        open(0)
        view(R.id.iv_add_fold).performClick()
        input("新建A")
        // Waits for the database row and the list both, so the menu below acts on a listed row.
        until("folder saved") { rows().singleOrNull()?.run { isFolder && name == "新建A" } == true && names() == listOf("新建A") }
        menu("新建A", R.id.tv_rename)
        input("改名A")
        until("folder renamed") { rows().single().name == "改名A" }
        menu("改名A", R.id.tv_delete)
        confirm()
        until("folder deleted") { rows().isEmpty() && names().isEmpty() }
    }

    @Test
    fun twoNewFoldersAreListedOnceEachWithTheirOwnRowIds() {
        open(0)
        for (name in listOf("新建A", "新建B")) {
            view(R.id.iv_add_fold).performClick()
            input(name)
            // Waits until the view model reports this row's id, so the second folder is created
            // only after the first has been reported.
            until("$name saved") { rows().find { it.name == name }?.let { it.id.toLong() == frag.viewModel.getFileId().value } == true }
        }
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("新建B", "新建A"), names())
        // Each listed folder carries its own row id, with no duplicate or swapped ids.
        assertEquals(rows().associate { it.name to it.id }, frag.getAdapter().data.associate { it.name to it.fileId })
    }

    @Test
    fun twoFoldersDeletedOneAfterTheOtherLeaveOnlyTheThird() {
        seed(folder("A", 1), folder("B", 2), folder("C", 3))
        open(3)
        // Each delete asks for confirmation first.
        menu("C", R.id.tv_delete)
        confirm()
        until("C deleted") { rows().size == 2 && names() == listOf("B", "A") }
        menu("A", R.id.tv_delete)
        confirm()
        until("A deleted") { rows().map { it.name } == listOf("B") }
        // Gives any late reload time to land, then checks that A has not come back.
        Thread.sleep(100)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("B"), names())
    }

    @Test
    fun selectedFilesAreSharedRenamedAndDeletedAfterAConfirm() {
        seed(file("a", 1), file("b", 2))
        open(2)
        tapRow("a", R.id.iv_selecet)
        // Selecting one file shows the bottom action bar with rename.
        assertEquals(View.VISIBLE, view(R.id.ly_buttom_action).visibility)
        assertEquals(View.VISIBLE, view(R.id.tv_rename).visibility)
        tapRow("b", R.id.iv_selecet)
        // Rename is offered only for a single selection.
        assertEquals(View.GONE, view(R.id.tv_rename).visibility)
        view(R.id.tv_share).performClick()
        val share = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals(2, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)
        // Sharing clears the selection and hides the bar.
        assertEquals(View.GONE, view(R.id.ly_buttom_action).visibility)
        assertTrue(frag.getAdapter().data.none { it.isSelected })

        tapRow("a", R.id.iv_selecet)
        view(R.id.tv_rename).performClick()
        input("a2")
        // Compared sorted, because the rename may change the list's order.
        until("renamed") { rows().map { it.name }.sorted() == listOf("a2", "b") }

        view(R.id.tv_all_selector).performClick()
        assertTrue(frag.getAdapter().data.all { it.isSelected })
        view(R.id.tv_delete).performClick()
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        // Delete asks first, and nothing is removed before the confirm.
        assertEquals(2, rows().size)
        confirm(ask)
        until("deleted") { rows().isEmpty() && names().isEmpty() }
    }

    @Test
    fun theSortDialogOrdersByCreatedModifiedAndNameEachWay() {
        // Created order is b 1, a 2, c 3. Modified order is b 30, a 10, c 20.
        seed(file("b", 1, modified = 30), file("a", 2, modified = 10), file("c", 3, modified = 20))
        open(3)
        // Each button and its expected order. Created ascending gives "bac" and descending "cab".
        // Modified descending gives "bca" (30, 20, 10) and ascending "acb". Name gives "abc" and
        // "cba".
        val orders = listOf(
            R.id.rv_sort_creat_u to "bac", R.id.rv_sort_creat to "cab", R.id.rv_sort_update to "bca",
            R.id.rv_sort_update_u to "acb", R.id.rb_sort_a to "abc", R.id.rb_sort_z to "cba"
        )
        for ((button, expected) in orders) {
            view(R.id.iv_sort).performClick()
            ShadowLooper.idleMainLooper()
            // single() fails if an earlier sort dialog was left open.
            val dialog = frag.childFragmentManager.fragments.filterIsInstance<SortDialog>().single()
            dialog.requireView().findViewById<View>(button).performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(expected, names().joinToString(""))
        }
    }

    @Test
    fun renameDeleteAndNewFolderBelowTheRootRewriteTheNestedJsonOfTheRootRow() {
        // One root row F holding G (with g1 and g2), f1 and f2. Every change below must land in
        // F's JSON.
        seed(folder("F", 1, folder("G", 2, file("g1", 3), file("g2", 4)), file("f1", 5), file("f2", 6)))
        open(1)
        val root = { rows().single() }
        tapRow("F")
        // Inside F the order is newest first: f2 (6), f1 (5), G (2).
        assertEquals(listOf("f2", "f1", "G"), names())
        view(R.id.iv_add_fold).performClick()
        input("H")
        // The new folder H appears in the root row's JSON, not as a new row.
        until("new folder nested") { children(root().path).any { it.name == "H" && it.isFolder } }
        tapRow("f1", R.id.iv_selecet)
        view(R.id.tv_rename).performClick()
        input("f1x")
        until("level 1 rename") { children(root().path).any { it.name == "f1x" } }
        tapRow("f2", R.id.iv_selecet)
        view(R.id.tv_delete).performClick()
        confirm()
        until("level 1 delete") { children(root().path).map { it.name }.sorted() == listOf("G", "H", "f1x") }

        tapRow("G")
        tapRow("g1", R.id.iv_selecet)
        view(R.id.tv_rename).performClick()
        input("g1x")
        // Reads G's children two JSON levels down inside the root row.
        val g = { children(children(root().path).single { it.name == "G" }.path).map { it.name }.sorted() }
        until("level 2 rename") { g() == listOf("g1x", "g2") }
        tapRow("g2", R.id.iv_selecet)
        view(R.id.tv_delete).performClick()
        confirm()
        until("level 2 delete") { g() == listOf("g1x") }

        view(R.id.tv_back_level).performClick()
        menu("H", R.id.tv_delete)
        confirm()
        until("folder deleted at level 1") { children(root().path).map { it.name }.sorted() == listOf("G", "f1x") }
        // After all these changes the table still holds only the root row.
        assertEquals(listOf("F"), rows().map { it.name })
    }

    /** The view model's file jobs reach observers attached before the job starts. */
    @Test
    fun observersAttachedBeforeAJobHearItsIdKeyAndQueriedFile() {
        // Built directly, outside Koin and any activity.
        val vm = SimpleCameraViewModel()
        val ids = ArrayList<Long>()
        val keys = ArrayList<String>()
        val files = ArrayList<FileEntity?>()
        vm.fileId.observeForever { ids.add(it) }
        vm.resultKey.observeForever { keys.add(it) }
        vm.currentFile.observeForever { files.add(it) }

        val file = FileEntity().apply { name = "a" }
        // Only fileId is awaited here. The next check expects resultKey to hold just
        // "save_insert", so this insert's key does not reach resultKey.
        vm.insertFile(file, "complate_insert_flod")
        until("inserted id") { ids.size == 1 }
        vm.insertFile(FileEntity().apply { name = "b" }, "save_insert")
        until("insert key") { keys == listOf("save_insert") }
        // Reuses the first insert's id, so the update, query and delete all act on that row.
        file.id = ids[0].toInt()
        file.name = "a2"
        vm.updateFile(file, "save_update")
        until("update key") { keys == listOf("save_insert", "save_update") }
        vm.queryFile(file.id)
        // queryFile posts the row it read to currentFile, which here carries the renamed name.
        until("queried file") { files.size == 1 }
        assertEquals("a2", files[0]!!.name)
        vm.deleteFile(file, "complate_delete_fold")
        // Checks only the last key, since the earlier keys were already checked above.
        until("delete key") { keys.last() == "complate_delete_fold" }
    }
}
