/*
 * Shows a bottom sheet that previews animated profile backgrounds on a copy of the current user's
 * profile card, one tab per title. showDialog checks the animation list, serializes it to JSON and
 * stores it with the level in the fragment arguments. onViewCreated reads both back and builds
 * four titles, which drive both the tab indicator and the ViewPager2 pages. Each page, at index i,
 * plays animation i behind the user's cached profile data. The dialog then opens on the page
 * derived from the level.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.helper.ViewPager2Helper
import com.privador.library.ui.base.BaseDialogFragment
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.language.SupportLanguageUtil
import com.live.voice_room.R
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo.BackdropAnimationVo
import com.live.voice_room.common.data.GetCharmInfo
import com.live.voice_room.common.data.GetPlatformInfo
import com.live.voice_room.common.data.GetWealthInfo
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.live.voice_room.util.UserUtil
import com.live.voice_room.util.Utils

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class NobleDynamicBgPreviewDialog : BaseDialogFragment() {

    /**
     * Read with the animations from the arguments that showDialog sets, so a dialog recreated by
     * the system keeps them; 0 here never moves the pager.
     */
    private var nobleLevel = 0
    /**
     * Filled in onViewCreated; its size sets the tab count, the page count, the offscreen limit
     * and the upper bound of the initial jump, so titles and pages always match.
     */
    private val listTitle = ArrayList<String>()
    /**
     * Page i plays entry i; pages at or past the list size show the card without an animation.
     */
    private var backdropAnimationList: List<BackdropAnimationVo> = ArrayList()

    override fun getImplLayoutId() = R.layout.user_dialog_noble_dynamic_bg_preview

    /**
     * Full width at a fixed 549dp height; does nothing when the dialog has no window yet.
     */
    override fun setDialogLayout() {
        (dialog?.window ?: return).setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            ViewUtil.dip2px(549f),
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt yields 0 when the key is absent, which keeps the pager on its first page.
        nobleLevel = arguments?.getInt("nobleLevel") ?: 0
        // Falls back to an empty list when parsing yields null, so every page still renders, just
        // without animation.
        backdropAnimationList = JSON.parseArray(arguments?.getString("backdropAnimationList"), BackdropAnimationVo::class.java) ?: ArrayList()
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        // Order matters: page index is level minus 2 (see the jump at the end), so these four
        // titles are pages 0 to 3.
        listTitle.add(getString(R.string.noble_2))
        listTitle.add(getString(R.string.noble_3))
        listTitle.add(getString(R.string.noble_4))
        listTitle.add(getString(R.string.noble_5))
        // 初始化指示器
        val commonNavigator = CommonNavigator(context)
        // Adapter for the tab strip; its count follows listTitle, so each title gets exactly one
        // tab.
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return listTitle.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#99FFE199")
                simplePagerTitleView.selectedColor = Color.parseColor("#FFFFE199")
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                simplePagerTitleView.text = listTitle[index]
                // Tapping a title moves the pager straight to that page; the pager is looked up
                // from the dialog's root view on each click.
                simplePagerTitleView.setOnClickListener {
                    view.findViewById<ViewPager2>(R.id.viewPager).currentItem = index
                }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#FFFFE199"))
                indicator.lineHeight = ViewUtil.dip2px(2f).toFloat()
                indicator.lineWidth = ViewUtil.dip2px(56f).toFloat()
                // MODE_EXACTLY draws the line at the fixed 56dp lineWidth instead of the width of
                // the title text.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.yOffset = ViewUtil.dip2px(8f).toFloat()
                return indicator
            }
        })
        // Adjust mode spreads the four titles evenly across the indicator width instead of letting
        // them scroll.
        commonNavigator.isAdjustMode = true
        view.findViewById<MagicIndicator>(R.id.indicator).navigator = commonNavigator
        // The items are only the page indices; convert ignores the item and uses the holder's
        // position to choose the animation.
        val pageAdapter = object : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.user_view_noble_dynamicbg_user_preview) {
            override fun convert(holder: BaseViewHolder, item: Any) {
                val iv_user_bg = holder.getView<AppCompatImageView>(R.id.iv_user_bg)
                val iv_avatar = holder.getView<AppCompatImageView>(com.chunfeng.live.cavs.R.id.iv_avatar)
                val tv_nickname = holder.getView<RedNameTextView>(com.chunfeng.live.cavs.R.id.tv_nickname)
                val fl_sex = holder.getView<FrameLayout>(R.id.fl_sex)
                val iv_sex = holder.getView<AppCompatImageView>(R.id.iv_sex)
                val tv_id = holder.getView<RedNameTextView>(R.id.tv_id)
                val mp4AlphaPlayView = holder.getView<Mp4AlphaPlayView>(com.chunfeng.live.cavs.R.id.mp4AlphaPlayView)
                val tv_wealth = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_wealth)
                val iv_wealth = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_wealth)
                val tv_charm = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_charm)
                val iv_charm = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_charm)
                val tv_pt = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_pt)
                val iv_pt = holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.iv_pt)
                val tv_my_sign = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_my_sign)
                val tv_my_data1 = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_my_data1)
                val tv_my_data2 = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_my_data2)
                val tv_my_data3 = holder.getView<TextView>(com.chunfeng.live.cavs.R.id.tv_my_data3)
                // The position equals the tab index, which is also the index into
                // backdropAnimationList.
                val position = holder.absoluteAdapterPosition
                // Guards against a list shorter than the four pages.
                if (backdropAnimationList.size > position) {
                    mp4AlphaPlayView.playAlphaMp4Anim(backdropAnimationList[position].backdropSnimation, Int.MAX_VALUE, false)
                }
                // The card background reuses the user's head image, rounded at 18dp, with the
                // default loading and error drawables.
                ImageUtil.loadRoundImg(
                    context,
                    iv_user_bg,
                    UserUtil.getHeadImg(),
                    ViewUtil.dip2px(18f),
                    R.drawable.img_loading_default_375_375,
                    R.drawable.img_error_default_375_375
                )
                //头像
                ImageUtil.loadCircleImg(
                    context,
                    iv_avatar,
                    UserUtil.getHeadImg(),
                    R.mipmap.ic_default_round
                )

                // If no user info is cached the block is skipped and the text views keep their
                // layout defaults.
                val userInfoList = UserUtil.getUserInfoMemory()
                userInfoList?.run {
                    // A visitor, or an empty nickname, shows the visitor label and the raw id
                    // instead of the numeric ID with its icon.
                    if (!TextUtils.isEmpty(nickname) && nickname != getString(R.string.visitor)) {
                        // The second argument is true only when id differs from numId.
                        tv_nickname.setRedName(nickname, id != numId)
                        tv_id.setRedId("ID:${numId}", liangTypeIcon)
                    } else {
                        tv_nickname.setRedName(getString(R.string.visitor), false)
                        tv_id.setRedId(id, "")
                    }
                    // Only sex == 1 counts as male; any other value, including 0, gets the female
                    // drawables.
                    val isMan = sex == 1
                    fl_sex.setBackgroundResource(if (isMan) R.drawable.sq_man else R.drawable.sq_lady)
                    iv_sex.setImageResource(if (isMan) R.mipmap.sq_man else R.mipmap.icon_female)
                    val wealthInfoWealth = GetWealthInfo.get(wealthLevel)
                    // English shows "LV." plus the level number, for example "LV.12"; other
                    // languages show the level's title.
                    tv_wealth.text = if (SupportLanguageUtil.isEnglishLng(context))
                        "LV.${wealthInfoWealth.level}" else "${wealthInfoWealth.title}"
                    tv_wealth.setBackgroundResource(wealthInfoWealth.bg)
                    iv_wealth.setImageResource(wealthInfoWealth.medal)
                    val charmInfoCharm = GetCharmInfo.get(charmLevel)
                    tv_charm.text = context.getString(charmInfoCharm.title)
                    tv_charm.setBackgroundResource(charmInfoCharm.bg)
                    iv_charm.setImageResource(charmInfoCharm.medal)
                    val platformInfoPlatform = GetPlatformInfo.get(platformLevel)
                    // The label text comes from getLevel, while the background and medal come from
                    // the looked-up info object.
                    tv_pt.text = GetPlatformInfo.getLevel(platformLevel)
                    tv_pt.setBackgroundResource(platformInfoPlatform.bg)
                    iv_pt.setImageResource(platformInfoPlatform.medal)
                    //基础资料
                    val sign = if (this.personalSign != null) if (this.personalSign.trim { it <= ' ' } != "") this.personalSign else getString(R.string.default_sign) else getString(R.string.default_sign)
                    tv_my_sign.text = sign
                    val emotion_status = arrayOf(
                        getString(R.string.secrecy),
                        getString(R.string.single),
                        getString(R.string.in_love),
                        getString(R.string.married),
                        getString(R.string.gay)
                    )
                    // Status 1 to 5 maps to indexes 0 to 4, for example 3 gives in_love; 0 or
                    // negative values show secrecy.
                    tv_my_data1.text = emotion_status[if (emotionStatus > 0) emotionStatus - 1 else 0]
                    try {
                        // Clamps the parsed number into 1..stars.size, so "0" shows the first star
                        // sign and a value above the size shows the last one.
                        var star_pos = constellation.toInt()
                        if (star_pos < 1) {
                            star_pos = 1
                        }
                        if (star_pos > Utils.stars.size) {
                            star_pos = Utils.stars.size
                        }
                        tv_my_data2.text = if (this.constellation == null) {
                            ""
                        } else {
                            getString(Utils.stars[star_pos - 1])
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        tv_my_data2.text = if (this.constellation == null) "" else this.constellation
                    }

                    // A null or empty job falls back to the default job text.
                    tv_my_data3.text =
                        if (this.jobs != null && this.jobs != "") this.jobs else getString(R.string.default_job)
                }
            }
        }
        // One item per title, indices 0 to 3, so the page count always equals the tab count.
        pageAdapter.setList(listTitle.indices.toList())
        view.findViewById<ViewPager2>(R.id.viewPager).adapter = pageAdapter
        // With the limit equal to the page count, every page stays created and bound while
        // swiping, so started animations are not restarted by rebinding.
        view.findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = listTitle.size
        // Done after both the navigator and the adapter are attached.
        ViewPager2Helper.bind(view.findViewById(R.id.indicator), view.findViewById(R.id.viewPager))
        // Level 2 or lower stays on page 0; 3 opens page 1 and 5 opens page 3; with four titles, 6
        // or higher is ignored. The jump is not animated.
        if (nobleLevel > 2 && nobleLevel - 2 < listTitle.size) {
            view.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(nobleLevel - 2, false)
        }
    }

    companion object {
        /**
         * Used as the fragment transaction tag in showDialog.
         */
        val TAG: String = NobleDynamicBgPreviewDialog::class.java.simpleName
        fun showDialog(
            fragmentManager: FragmentManager,
            nobleLevel: Int = 2,
            backdropAnimationList: List<BackdropAnimationVo>?
        ) {
            // A null or empty list means nothing to preview, so no dialog is created.
            if (backdropAnimationList.isNullOrEmpty()) return
            val dialog = NobleDynamicBgPreviewDialog()
            val bundle = Bundle()
            bundle.putInt("nobleLevel", nobleLevel)
            // Stored as a JSON string so it fits in the Bundle and survives recreation;
            // onViewCreated parses it back into BackdropAnimationVo objects.
            bundle.putString("backdropAnimationList", JSON.toJSONString(backdropAnimationList))
            dialog.arguments = bundle
            dialog.show(fragmentManager, TAG)
        }
    }
}
