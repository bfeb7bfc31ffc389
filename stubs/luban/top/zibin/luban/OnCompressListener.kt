// Stand-in for Luban's top.zibin.luban.OnCompressListener (top.zibin:Luban, not served).
package top.zibin.luban

import java.io.File

/**
 * Told when a compression starts, when it gives a file and when it fails. The calls come on the
 * main thread.
 */
interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}
