/*
 * An abstract Dialog that makes subclasses implement dismiss.
 */
package app.scan.ui.dialog

import android.app.Dialog

abstract class PlainDialog protected constructor() : Dialog(null) {

    abstract override fun dismiss()
}
