/*
 * Shows a list of text lessons loaded by the activity-scoped MainViewModel, and decides what
 * tapping a lesson does from the VIP state. createObserver puts each new list result into
 * TeachingContentAdapter, calls showVipInfo to rebind the item click handler and tip banner, then
 * maps the result state onto statusView. A footer offering photo recitation is built once and is
 * removed and re-added around each update. showVipInfo runs again when the high-school tip is
 * dismissed, because that tip hides the VIP banner while it is shown.
 */
package com.cymezo.scooterrecite.ui.home.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.SpanUtils
import com.cymezo.baselib.state.parseState
import com.cymezo.baselib.util.startActivity
import com.cymezo.scooterrecite.R
import com.cymezo.scooterrecite.base.BaseVmFragment
import com.cymezo.scooterrecite.ui.camera.activity.CameraActivity
import com.cymezo.scooterrecite.ui.me.activity.LoginActivity
import com.cymezo.scooterrecite.ui.home.adapter.TeachingContentAdapter
import com.cymezo.scooterrecite.ui.home.dialog.ClassLockedDialog
import com.cymezo.scooterrecite.ui.home.dialog.NoFreeTimesDialog
import com.cymezo.scooterrecite.ui.home.viewmodel.TeachingViewModel
import com.cymezo.scooterrecite.ui.recite.activity.ReciteMainActivityNew
import com.cymezo.scooterrecite.ui.vipmall.activity.VipMallActivity
import com.cymezo.scooterrecite.util.SettingStore
import com.cymezo.scooterrecite.util.VipInfoHelper
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_teaching_content.*
import kotlinx.android.synthetic.main.text_class_list_bottom_layout.view.*

class TextClassListFragment : BaseVmFragment<TeachingViewModel>() {

    private val adapter by lazy { TeachingContentAdapter() }

    // Built lazily on first use and then reused, so createObserver detaches and reattaches the
    // same View instead of inflating a new one. Its text ends with a clickable span that opens
    // CameraActivity.
    val mFooterView: View by lazy {
        LayoutInflater.from(activity).inflate(
            R.layout.text_class_list_bottom_layout, null
        ).also {
            SpanUtils.with(it.bottomTv)
                .append("到底啦！没有找到需要的内容？\n可以试一试")
                .append("拍照背诵").setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        startActivity(Intent(activity, CameraActivity::class.java))
                    }
                })
                .create()
        }
    }

    // activityViewModels scopes this to the host activity, so the fragment observes list data
    // loaded by that shared instance.
    private val mainViewModel by activityViewModels<MainViewModel>()

    @SuppressLint("InflateParams")
    override fun createObserver() {
        mainViewModel.resTextClassListData.observe(this) {
            // The footer comes off before each new list; only the first parseState callback puts
            // it back, so every other state shows no footer.
            adapter.removeFooterView(mFooterView)
            adapter.setNewInstance(it.result?.data)
            // Runs after setNewInstance, so the click handlers it installs look up positions in
            // the new data.
            showVipInfo()
            it.parseState({
                statusView.setStatusType(5)
                // hasFooterLayout stops the same footer from being added twice if it is still
                // attached.
                if (!adapter.hasFooterLayout()) {
                    adapter.addFooterView(mFooterView)
                }
            }, {}, {
                statusView.setStatusType(4)
                statusView.setOnStatusBtnClickListener {
                    startActivity(Intent(activity, CameraActivity::class.java))
                }
            }, {
                statusView.setStatusType(3)
                // The retry button asks the shared view model to reload, which delivers a fresh
                // value to this same observer.
                statusView.setOnStatusBtnClickListener { mainViewModel.getTextClassList() }
            }, {
                statusView.setStatusType(3)
                statusView.setOnStatusBtnClickListener { mainViewModel.getTextClassList() }
            })
        }
    }

    @SuppressLint("InflateParams")
    override fun initView(savedInstanceState: Bundle?) {
        teachingContentRecyclerview.adapter = adapter
        // Added here so the footer shows before the first result arrives; createObserver then
        // removes it and re-adds it per state.
        adapter.addFooterView(mFooterView)
        tipsGaozhongTv.setOnClickListener {
            // Turning the setting off and rerunning showVipInfo lets the block at the end hide
            // this tip and leave the VIP banner as checkVipState set it.
            SettingStore.setGaozhongTipsEnabled(false)
            showVipInfo()
        }
        tipsVipCheckTv.setOnClickListener {
            startActivity(Intent(context, VipMallActivity::class.java))
        }
    }

    override fun initData() {
    }

    @SuppressLint("SetTextI18n")
    fun showVipInfo() {
        // Each callback sets the banner and replaces the adapter's single item click listener, so
        // the branch that runs last decides what a tap does.
        VipInfoHelper.checkVipState({
            tipsVipCheckTv.visibility = View.GONE
            adapter.setOnItemClickListener { _, _, _ ->
                startActivity<LoginActivity>()
            }
        }, {
            tipsVipCheckTv.visibility = View.VISIBLE
            tipsVipCheckTv.text = "该学期内容尚未解锁，可戳我立即开通哦"
            adapter.setOnItemClickListener { _, _, _ ->
                XPopup.Builder(activity).asCustom(ClassLockedDialog(requireActivity())).show()
            }
        }, {
            tipsVipCheckTv.visibility = View.GONE
            // Passes the clicked row's id, with the constant 1, to ReciteMainActivityNew.start;
            // activity?.let skips the launch if the fragment is detached.
            adapter.setOnItemClickListener { _, _, position ->
                activity?.let {
                    ReciteMainActivityNew.start(
                        it,
                        adapter.data[position].id!!, 1
                    )
                }
            }
        }, {
            tipsVipCheckTv.visibility = View.GONE
            adapter.setOnItemClickListener { _, _, position ->
                activity?.let {
                    ReciteMainActivityNew.start(
                        it,
                        adapter.data[position].id!!, 1
                    )
                }
            }
        }, { count ->
            if (count > 0) {
                // With a count of 2, the banner shows 2 remaining tries and taps still open
                // recitation; at 0, taps open NoFreeTimesDialog instead.
                tipsVipCheckTv.text = "你的背诵试用机会还有${count}次，快用限时低价续订吧！"
                adapter.setOnItemClickListener { _, _, position ->
                    activity?.let {
                        ReciteMainActivityNew.start(
                            it,
                            adapter.data[position].id!!, 1
                        )
                    }
                }
            } else {
                tipsVipCheckTv.text = "你的背诵试用机会已用完，快用限时低价续订吧！"
                adapter.setOnItemClickListener { _, _, _ ->
                    XPopup.Builder(activity).asCustom(NoFreeTimesDialog(requireActivity())).show()
                }
            }
        })
        // High-school tip replaces the VIP tip for the "部编版" high-school edition
        if (SettingStore.isGaozhongTipsEnabled()) {
            // Returning here keeps the high-school tip visible. For any other grade or edition, or
            // once the setting is off, execution falls through and hides the tip.
            if (SettingStore.getGrade()?.name == "高中" && SettingStore.getEdition()?.name == "部编版") {
                tipsGaozhongTv.visibility = View.VISIBLE
                tipsVipCheckTv.visibility = View.GONE
                return
            }
        }
        tipsGaozhongTv.visibility = View.GONE

    }

    override fun layoutId(): Int = R.layout.fragment_teaching_content


}
