// Part of the CameraX stand-in (androidx.camera, replaced because these machines have no camera).
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Binds use cases to a lifecycle owner. The stand-in camera is always there, so the provider is
 * ready at once; bound use cases are unbound when their owner is destroyed.
 */
class ProcessCameraProvider private constructor() {

    private val bound = ArrayList<UseCase>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase?) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    useCases.forEach { unbind(it) }
                }
            }
        })
        // Use cases start at once, whatever the owner's state, and the selector is ignored;
        // CameraX runs them only while the owner is started.
        for (useCase in useCases) {
            if (useCase != null && !bound.contains(useCase)) {
                bound.add(useCase)
                useCase.onBind()
            }
        }
    }

    private fun unbind(useCase: UseCase?) {
        if (useCase != null && bound.remove(useCase)) useCase.onUnbind()
    }

    fun unbindAll() {
        val all = ArrayList(bound)
        all.forEach { unbind(it) }
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Ready(instance)
    }

    /** A future that already holds its value. */
    private class Ready<T>(private val value: T) : ListenableFuture<T> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): T = value
        override fun get(timeout: Long, unit: TimeUnit): T = value
    }
}
