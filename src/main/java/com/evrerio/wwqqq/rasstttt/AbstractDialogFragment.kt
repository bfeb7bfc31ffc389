/*
 * Base dialog fragment that inflates a subclass layout, sizes its window to a share of the screen
 * width in onStart, and plays an optional enter animation once the view exists. Subclasses supply
 * the layout, width ratio, animation, title choice and initView callback, which onCreateView,
 * onViewCreated and onStart call in fragment lifecycle order. commitShow and dismiss share a lock
 * and the dismissPending flag, so a repeat show returns early while an earlier add or a failed
 * dismiss is outstanding. After state is saved it reflectively calls a noteStateNotSaved method
 * reached through an mFragments field.
 */
package com.evrerio.wwqqq.rasstttt

import android.graphics.Color
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class AbstractDialogFragment : DialogFragment() {

    /**
     * 获取布局文件ID
     */
    abstract fun getLayoutId(): Int

    /**
     * View创建
     */
    abstract fun initView(view: View, savedInstanceState: Bundle?)

    /**
     * 获取dialog宽度比例
     */
    abstract fun getWidthRatio(): Float

    /**
     * 动画
     */
    abstract fun getEnterAnimation(): Int

    /**
     * 返回false时去除title
     */
    abstract fun isNoTitle(): Boolean


    /**
     * Guards dismissPending in dismiss and commitShow so a show and a dismiss on different threads
     * do not interleave their flag updates.
     */
    private val lock = Any()
    private var dismissPending: Boolean = false

    /**
     * Always dismisses allowing state loss; if that throws, dismissPending stays true and the next
     * commitShow returns before adding this fragment. Closing by back key or outside touch clears
     * it in onDismiss.
     */
    override fun dismiss() {
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
                dismissPending = false
            } catch (e: Exception) {
                dismissPending = true
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissPending = false
    }

    /**
     * Set in onCreateView; onStart dereferences it with !! whenever widthRatio is non-zero.
     */
    var displayMetrics: DisplayMetrics? = null

    @JvmField
    var widthRatio: Float = 1f
    private var dialogWidth: Int = 0
    lateinit var mRootView: View


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestWindowFeature must run before the dialog window gets content, so it happens here
        // before inflation.
        if (!isNoTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // activity!! throws NullPointerException when the fragment is not attached; these metrics
        // feed the width calculation in onStart.
        displayMetrics = activity!!.resources.displayMetrics

        // A layout id of 0 means no layout was supplied, so creation fails with RuntimeException
        // instead of returning a null view.
        if (getLayoutId() != 0) {
            return inflater.inflate(getLayoutId(), container, false)
        } else
            throw RuntimeException("需要设置布局文件")
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super has written the fragment state, so the reflective call comes after the
        // save.
        invokeNoteStateNotSaved()
    }


    override fun onStart() {
        super.onStart()

        if (dialog != null) {
            val window: Window? = dialog!!.window
            if (window != null) {
                // A fully transparent window background lets the inflated layout draw its own
                // shape.
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                widthRatio = getWidthRatio()
                // Example: a 1080-pixel-wide screen with ratio 0.8 gives 864 pixels; ratio 0 gives
                // WRAP_CONTENT. Only the width changes and the window keeps its height.
                dialogWidth =
                    if (widthRatio == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else (displayMetrics!!.widthPixels * widthRatio).toInt()
                val attributes = window.attributes
                attributes.width = dialogWidth
                // Assigning the attributes back makes the window apply the new width.
                window.attributes = attributes
            }

        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before mRootView is assigned, so subclass code in initView must use the
        // view parameter; reading mRootView there throws UninitializedPropertyAccessException.
        initView(view, savedInstanceState)
        mRootView = view
        // An animation id of 0 skips the enter animation; otherwise it is loaded against the
        // hosting activity and run on the root view.
        if (getEnterAnimation() != 0) {
            val animation: Animation = AnimationUtils.loadAnimation(activity, getEnterAnimation())
            mRootView.startAnimation(animation)
        }
    }

    /**
     * Walks from the object's runtime class up through its superclasses and returns the first
     * declared method with that name and parameter types, non-public ones included; returns null
     * if none is found before reaching Object.
     */
    open fun findMethod(`object`: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var cls: Class<*> = `object`.javaClass
        while (cls != Object::class.java) {
            try {
                return cls.getDeclaredMethod(methodName, *parameterTypes)
            } catch (e: Exception) {
                cls = cls.superclass
            }
        }
        return null
    }


    /**
     * 展示弹框
     */
    fun showDialog(fragmentManager: FragmentManager) {
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        val fragmentByTag: Fragment? = fragmentManager.findFragmentByTag(tag)
        if (fragmentByTag != null) {
            ft.remove(fragmentByTag)
        }
        ft.addToBackStack(null)
        commitShow(fragmentManager)
    }


    /**
     * Cached after the first successful lookup so later calls to invokeNoteStateNotSaved skip the
     * reflective search.
     */
    private var fragmentsHolder: Any? = null
    private var noteStateNotSavedMethod: Method? = null
    /**
     * Simple class names that end the superclass walk in invokeNoteStateNotSaved.
     */
    private val activityClassNames = arrayOf("Activity", "FragmentActivity")

    /**
     * Invokes the hidden noteStateNotSaved method through reflection
     */
    open fun invokeNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        try {
            if (noteStateNotSavedMethod != null && fragmentsHolder != null) {
                noteStateNotSavedMethod!!.invoke(fragmentsHolder)
                return
            }
            var cls: Class<*> = javaClass
            do {
                cls = cls.superclass
            } while (activityClassNames[0] != cls.simpleName && activityClassNames[1] != cls.simpleName)
            val fragmentsField: Field =
                findField(cls, "mFragments") ?: return
            fragmentsHolder = fragmentsField.get(this)
            noteStateNotSavedMethod = if (fragmentsHolder == null) null else findMethod(
                fragmentsHolder!!,
                "noteStateNotSaved"
            )
            if (noteStateNotSavedMethod != null) noteStateNotSavedMethod!!.invoke(fragmentsHolder)
        } catch (e: java.lang.Exception) {
            // reflection failures are ignored
        }
    }

    /**
     * show 显示弹框
     */
    fun commitShow(manager: FragmentManager){
        isCancelable = isCancelable
        synchronized(lock) {
            val transaction: FragmentTransaction = manager.beginTransaction()
            // The removal is committed before the pending check, so even an early return still
            // commits a remove.
            transaction.remove(this).commitAllowingStateLoss()
            if (dismissPending) {
                return
            }
            try {
                // When already added, it dismisses and then runs executePendingTransactions so
                // that isAdded is false by the next check and the fragment can be added again.
                if (isAdded()) {
                    dismiss()
                    manager.executePendingTransactions()
                }
                if (!isAdded) {
                    val transaction1: FragmentTransaction = manager.beginTransaction()
                    transaction1.add(this, "LLASSYE")
                    transaction1.commitAllowingStateLoss()
                    // Set after the add is committed; a later commitShow returns early until
                    // dismiss succeeds or the dialog is closed, which clears it.
                    dismissPending = true
                }
            } catch (e: java.lang.Exception) {
                // Any failure while dismissing or adding clears the flag so the next commitShow is
                // not blocked.
                dismissPending = false
            }
        }
    }

    /**
     * return the given field declared on this class, made accessible
     *
     * throws a NoSuchFieldException if the requested field does not exist
     */
    @Throws(NoSuchFieldException::class)
    open fun findField(c: Class<*>, fieldName: String): Field {
        try {
            // Only fields declared directly on c are found; inherited fields raise
            // NoSuchFieldException.
            val field = c.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            // the superclass is looked up but not used
            c.superclass
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
