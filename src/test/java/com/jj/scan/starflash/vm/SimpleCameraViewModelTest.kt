package com.jj.scan.starflash.vm

import app.config.prefs.AgreementPrefs
import app.db.dao.FileEntity
import com.core.application.App
import com.storage.cache.CacheModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServers

/** The view model's file jobs over the real Room database. */
@RunWith(RobolectricTestRunner::class)
class SimpleCameraViewModelTest {
    @Before
    fun setUp() {
        StandInServers.startAndConfigure()
        AgreementPrefs.setAgreed(true)
        (RuntimeEnvironment.getApplication() as App).start()
    }

    @After
    fun tearDown() {
        stopKoin()
        CacheModule::class.java.getDeclaredField("instance").apply { isAccessible = true }.also {
            (it.get(null) as CacheModule?)?.close()
            it.set(null, null)
        }
    }

    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun observersAttachedBeforeAJobHearItsIdKeyAndQueriedFile() {
        val vm = SimpleCameraViewModel()
        val ids = ArrayList<Long>()
        val keys = ArrayList<String>()
        val files = ArrayList<FileEntity?>()
        vm.fileId.observeForever { ids.add(it) }
        vm.fileName.observeForever { keys.add(it) }
        vm.currentFile.observeForever { files.add(it) }

        val file = FileEntity().apply { name = "a" }
        vm.insertFile(file, "complate_insert_flod")
        until("inserted id") { ids.size == 1 }
        vm.insertFile(FileEntity().apply { name = "b" }, "save_insert")
        until("insert key") { keys == listOf("save_insert") }
        file.id = ids[0].toInt()
        file.name = "a2"
        vm.updateFile(file, "save_update")
        until("update key") { keys == listOf("save_insert", "save_update") }
        vm.queryFile(file.id)
        until("queried file") { files.size == 1 }
        assertEquals("a2", files[0]!!.name)
        vm.deleteFile(file, "complate_delete_fold")
        until("delete key") { keys.last() == "complate_delete_fold" }
    }
}
