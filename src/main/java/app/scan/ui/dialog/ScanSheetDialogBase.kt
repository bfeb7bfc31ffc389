package app.scan.ui.dialog

import android.app.Activity

/**
 * The same base dialog for screens that pass their Activity.
 */
abstract class ScanSheetDialogBase(activity: Activity) : ScanDialogBase(activity)
