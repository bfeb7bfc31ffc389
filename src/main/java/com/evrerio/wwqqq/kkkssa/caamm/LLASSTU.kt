/*
 * Shows a four-column grid of the device's images, headed by a camera cell, lets the user pick one
 * image and forwards its path to a next screen chosen by `type`. initData builds the grid and
 * either loads photos straight away or first goes through the album and permission dialogs. Grid
 * clicks either start LLASSTV for a capture or switch the single selection held in selectedMap and
 * selectedPaths. onActivityResult takes the captured path, registers it with the media store,
 * reloads the grid a second later and marks position 1. proceedToNextStep reads selectedPaths[0]
 * and starts the activity that matches `type`.
 */
package com.evrerio.wwqqq.kkkssa.caamm

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidx.utilcode.CoreMmkvUtils
import com.evrerio.wwqqq.base.BaseActivity
import com.evrerio.wwqqq.kkkssa.daaae.LLASSTR
import com.bramerel.cartoon.ui.activity.PictureEffectActivity
import com.jj.scan.starflash.R
import com.media.entity.PhotoItem as PhotoBean
import app.feature.core.api.dialog.AgeSelectDialog
import app.ui.common.AlbumDialog
import app.dialog.core.PermissionDialog
import app.permission.core.PermissionRequester
import app.util.core.ClickHelper as ClickBinder
import app.util.core.FeedbackRepository
import app.util2.PrefsUtil
import app.util.common.ThemeHelper
import app.util.core.ToastUtils
import java.io.File
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class LLASSTU : BaseActivity() {
    /**
     * Created on first use in the type 4 branch and reused after that; its callback is set again
     * on each tap.
     */
    private var ageDialog: AgeSelectDialog? = null
    private var permissionDialog: PermissionDialog? = null
    var albumDialog: AlbumDialog? = null
    /**
     * Read from the "isCameraToGallery" extra; when true, "111" is posted on EventBus at a camera
     * click and after leaving for types 22, 10, 11 and 23.
     */
    var cameraToGallery = false
    var adapter: DisplayStyleAdapter? = null
    /**
     * Passed by openCamera to startActivityForResult and matched in onActivityResult.
     */
    private val requestCode = 1

    /**
     * The adapter is given this same list, so loadPhotos refills it in place and then notifies the
     * adapter.
     */
    private val photoBeans: MutableList<PhotoBean> = mutableListOf()
    /**
     * Defaults to 1 when the extra is missing; it is passed to the adapter and decides the next
     * screen in proceedToNextStep.
     */
    var type = 1
    /**
     * Keyed by adapter position; every new selection clears it first, so it holds at most one
     * entry.
     */
    var selectedMap: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Filled only by onActivityResult when type is 7.
     */
    val firstStepPaths: MutableList<String> = mutableListOf()
    /**
     * Holds at most one path, because each selection clears it first; proceedToNextStep uses index
     * 0.
     */
    val selectedPaths: MutableList<String> = mutableListOf()
    
    private val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    override fun getLayoutId(): Int
        = R.layout.a_display_style

    override fun initListeners() {
        // Close button finishes the activity
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        // The confirm button runs proceedToNextStep through ClickBinder rather than a plain
        // listener.
        ClickBinder.bindClick(findViewById<TextView>(R.id.tv_sure)) {
            proceedToNextStep()
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Written on every launch of this screen.
        CoreMmkvUtils.set("isFirst", true)
        val rlView = findViewById<RelativeLayout>(R.id.rl)
        ThemeHelper.setup(this, rlView)
        ThemeHelper.init(this)
        type = intent.getIntExtra("type", 1)
        intent.getStringExtra("again")
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        // Four columns, which the span lookup below divides up.
        val mLayoutManager = GridLayoutManager(this, 4)
        mLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = mLayoutManager
        // With no item animator, notifyItemChanged redraws a cell without a change animation.
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = DisplayStyleAdapter(this, photoBeans, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // With storage access already granted the grid fills at once; otherwise showAlbumDialog
        // decides between the intro dialog, loading and the permission dialog.
        if (FeedbackRepository.hasPermissions(storagePermissions, this)) {
            loadPhotos(this)
        } else {
            showAlbumDialog()
        }

        // Items of view type 2 span three of the four columns
        adapter!!.setGridSpanSizeLookup { gridLayoutManager, i, i2 ->
            if (i == 1) {
                // i is the view type; type 1 and any type other than 2 take a single column.
                1
            } else if (i == 2) {
                3
            } else {
                1
            }
        }

        // The bean is read for every child click, the camera cell included.
        adapter!!.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val bean = baseQuickAdapter.data[i] as PhotoBean
            when (view.id) {
                R.id.item_camera -> { // Camera click
                    if (cameraToGallery) EventBus.getDefault().post("111")
                    if (FeedbackRepository.hasPermissions(cameraPermissions, this)) {
                        openCamera()
                    } else {
                        requestCameraPermission()
                    }
                }

                R.id.item_select -> { // Select button click
                    // Tapping the cell that is already selected clears all selection; tapping any
                    // other cell clears the old one and selects this one, so one image at most is
                    // selected.
                    if (selectedMap.containsKey(i)) {
                        selectedMap.clear()
                        adapter!!.clearSelections()
                        selectedPaths.clear()
                        // Only this cell is redrawn, since it was the only one selected.
                        baseQuickAdapter.notifyItemChanged(i);
                    } else {
                        selectedMap.clear()
                        adapter!!.clearSelections()
                        selectedPaths.clear()
                        selectedMap[i] = true
                        val url = bean.url
                        selectedPaths.add(url)
                        adapter!!.setSelected(i, true)
                        // A full refresh also redraws the cell that was selected before.
                        baseQuickAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only camera results that come back with RESULT_OK and data are handled.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            val imageUri = data.getStringExtra("imageUri")
            if (imageUri != null) {
                // A MediaStore row pointing at the path is inserted unless the maker is OPPO or
                // XIAOMI on API 29 or higher; for example a XIAOMI phone on API 30 skips the
                // insert but still sends the scan broadcast below. Any exception from the insert
                // is ignored.
                if (Build.MANUFACTURER.uppercase(Locale.getDefault()) != "OPPO" || Build.VERSION.SDK_INT < 29) {
                    if (Build.MANUFACTURER.uppercase(Locale.getDefault()) != "XIAOMI" || Build.VERSION.SDK_INT < 29) {
                        try {
                            val contentValues = ContentValues()
                            contentValues.put("_data", imageUri)
                            contentValues.put("mime_type", "image/png")
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        } catch (e: Exception) {
                        }
                    }
                }

                sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://$imageUri")))
                // The grid is rebuilt one second after the broadcast, through the same permission
                // check used at start.
                Handler().postDelayed({ checkStoragePermissionAndLoad() }, 1000L)
                // Earlier state is cleared so that only position 1, the first cell after the
                // camera cell, ends up marked.
                adapter!!.clearSelections()
                selectedMap.clear()
                firstStepPaths.clear()
                selectedPaths.clear()
                selectedMap[1] = true
                // Type 7 puts the path in firstStepPaths, shows it as checked and labels the
                // button as step one of two; other types put it in selectedPaths as a normal
                // selection.
                if (type == 7) {
                    firstStepPaths.add(imageUri)
                    adapter!!.setChecked(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步1/2"
                } else {
                    selectedPaths.add(imageUri)
                    adapter!!.setSelected(1, true)
                    findViewById<TextView>(R.id.tv_sure).text = "下一步"
                }
                adapter?.notifyItemChanged(1)
            }
        }
    }

    /**
     * With no selected path a toast is shown; a type not listed below does nothing at all.
     */
    fun proceedToNextStep() {
        if (selectedPaths.size > 0) {
            when (type) {
                4 -> {
                    if (ageDialog == null) {
                        ageDialog = AgeSelectDialog(this)
                    }
                    // The callback is replaced on each call, so the latest selectedPaths is the
                    // one used.
                    ageDialog!!.setCallback(object : AgeSelectDialog.Callback {
                        override fun onAgeSelected(age: Int) {
                            val intent = Intent(this@LLASSTU, LLASSTR::class.java).apply {
                                putExtra("type", this@LLASSTU.type)
                                putExtra("imageUri", selectedPaths[0])
                                // The age chosen in the dialog goes to LLASSTR as "target_age",
                                // together with type and the selected path.
                                putExtra("target_age", age)
                            }
                            startActivity(intent)
                            finish()
                        }

                        override fun cancel() {
                        }
                    })
                    ageDialog!!.show()
                }

                // Type 22 goes to PictureEffectActivity, while types 10, 11 and 23 go to LLASSTR;
                // each passes type and the first selected path, then finishes this screen.
                22 -> {
                    val intent = Intent(this, PictureEffectActivity::class.java).apply {
                        putExtra("type", this@LLASSTU.type)
                        putExtra("imageUri", selectedPaths[0])
                    }
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                10 -> {
                    val intent = Intent(this, LLASSTR::class.java).apply {
                        putExtra("type", this@LLASSTU.type)
                        putExtra("imageUri", selectedPaths[0])
                    }
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                11, 23 -> {
                    val intent = Intent(this, LLASSTR::class.java).apply {
                        putExtra("type", this@LLASSTU.type)
                        putExtra("imageUri", selectedPaths[0])
                    }
                    startActivity(intent)
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
            }
        } else {
            ToastUtils.show("未选择照片")
        }
    }

    fun openCamera() {
        // "isTake" is set to true, and the captured path comes back to onActivityResult as
        // "imageUri".
        val intent: Intent = Intent(this, LLASSTV::class.java)
        intent.putExtra("isTake", true)
        startActivityForResult(intent, requestCode)
    }

    /**
     * A new dialog is made on each call; camera paths pass 1 and storage paths pass 2.
     */
    fun showPermissionDialog(type: Int) {
        permissionDialog = PermissionDialog(this, type)
        permissionDialog!!.setCallback(object : PermissionDialog.Callback {
            override fun onConfirm() {
                FeedbackRepository.requestStorage(this@LLASSTU)
            }
        })
        permissionDialog!!.show()
    }

    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        // A grant loads the grid; both kinds of denial show the same type 2 dialog.
        PermissionRequester(this).request(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                // Granted
                loadPhotos(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                // Deny but not check 'Never';
                showPermissionDialog(2)
            } else {
                // Deny and check 'Never'
                showPermissionDialog(2)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        // The system prompt is asked for only while "isHomeFragmentReqPer2" is absent, and it is
        // stored before asking; after that a missing permission shows the dialog instead.
        if (!PrefsUtil.contains("isHomeFragmentReqPer2")) {
            PrefsUtil.put("isHomeFragmentReqPer2", true)
            PermissionRequester(this).request(*cameraPermissions).subscribe { permission ->
                if (permission.granted) {
                    // Granted
                    openCamera()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    // Deny but not check 'Never';
                    showPermissionDialog(1)
                } else {
                    // Deny and check 'Never'
                    showPermissionDialog(1)
                }
            }
        } else {
            if (FeedbackRepository.hasPermissions(cameraPermissions, this)) {
                openCamera()
            } else {
                showPermissionDialog(1)
            }
        }
    }

    fun showAlbumDialog() {
        // This code sets "isHuoshanAlbum1" only on confirm, so closing the intro dialog without
        // confirming shows it again next time.
        if (!PrefsUtil.contains("isHuoshanAlbum1")) {
            if (albumDialog == null) {
                albumDialog = AlbumDialog(this)
            }
            albumDialog!!.setCallback(object : AlbumDialog.Callback {
                override fun onConfirm() {
                    PrefsUtil.put("isHuoshanAlbum1", true)
                    requestStoragePermission()
                }
            })
            albumDialog!!.show()
            // The tab is set after show() has been called.
            albumDialog!!.setSelectedTab(0)
        } else {
            if (FeedbackRepository.hasPermissions(storagePermissions, this)) {
                loadPhotos(this)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    private fun checkStoragePermissionAndLoad() {
        if (FeedbackRepository.hasPermissions(storagePermissions, this@LLASSTU)) {
            loadPhotos(this@LLASSTU)
        } else {
            showAlbumDialog()
        }
    }


    /**
     * Rebuilds photoBeans as the camera cell followed by image files that exist, and returns their
     * paths, or null when the query gives no cursor or no rows.
     */
    fun loadPhotos(context: Context): List<String>? {
        photoBeans.clear()
        photoBeans.add(PhotoBean("", 4)) // camera cell, always first
        val photosList = mutableListOf<String>()
        val uri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)

        // A null cursor or a query with no rows returns null and leaves only the camera cell.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // The DATA column is looked up on each row; getColumnIndexOrThrow throws if it is
                // missing.
                val index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val path: String = cursor.getString(index)
                // Takes the text after the last dot: "/a/b.JPG" gives "JPG", which passes as
                // "jpg"; a path with no dot yields the whole path and is filtered out.
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length)
                if (suffix.lowercase(Locale.getDefault()) == "jpg"
                    || suffix.lowercase(Locale.getDefault()) == "png"
                    || suffix.lowercase(Locale.getDefault()) == "jpeg"
                    || suffix.lowercase(Locale.getDefault()) == "bmp"
                ) {

                    // Check if file exists
                    if (File(path).exists()) {
                        // Rows whose file no longer exists on disk are skipped.
                        photosList.add(path)
                    }
                }
            }
            cursor.close()
            // Paths are added in reverse row order after the camera cell, each as type 1; the
            // returned list keeps the original order.
            photosList.reversed().mapTo(photoBeans) { path ->
                PhotoBean(path, 1)
            }
            adapter?.notifyDataSetChanged()
            return photosList
        }
        cursor?.close()
        adapter?.notifyDataSetChanged()
        return null
    }
}
