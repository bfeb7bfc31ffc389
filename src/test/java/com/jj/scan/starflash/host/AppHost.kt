/*
 * Runs the app as a scripted session for a person or a script. AppHost.main runs AppHostRun
 * through JUnitCore and exits 0 or 1; its one test launches the launcher activity and reads
 * commands from standard input until input ends. AppHostRun keeps its own stack of launched
 * activities. After each command, settle and sync start activities the app asked for, destroy
 * finished ones, hand their results back and restart the newly uncovered front. roots reads the
 * window list from WindowManagerGlobal by reflection, giving the front activity's window and its
 * dialogs, which find, tap, back, show and screenshot work on.
 */
package com.jj.scan.starflash.host

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServers
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * The app's host on this machine: runs the app in Robolectric from the manifest's launcher
 * activity and plays a finger on a phone. Commands, one a line, from standard input:
 * `tap <id name, text or link text>`, `type <id name> <text>`, `action <id name>`,
 * `drag <id name> <dx> <dy>`, `back`, `grant <permission> [<permission> ...]`, `wait <ms>`,
 * `picture <image file>`. After each one it prints the visible views of the
 * screen in front and writes a PNG screenshot into `host.out` (default target/screens).
 */
object AppHost {
    @JvmStatic
    fun main(args: Array<String>) {
        // Running the class as a test lets Robolectric's runner build the Android environment;
        // each failure's trace is printed.
        val result = JUnitCore.runClasses(AppHostRun::class.java)
        result.failures.forEach { println(it.trace) }
        // Exit code 1 on any failure lets a calling script notice.
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHostRun {
    /**
     * Bottom to top; the last entry is the front activity.
     */
    private val stack = ArrayList<Launched>()
    private val outDir = File(System.getProperty("host.out", "target/screens")).apply { mkdirs() }
    /**
     * Numbers screenshots in the order taken, zero padded to three digits in the file name.
     */
    private var shot = 0
    /**
     * The toast last reported, so each toast is printed once.
     */
    private var lastToast: android.widget.Toast? = null

    /**
     * caller is the activity that was in front at launch and receives the result; intent pairs
     * that result with its request.
     */
    private class Launched(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent)

    @Test
    fun host() {
        StandInServers.startAndConfigure()
        val app = RuntimeEnvironment.getApplication()
        /**
         * Falls back to the named splash activity when the package has no launcher intent.
         */
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).setClassName(app, "com.obmeren.app.splash.SplashActivity")
        launch(launcher, null)
        show("start")
        val input = System.`in`.bufferedReader()
        while (true) {
            // End of input ends the session and the test.
            val line = input.readLine()?.trim() ?: break
            // Blank lines and lines starting with # are skipped as script comments.
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // A failing command prints its error and stack trace, and the session goes on.
            try {
                run(line)
            } catch (e: Throwable) {
                println("! ${e.javaClass.simpleName}: ${e.message}")
                e.printStackTrace(System.out)
            }
            // settle and show run even after an error, so the printed screen shows whatever the
            // command did change.
            settle()
            show(line)
        }
    }

    private fun run(line: String) {
        // The first word is the command and rest everything after the first space, empty when
        // there is none: "drag list 0 -300" gives drag and "list 0 -300".
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
            "tap" -> tap(rest)
            "type" -> type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
            "action" -> action(rest)
            "drag" -> rest.split(' ').filter { it.isNotEmpty() }.let { drag(it[0], it[1].toFloat(), it[2].toFloat()) }
            "back" -> back()
            "grant" -> grant(rest)
            "wait" -> waitFor(rest.toLong())
            "picture" -> System.setProperty("camera.picture", File(rest).absolutePath)
            else -> println("! unknown command: $word (tap, type, action, drag, back, grant, wait, picture)")
        }
    }

    /**
     * null before the first launch and once every launched activity has finished.
     */
    private fun top(): Activity? = stack.lastOrNull()?.controller?.get()

    private fun launch(intent: Intent, caller: Activity?) {
        // Intents without an explicit component are reported and skipped.
        val name = intent.component?.className ?: return println("! no activity for $intent")
        // The current front is paused and stopped, not destroyed, so sync can restart it when the
        // new one finishes.
        top()?.let { stack.last().controller.pause().stop() }
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(name) as Class<Activity>
        // setup() brings the new activity all the way to resumed and visible.
        stack.add(Launched(Robolectric.buildActivity(cls, intent).setup(), caller, intent))
    }

    /** Runs the main looper and the background threads until the screens stop changing. */
    private fun settle() {
        // Ten rounds of idle, 30 ms sleep and sync: about 300 ms for worker threads to post and
        // for started activities to launch.
        repeat(10) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(30)
            sync()
        }
    }

    private fun waitFor(ms: Long) {
        var left = ms
        while (left > 0) {
            // Steps of at most 100 ms: wait 250 idles 100, 100, then 50 ms of looper time, with a
            // sync after each.
            val step = minOf(100L, left)
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
            sync()
            left -= step
        }
    }

    /** Launches the activities the app started and closes the finished ones, handing results back. */
    private fun sync() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            // Launches every queued intent in order; each caller is whatever is in front then,
            // which for the second intent may be the first one just launched.
            val intent = shadowOf(app).nextStartedActivity ?: break
            launch(intent, top())
        }
        val front = top()
        // filter builds a separate list, so stack can change inside the loop without disturbing
        // the iteration.
        for (done in stack.filter { it.controller.get().isFinishing }) {
            stack.remove(done)
            val finished = done.controller.get()
            done.controller.pause().stop().destroy()
            val caller = done.caller
            // Results are delivered only if the caller is still on the stack.
            if (caller != null && stack.any { it.controller.get() === caller }) {
                try {
                    shadowOf(caller).receiveResult(done.intent, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
                } catch (e: Exception) { }
            }
        }
        // front is read after the launches, so this fires only when finishing uncovered an older
        // activity; that one was only stopped, so it is restarted and resumed.
        if (top() !== front) stack.lastOrNull()?.controller?.restart()?.resume()
    }

    /** The activity a window was made for (a dialog's context wraps it), or null. */
    private fun owner(root: View): Activity? {
        // Walks baseContext links, since a dialog's view context may wrap its activity in several
        // layers.
        var context = root.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /** The app's window roots, bottom first (the front activity's window, then its dialogs on top). */
    @Suppress("UNCHECKED_CAST")
    private fun roots(): List<View> {
        // WindowManagerGlobal and its mViews field are hidden, so they are reached by reflection;
        // mViews holds the root view of each added window.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        val base = WindowManager.LayoutParams.TYPE_BASE_APPLICATION
        val front = top()?.window?.decorView
        // Keeps shown windows with a width; drops application windows other than the front
        // activity's and windows owned by other activities. The sort puts the base window first
        // because false sorts before true, so a dialog follows its activity.
        return views.filter { it.isShown && it.width > 0 }
            .filter { (it.layoutParams as? WindowManager.LayoutParams)?.type != base || it === front }
            .filter { it === front || owner(it).let { activity -> activity == null || activity === top() } }
            .sortedBy { (it.layoutParams as? WindowManager.LayoutParams)?.type != base }
    }

    private fun all(view: View, into: MutableList<View> = ArrayList()): List<View> {
        // Hidden views end the walk for their subtree; the list is in pre-order, parents before
        // children.
        if (!view.isShown) return into
        into.add(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) all(view.getChildAt(i), into)
        return into
    }

    /**
     * Views with no id, or an id not found in the resources, get an empty name.
     */
    private fun idName(view: View): String = if (view.id == View.NO_ID) "" else try {
        view.resources.getResourceEntryName(view.id)
    } catch (e: Exception) { "" }

    /** Finds a view by id name, else by its text, in the front window first. */
    private fun find(key: String): View? {
        // Front window first, so a dialog's views win over the activity beneath.
        for (root in roots().reversed()) {
            val views = all(root)
            // Within a window, the id name wins over exact text, then contained text, then content
            // description: "OK" finds a button reading OK before a text reading "OK here".
            views.firstOrNull { idName(it) == key }?.let { return it }
            views.firstOrNull { it is TextView && it.text?.toString()?.trim() == key }?.let { return it }
            views.firstOrNull { it is TextView && it.text?.toString()?.contains(key) == true }?.let { return it }
            views.firstOrNull { it.contentDescription?.toString() == key }?.let { return it }
        }
        return null
    }

    /** Clicks the link (a ClickableSpan of a text) whose text is [key], in the front window first. */
    private fun tapLink(key: String): Boolean {
        for (root in roots().reversed()) for (view in all(root)) {
            // Only Spanned text can carry a ClickableSpan; other views are skipped.
            val text = (view as? TextView)?.text as? Spanned ?: continue
            val link = text.getSpans(0, text.length, ClickableSpan::class.java)
                .firstOrNull { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().trim() == key } ?: continue
            link.onClick(view)
            return true
        }
        return false
    }

    private fun tap(key: String) {
        // Links are tried first, so a link's text wins over a view with a matching id or text.
        if (tapLink(key)) return
        var view: View? = find(key) ?: return println("! no view '$key'")
        // Climbs to the nearest clickable ancestor, for example from a label inside a clickable
        // row to the row itself.
        while (view != null && !view.isClickable && view.parent is View) view = view.parent as View
        // Views that are not clickable or not enabled are reported and left alone.
        if (view == null || !view.isClickable) println("! '$key' is not clickable")
        else if (!view.isEnabled) println("! '$key' is not enabled") else view.performClick()
    }

    private fun type(key: String, text: String) {
        val view = find(key) as? EditText ?: return println("! no text field '$key'")
        // Focus first, then setText replaces the whole content.
        view.requestFocus()
        view.setText(text)
    }

    /** Presses the keyboard's action key of a text field: its own imeOptions action. */
    private fun action(key: String) {
        val view = find(key) as? TextView ?: return println("! no text field '$key'")
        // Masks imeOptions down to the action bits, so a field set to actionSearch plus flags
        // sends only the search action.
        view.onEditorAction(view.imeOptions and EditorInfo.IME_MASK_ACTION)
    }

    /** A finger put on the middle of the view, moved by (dx, dy) pixels in ten steps and lifted, sent through its window. */
    private fun drag(key: String, dx: Float, dy: Float) {
        val view = find(key) ?: return println("! no view '$key'")
        // Window coordinates, since the events are dispatched to the window's root view.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val down = SystemClock.uptimeMillis()
        // Twelve events: step 0 is down at the centre, steps 1 to 10 move a tenth further each,
        // step 11 lifts; dy -300 moves 30 pixels per step.
        for (step in 0..11) {
            val action = when (step) {
                0 -> MotionEvent.ACTION_DOWN
                11 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // minOf caps the up at 1, the same spot as the last move.
            val moved = minOf(step, 10) / 10f
            val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * moved, y + dy * moved, 0)
            view.rootView.dispatchTouchEvent(event)
            event.recycle()
            // Advances the main looper by 16 ms between events, so successive event times differ.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }

    private fun back() {
        // The topmost window gets the key, so an open dialog handles back before its activity.
        val root = roots().lastOrNull() ?: return
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** Grants the permissions named, then answers the app's last request. */
    private fun grant(permissions: String) {
        val app = RuntimeEnvironment.getApplication()
        for (permission in permissions.split(' ').filter { it.isNotEmpty() }) {
            // Short names get android.permission. in front: CAMERA becomes
            // android.permission.CAMERA; names containing a dot are used as given.
            shadowOf(app).grantPermissions(if (permission.contains('.')) permission else "android.permission.$permission")
        }
        val activity = top() ?: return
        val request = shadowOf(activity).lastRequestedPermission ?: return
        // Answers every permission in the request by its current state, 0 granted and -1 denied,
        // so naming one of two leaves the other denied.
        val granted = request.requestedPermissions.map { p ->
            if (app.checkSelfPermission(p) == 0) 0 else -1
        }.toIntArray()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted)
    }

    private fun show(command: String) {
        val activity = top()
        println("== screen: ${activity?.javaClass?.name ?: "(none)"}")
        for (root in roots()) {
            println("-- window ${root.javaClass.simpleName}")
            for (view in all(root)) {
                val id = idName(view)
                val text = (view as? TextView)?.text?.toString()?.replace('\n', ' ') ?: ""
                // Only views with an id name or text are listed.
                if (id.isEmpty() && text.isEmpty()) continue
                println("  ${view.javaClass.simpleName} ${if (id.isEmpty()) "-" else id} ${if (text.isEmpty()) "" else "\"$text\""}")
            }
        }
        val toast = ShadowToast.getLatestToast()
        // Printed only when the latest toast is a different object from the one seen at the last
        // screen.
        if (toast != null && toast !== lastToast) println("  (toast) ${ShadowToast.getTextOfLatestToast()}")
        lastToast = toast
        screenshot(command)
    }

    private fun screenshot(command: String) {
        val windows = roots()
        // The base window sets the image size; with no windows no screenshot is written.
        val base = windows.firstOrNull() ?: return
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in windows) {
            val gravity = (root.layoutParams as? WindowManager.LayoutParams)?.gravity ?: Gravity.CENTER
            // Other windows are centred horizontally and placed vertically by their gravity: a
            // 300-pixel-high CENTER dialog over a 1280-pixel base lands at y 490.
            val dx = (base.width - root.width) / 2f
            val dy = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                Gravity.TOP -> 0f
                Gravity.BOTTOM -> (base.height - root.height).toFloat()
                else -> (base.height - root.height) / 2f
            }
            // Each window above the base first dims everything drawn so far with a translucent
            // black layer.
            if (root !== base) canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate(if (root === base) 0f else dx, if (root === base) 0f else dy)
            root.draw(canvas)
            canvas.restore()
        }
        // "tap Sign in" becomes 003-tap_Sign_in.png: each run of other characters turns into one
        // underscore, and the name is cut to 40 characters.
        val name = "%03d-%s.png".format(shot++, command.replace(Regex("[^A-Za-z0-9]+"), "_").take(40))
        FileOutputStream(File(outDir, name)).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  (screenshot) ${File(outDir, name).path}")
    }
}
