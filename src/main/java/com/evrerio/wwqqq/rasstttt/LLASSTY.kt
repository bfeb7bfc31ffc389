/*
 * Lets the user pick photos from the device image store and hands a copy back to the caller. On
 * start it loads photos if the storage permissions are held; otherwise it shows an explanation
 * dialog, then a permission request or a settings prompt. Taps on an item's selector toggle it
 * through the adapter, while selectedCount tracks the total against maxSelectCount. The next-step
 * button copies each selected file into a new album file and, once the copies match the count,
 * returns the last path with result code 701 and finishes.
 */
package com.evrerio.wwqqq.rasstttt

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.album.core.model.AlbumFiles
import app.album.core.model.AlbumPhoto
import app.ui.common.AlbumDialog as AlbumAccessDialog
import app.dialog.core.PermissionDialog
import app.permission.core.PermissionRequester
import app.util.core.ClickHelper as ClickUtils
import app.util.core.FeedbackRepository
import app.util2.Navigator
import app.util2.PrefsUtil
import app.util.core.ToastUtils
import com.evrerio.wwqqq.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.gyf.immersionbar.ImmersionBar
import com.jj.scan.starflash.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

class LLASSTY : BaseActivity() {
    private var albumDialog: AlbumAccessDialog? = null
    override fun initListeners() {}
    override fun initData(savedinstancestate: Bundle?) {
        PrefsUtil.put("isFirst", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // This overrides the field's default of 20, so only one photo can be picked here.
        maxSelectCount = 1
        val ly_top_title = findViewById<View>(R.id.ly_top_title)
        Navigator.fitTitleBar(this, ly_top_title)

        ImmersionBar.with(this).statusBarDarkFont(false).init()
        if (FeedbackRepository.hasPermissions(permissions, this)) {
            loadAlbumPhotos(this)
        } else {
            showAlbumDialog()
        }
        adapter.setOnItemChildClickListener { _: BaseQuickAdapter<*, *>, view: View, position: Int ->
            if (view.id == R.id.iv_selector) {
                // A new selection is refused with a toast once the limit is reached, but an
                // already-selected item can still be deselected.
                if (selectedCount == maxSelectCount && !photos[position].isSelected()) {
                    ToastUtils.show("最多支持选择" + maxSelectCount + "张")
                } else {
                    adapter.toggleSelected(position)
                    // The adapter flips the flag first, so reading it afterward tells which way
                    // the count must move.
                    if (photos[position].isSelected()) {
                        selectedCount++
                    } else {
                        selectedCount--
                    }
                }
                // The label is refreshed after every selector tap, including refused ones.
                findViewById<TextView>(R.id.tv_selector_number).text = "已选择图片" + selectedCount + "张"
            }
        }
        val v = findViewById<TextView>(R.id.tv_next_step)
        ClickUtils.setOnSingleClick(v, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                if (selectedCount > 0) {
                    copySelectedPhotos()
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })
    }

    override
    fun getLayoutId(): Int
        = R.layout.newacyivit_photo_selector

    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos() {
        // 获取选中的照片路径
        selectedPaths = mutableListOf()
        for (i in photos.indices) {
            if (photos[i].isSelected()) {
                val photoPath: String? = photos[i].getPath()
                // Photos with a null or empty path are skipped without being copied.
                if (photoPath.isNullOrEmpty()) continue
                // Selected photos whose file has vanished or fails to copy are skipped, so fewer
                // copies than selectedCount can exist and no result is returned then.
                if (File(photoPath).exists()) {
                    // 获取目标文件路径

                    val targetFile = AlbumFiles.newFile(
                        this, "${System.currentTimeMillis()}.jpg"
                    )

                    // 复制文件
                    if (copyFile(photoPath, targetFile.absolutePath!!) != 0) continue

                    // 将目标文件路径添加到 List 中
                    selectedPaths.add(targetFile.absolutePath!!)

                    // With a limit of one, the first successful copy makes the list size equal
                    // selectedCount, so the result is returned and the activity finishes.
                    if (selectedPaths.size == selectedCount) {
                        returnResult(targetFile.absolutePath)
                    }

                }
            }
        }
    }

    private fun copyFile(
        oldPath: String,
        newPath: String
    ): Int { // 复制文件
        try {
            // 关闭流: use closes both streams on success and on error
            FileInputStream(oldPath).use { inStream ->
                FileOutputStream(newPath).use { fs ->
                    var byteread: Int // 读入的字节数
                    // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the
                    // loop, and only the bytes actually read are written.
                    val buffer = ByteArray(1024)
                    while ((inStream.read(buffer).also { byteread = it }) > 0) {
                        fs.write(buffer, 0, byteread)
                    }
                }
            }
            // A result of 0 tells copySelectedPhotos the copy succeeded, and only then is the new
            // path recorded.
            return 0
        } catch (e: Exception) {

        }

        // Any failure to open, read or write yields -1, and the caller skips that photo.
        return -1
    }

    private fun returnResult(photoPath: String?) {
        //带回路径
        val intent = Intent()
        intent.putExtra("photos", photoPath)
        // The caller receives a single path under the "photos" extra together with result code
        // 701.
        setResult(701, intent)
        finish()
    }

    fun loadAlbumPhotos(context: Context) {
        // Clearing first keeps a reload after a permission grant from duplicating entries.
        photos.clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val cr = context.contentResolver
        val cursor = cr.query(uri, null, null, null, null)
        // With a missing or empty cursor, the method returns early only on SDK versions below 14.
        if (null == cursor || cursor.count <= 0) {
            try {
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    cursor?.close()
                    return
                }
            } catch (ignored: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // The extension is the text after the last dot, lowercased; for example, IMG.JPEG
            // gives jpeg, which passes the filter, while a .gif file is skipped.
            val photoType = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase(Locale.getDefault())
            when (photoType) {
                "jpg", "png", "jpeg", "bmp" -> {}
                else -> continue
            }
            // Store entries whose file no longer exists on disk are dropped.
            if (File(path).exists()) {
                val albumPhoto = AlbumPhoto()
                albumPhoto.setPath(path)
                photos.add(albumPhoto)
            }
        }
        cursor.close()
        // The adapter is attached only after the list is built, then given the loaded photos.
        findViewById<RecyclerView>(R.id.rv_photo_album).adapter = adapter
        adapter.setNewInstance(photos)
    }

    @SuppressLint("CheckResult")
    private fun showAlbumDialog() {
        // The explanation dialog appears until the user confirms it once; the saved flag then
        // sends later starts straight to the permission check or the settings prompt.
        if (!PrefsUtil.getBoolean("istransAlbum1")) {
            if (albumDialog == null) {
                albumDialog = AlbumAccessDialog(this)
            }
            albumDialog!!.setOnConfirmListener(object : AlbumAccessDialog.OnConfirmListener {
                override fun onConfirm() {
                    PrefsUtil.put("istransAlbum1", true)
                    askStoragePermissions()
                }
            })
            albumDialog!!.show()
            albumDialog!!.setMode(0)
        } else {
            if (FeedbackRepository.hasPermissions(permissions, this)) {
                loadAlbumPhotos(this)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    private fun showPermissionDialog(type: Int) {
        // The dialog is created once and reused, so the type only takes effect on the first call.
        if (permissionDialog == null) {
            permissionDialog = PermissionDialog(this, type)
        }
        permissionDialog!!.setOnConfirmListener(object : PermissionDialog.OnConfirmListener {
            override fun onConfirm() {
                // Confirming opens the settings screen so the user can grant the permissions
                // there.
                FeedbackRepository.openSettings(this@LLASSTY)
            }
        })
        permissionDialog!!.show()
    }

    @SuppressLint("CheckResult")
    private fun askStoragePermissions() {
        // Both denial branches show the same settings prompt, whether or not a rationale could
        // still be shown.
        PermissionRequester(this).request(*permissions).subscribe {
            if (it.granted) {
                loadAlbumPhotos(this)
            } else if (it.shouldShowRationale) {
                showPermissionDialog(2)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * The same pair is used for the initial check and for the runtime request.
     */
    private val permissions = arrayOf(
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val adapter by lazy {
        AlbumPhotoAdapter(this)
    }
    /**
     * Shared by the loader, the adapter's item clicks and the copy step, which all index it by the
     * same positions.
     */
    private var photos: MutableList<AlbumPhoto> = ArrayList()
    private var selectedCount = 0
    private var permissionDialog: PermissionDialog? = null
    /**
     * Rebuilt on each next-step press, so its size counts only the copies made in that pass.
     */
    private var selectedPaths: MutableList<String> = ArrayList()

    var maxSelectCount = 20
    override fun onResume() {
        super.onResume()
    }
}
