/*
 * Runs the album screen against a fake MediaStore provider that lists three small JPEGs of
 * distinct widths and one path that does not exist, so a decoded width shows which picture came
 * back. setUp writes the pictures into the companion's library before it registers the provider,
 * which reads that list at every query. Each test opens the album with an intent and taps the
 * choose control of list rows by adapter position. It then reads the selection counter, the toasts
 * and the activity's result intent. Koin is stopped after every test.
 */
package com.obmeren.ui.album

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.prefs.AgreementPrefs
import com.core.application.App
import com.data.bean.Photo
import com.jj.scan.starflash.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The in-app album: picking pages for a scan (result 701) and the per-card limits. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoAlbumActivityTest {

    /** The phone's picture library, as MediaStore lists it. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        /**
         * Projection, selection, arguments and sort order are ignored: every query returns one
         * DATA row per library entry, in library order, including the missing path.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { library.forEach { addRow(arrayOf(it)) } }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Before
    fun setUp() {
        AgreementPrefs.setAgreed(true)
        val app = RuntimeEnvironment.getApplication()
        (app as App).start()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Widths 61, 62 and 63 (60 + n) mark the pictures at positions 0, 1 and 2.
        library = (1..3).map { n ->
            File.createTempFile("lib$n", ".jpg").also { f ->
                FileOutputStream(f).use { Bitmap.createBitmap(60 + n, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }.path
        } + "/gone/missing.jpg"
        // The provider is registered under MediaStore.AUTHORITY, so the screen's MediaStore
        // queries reach Media.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * The looper is drained after setup so that work the screen posts while loading its list is
     * done before any assertion.
     */
    private fun album(intent: Intent): PhotoAlbumActivity =
        Robolectric.buildActivity(PhotoAlbumActivity::class.java, intent).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun choose(album: PhotoAlbumActivity, vararg positions: Int) {
        val list = album.findViewById<RecyclerView>(R.id.rv_photo_album)
        for (p in positions) {
            // 720 px is the 360dp screen width at xhdpi's 2x density. Measuring and laying out
            // before each tap makes a holder for position p exist, and a missing one fails at the
            // non-null assertion.
            list.measure(0, 0); list.layout(0, 0, 720, 4000)
            list.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<View>(R.id.ly_choose).performClick()
        }
    }

    private fun chosen(album: PhotoAlbumActivity) = album.findViewById<TextView>(R.id.tv_selector_number).text.toString()

    // the screen's clock stands still, so its copies fall in the same millisecond
    @Test
    @Config(instrumentedPackages = ["com.obmeren.ui.album.PhotoAlbumActivity"])
    fun albumImportReturns701WithCopiesOfTheChosenPictures() {
        val album = album(Intent().putExtra("contentType", 0))
        // The provider lists four paths but the list holds 3, one per existing file.
        assertEquals("missing files are not listed", 3, album.findViewById<RecyclerView>(R.id.rv_photo_album).adapter!!.itemCount)
        choose(album, 0, 2)
        assertEquals("已选择图片2张", chosen(album))
        album.findViewById<View>(R.id.tv_next_step).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(701, shadowOf(album).resultCode)
        val photo = shadowOf(album).resultIntent.getParcelableExtra<Photo>("photos")!!
        assertEquals(2, photo.paths!!.size)
        photo.paths!!.forEach { assertTrue(File(it).exists()); assertTrue(it !in library) }
        // Positions 0 and 2 were chosen, so the copies decode to widths 61 and 63.
        assertEquals("each copy keeps its own picture", listOf(61, 63), photo.paths!!.map { android.graphics.BitmapFactory.decodeFile(it).width })
        assertTrue(photo.title!!.startsWith("文档扫描"))
    }

    @Test
    fun cardTypeLimitsAndSingleChoice() {
        val twoSided = album(Intent().putExtra("contentType", 1).putExtra("cardType", "身份证"))
        choose(twoSided, 0, 1, 2)
        // A two-sided card allows two pictures: the third tap is refused with the limit toast.
        assertEquals("已选择图片2张", chosen(twoSided))
        assertEquals("最多支持选择2张", ShadowToast.getTextOfLatestToast())
        // Position 1 was chosen and 2 was not, so this unchooses one and chooses the other, which
        // leaves the count at 2.
        choose(twoSided, 1, 2)
        assertEquals("unchoosing is always allowed", "已选择图片2张", chosen(twoSided))

        val oneSided = album(Intent().putExtra("contentType", 1).putExtra("cardType", "护照"))
        choose(oneSided, 0, 1, 2)
        assertEquals("已选择图片3张", chosen(oneSided))

        // With these extras only one picture can be chosen.
        val retake = album(Intent().putExtra("contentType", 1).putExtra("cardType", "护照").putExtra("isagin", 1).putExtra("isSelectorqNumber", 1))
        choose(retake, 0, 1)
        assertEquals("已选择图片1张", chosen(retake))

        val recognition = album(Intent().putExtra("contentType", 3))
        choose(recognition, 0, 1)
        assertEquals("已选择图片1张", chosen(recognition))
        recognition.findViewById<View>(R.id.tv_next_step).performClick()
        val pages = shadowOf(recognition).resultIntent.getParcelableExtra<Photo>("photos")!!.paths!!
        // Position 1 has width 62, so the second tap replaced the first choice rather than being
        // refused.
        assertEquals("the last picture tapped", 62, android.graphics.BitmapFactory.decodeFile(pages.single()).width)
    }

    companion object {
        /**
         * The list is kept in the companion so that the provider instance Robolectric creates can
         * read the paths setUp wrote.
         */
        var library = listOf<String>()
    }
}
