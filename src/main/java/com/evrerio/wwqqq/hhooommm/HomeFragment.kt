/*
 * Binds the entry views of fragment_home to clicks that start other screens, and hands the top bar
 * to Navigator.bindHomeTop. Content entries send a contentType number to ContentActivity, and
 * display entries send a displayType number to DisplayActivity, each after
 * AgreementPrefs.checkAgreement. Settings, feedback and PzfyActivity start directly. All of this
 * runs from BaseFragment's lazyLoad, so the bindings are made once per created view, on the first
 * resume while shown.
 */
package com.evrerio.wwqqq.hhooommm

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.prefs.AgreementPrefs
import app.util.core.ClickHelper as ClickBinder
import app.util2.Navigator
import com.androidx.utilcode.CoreMmkvUtils
import com.evrerio.wwqqq.base.BaseFragment
import com.obmeren.ui.activity.FeedbackActivity
import com.evrerio.wwqqq.iinneee.LLASSTP as SettingActivity
import com.evrerio.wwqqq.kkkssa.daaae.FunctionalDisplayActivity as DisplayActivity
import com.evrerio.wwqqq.mmeerra.LLASSTH as ContentActivity
import com.evrerio.wwqqq.rasstttt.LLASSUA as PzfyActivity
import com.jj.scan.starflash.R
import u43auc2dcu438u30ad.uc2a4u43au43auc2a4u30aduc2a4u438uc2a4u438uc2dc.u30adu30adu43au43au30aduc2a4_2

class HomeFragment : BaseFragment() {

    private val viewCache3 = mutableMapOf<Int, View>()

    /**
     * Runs when each instance is constructed, before any view exists, and passes a one-element
     * array to u30adu30adu43au43au30aduc2a4_2.
     */
    init {
        u30adu30adu43au43au30aduc2a4_2.кキ스ии시и(arrayOf(2131492880))
    }


    /**
     * Only defers to BaseFragment, whose onResume triggers lazyLoad and so initView.
     */
    override fun onResume() {
        super.onResume()
    }


    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initView() {

        // requireView throws if no view exists, and !! throws if the id is absent from the layout,
        // so a renamed id crashes here instead of silently skipping the binding.
        var ll_home_top = requireView()?.findViewById<RelativeLayout>(R.id.ll_home_top)!!
        Navigator.bindHomeTop(requireActivity(), ll_home_top)


        // Writes true under isFirst1 each time the view is set up; nothing shown here reads it.
        CoreMmkvUtils.set("isFirst1", true)

        var tv_setting = requireView()?.findViewById<TextView>(R.id.tv_setting)!!
        ClickBinder.bindClick(tv_setting) {
            val intent = Intent(requireActivity(), SettingActivity::class.java)
            startActivity(intent)
        }


        var ly_report = requireView()?.findViewById<LinearLayout>(R.id.ly_report)!!
        ClickBinder.bindClick(ly_report) {
            val intent = Intent(requireActivity(), FeedbackActivity::class.java)
            // The feedback screen receives its title under the extra key feedbackTitle.
            intent.putExtra("feedbackTitle", "投诉举报")
            startActivity(intent)
        }
        val iv_wdsm = requireView()?.findViewById<ImageView>(R.id.iv_wdsm)!!
        ClickBinder.bindClick(iv_wdsm) { startContentActivity(0) }

        val iv_dzzj = requireView()?.findViewById<ImageView>(R.id.iv_dzzj)!!
        ClickBinder.bindClick(iv_dzzj) { startContentActivity(1) }

        val ly_hjsb = requireView()?.findViewById<LinearLayout>(R.id.ly_hjsb)!!
        ClickBinder.bindClick(ly_hjsb) {
            startContentActivity(3)
        }

        val ly_dbsb = requireView()?.findViewById<LinearLayout>(R.id.ly_dbsb)!!
        ClickBinder.bindClick(ly_dbsb) { startContentActivity(8) }


        val ly_wztq = requireView()?.findViewById<LinearLayout>(R.id.ly_wztq)!!
        ClickBinder.bindClick(ly_wztq) { startContentActivity(2) }

        val iv_pzfy = requireView()?.findViewById<ImageView>(R.id.iv_pzfy)!!
        // Like the setting and report entries, this one opens its screen without checkAgreement.
        ClickBinder.bindClick(iv_pzfy){
            val intent = Intent(requireActivity(), PzfyActivity::class.java)
            startActivity(intent)
        }

        val ly_ewmsm = requireView()?.findViewById<LinearLayout>(R.id.ly_ewmsm)!!
        ClickBinder.bindClick(ly_ewmsm) { startContentActivity(4) }

        val ly_rxtx = requireView()?.findViewById<LinearLayout>(R.id.ly_rxtx)!!
        ClickBinder.bindClick(ly_rxtx) { startDisplayActivity(22) }

        val ly_tplshf = requireView()?.findViewById<LinearLayout>(R.id.ly_tplshf)!!
        ClickBinder.bindClick(ly_tplshf) { startDisplayActivity(11) }

        val ly_nlbh = requireView()?.findViewById<LinearLayout>(R.id.ly_nlbh)!!
        ClickBinder.bindClick(ly_nlbh) { startDisplayActivity(4) }

        val ly_fgzh = requireView()?.findViewById<LinearLayout>(R.id.ly_fgzh)!!
        ClickBinder.bindClick(ly_fgzh) { startDisplayActivity(23) }

        val ly_tpld = requireView()?.findViewById<LinearLayout>(R.id.ly_tpld)!!
        ClickBinder.bindClick(ly_tpld) { startDisplayActivity(10) }
    }

    /**
     * The intent is built and started only inside the callback passed to checkAgreement, so no
     * screen opens unless that callback runs; the number travels as the contentType extra.
     */
    private fun startContentActivity(contentType: Int) {
        AgreementPrefs.checkAgreement(requireActivity()) {
            val intent = Intent(requireContext(), ContentActivity::class.java)
            intent.putExtra("contentType", contentType)
            startActivity(intent)
        }
    }



    /**
     * Same pattern for DisplayActivity under displayType; for example, ly_rxtx sends 22.
     */
    private fun startDisplayActivity(displayType: Int) {
        AgreementPrefs.checkAgreement(requireActivity()) {
            val intent =
                Intent(requireActivity(), DisplayActivity::class.java)
                    .putExtra(
                        "displayType",
                        displayType
                    )
            startActivity(intent)
        }
    }

    /**
     * Replaces the base clearing, so viewCache3 is what gets emptied; both the base onDestroyView
     * and the call below reach this method.
     */
    override fun clearViewCache() {
        viewCache3.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Empty, because all set-up for this screen happens in initView.
     */
    override fun initData() {

    }
}
