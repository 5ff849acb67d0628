/*
 * A rounded-corner text button whose fill, outline, text color and label all come from an integer
 * state code. Setting state stores the code in currState and runs showStateUI, which picks one
 * branch per State constant. Each branch builds a fresh GradientDrawable with setCommonDrawable,
 * and one branch also adds a gradient with setGradientColor. The shared radius field is read when
 * each drawable is built, so it must hold the wanted value before setCommonDrawable runs.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.GradientDrawable.Orientation
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

class LiveMicroStateButton :AppCompatTextView{

    /**
     * Corner radius for every drawable built afterwards. Two states raise it to
     * ViewUtil.dip2px(14f), and no branch sets it back, so states shown later keep that larger
     * radius.
     */
    var radius = ViewUtil.dip2px(12f)
    var defaultTextSize = 0f

    /**
     * JvmOverloads emits the one-, two- and three-argument constructors that layout inflation and
     * Java callers use. A null context throws at the !! before anything else runs.
     */
    @JvmOverloads
    constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : super(context!!, attrs, defStyleAttr) {
        gravity = Gravity.CENTER
        defaultTextSize = textSize
    }


    /**
     * State codes accepted by setState, numbered 0 to 15 with no gaps. Any other number leaves the
     * current look unchanged, because showStateUI has no else branch.
     */
    object State{
        const val downMicro = 0
        const val lianMicro = 1
        const val waitMicro = 2
        const val moreMicro = 3
       const  val cancelMicro = 4
       const  val follow = 5
        const val applyMicro = 6
        const val waitingMicro = 7
        const val followAlready = 8
        const val me = 9 //我自己
        const val voiceClearList = 10
        const val voiceApplyLianMaiList = 11 //申请列表
        const val voiceRemoveLianMai = 12
        const val voiceAcceptLianMai = 13
        const val voiceCancelLianMai = 14
        const val downMicroButton = 15 //下麦按钮

    }
    /**
     * Backing value for state. It starts at downMicro (0), but nothing is drawn for it until
     * setState is first called.
     */
    private var currState =0

    /**
     * The JVM accessor names are changed because the default getState/setState would clash with
     * the explicit setState(Int) below. Kotlin callers still write state = x.
     */
    var state: Int
        @JvmName("stateValue") get() = currState
        @JvmName("stateSetValue") set(v) = setState(v)

    fun setState(state:Int) {
        currState = state
        showStateUI()
    }
    /**
     * Each branch sets background, text color and text together, so a new state replaces the
     * previous look in full, except for radius.
     */
    private fun showStateUI(){
        when(currState){
            State.downMicro->{
                // Outline-only style: a solid color of 0 means a transparent fill, and the border
                // and the text share one color.
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.color_main_1)))
                setTextColor(ContextCompat.getColor(context,R.color.color_main_1))
                text = context.getString(R.string.down_micro)
            }
            State.downMicroButton->{
                // Filled style: a border of 0 gives a transparent 2-pixel stroke, so only the fill
                // shows, with white text.
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.live_person_linker_item_down), 0))
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.down_micro)
            }
            State.lianMicro ->{
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.live_person_linker_item_apply), 0))
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.link_micro)
            }
            State.moreMicro->{
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.live_person_linker_item_more)))
                setTextColor(ContextCompat.getColor(context,R.color.live_person_linker_item_more))
                text = context.getString(R.string.more)
            }
            State.waitMicro->{
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.live_person_linker_item_button), 0))
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.wait_link)
            }
            State.applyMicro-> {
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.live_person_linker_item_apply), 0))
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.apply_linker)
            }
            State.cancelMicro-> {
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.live_person_linker_item_down)))
                setTextColor(ContextCompat.getColor(context,R.color.live_person_linker_item_down))
                text = context.getString(R.string.cancel)
            }
            State.follow-> {
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.live_person_linker_item_down)))
                setTextColor(ContextCompat.getColor(context,R.color.live_person_linker_item_down))
                text = context.getString(R.string.follow)
            }
            State.waitingMicro->{
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.live_person_linker_item_me), 0))
                setTextColor(Color.parseColor("#ffffff"))
                text = context.getString(R.string.waiting)
            }
            State.followAlready-> {
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.live_person_linker_item_more)))
                setTextColor(ContextCompat.getColor(context,R.color.live_person_linker_item_more))
                text = context.getString(R.string.already_follow)
            }
            State.me-> {
                // Both colors are 0, so fill and stroke are transparent and only the faded text is
                // visible.
                setBackground(setCommonDrawable(0, 0))
                setTextColor(ContextCompat.getColor(context,R.color.color_text_white_trans_40))
                text = context.getString(R.string.me)
            }
            State.voiceClearList-> {
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.color_main_1)))
                setTextColor(ContextCompat.getColor(context,R.color.color_main_1))
                text = context.getString(R.string.clear_list)
            }
            State.voiceApplyLianMaiList-> {
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.color_main_1)))
                setTextColor(ContextCompat.getColor(context,R.color.color_main_1))
                text = context.getString(R.string.apply_linker)
            }
            State.voiceRemoveLianMai-> {
                // This must run before setCommonDrawable below, which copies radius into the
                // corner array when the drawable is created.
                radius = ViewUtil.dip2px(14f)
                setBackground(setCommonDrawable(ContextCompat.getColor(context,R.color.color_text_white_trans_40), 0))
                setTextColor(ContextCompat.getColor(context,R.color.color_text_white_trans_40))
                text = context.getString(R.string.remove)
            }
            State.voiceAcceptLianMai-> {
                radius = ViewUtil.dip2px(14f)
                // Starts from a transparent rounded shape, then setGradientColor replaces the fill
                // with two colors. An angle of 270 maps to TOP_BOTTOM, so color_main_1 is at the
                // top and color_main_2 at the bottom.
                setBackground(setGradientColor(setCommonDrawable(0,0),ContextCompat.getColor(context,R.color.color_main_1),ContextCompat.getColor(context,R.color.color_main_2),270))
                setTextColor(ContextCompat.getColor(context,R.color.color_text_black))
                text = context.getString(R.string.accept)
            }
            State.voiceCancelLianMai->{
                setBackground(setCommonDrawable(0, ContextCompat.getColor(context,R.color.color_main_1)))
                setTextColor(ContextCompat.getColor(context,R.color.color_main_1))
                text = context.getString(R.string.cancel_link)
            }
        }
    }


    /**
     * Builds a rounded rectangle in which 0 for either color means absent. With a border of 0 the
     * stroke stays 2 pixels wide but takes color 0; with a solid of 0 the fill becomes
     * Color.TRANSPARENT. A color whose int value is 0 therefore cannot be chosen on purpose.
     */
    private fun setCommonDrawable(colorSolid: Int, colorBorder: Int): GradientDrawable {
        val drawable = GradientDrawable()
        if (colorBorder != 0) {
            drawable.setStroke(2, colorBorder)
        } else {
            drawable.setStroke(2, 0)
        }

        if (colorSolid != 0) {
            drawable.setColor(colorSolid)
        } else {
            drawable.setColor(Color.TRANSPARENT)
        }
        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. All are equal, so every corner is rounded by radius pixels.
        drawable.cornerRadii = floatArrayOf(
            radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat(),
            radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat()
        )
        return drawable
    }

    /**
     * 渐变色
     *
     * @param colorStart 渐变开始色
     * @param colorEnd   渐变结束色
     * @param angle      渐变角度
     */
    private fun setGradientColor(
        drawable: GradientDrawable,
        colorStart: Int,
        colorEnd: Int,
        angle: Int
    ): GradientDrawable {
        // Setting colors makes the drawable paint a gradient instead of its solid fill. The stroke
        // and corner radii already on it are kept.
        val colors = intArrayOf(colorStart, colorEnd)
        drawable.colors = colors

        // Only the eight multiples of 45 from 0 to 315 are mapped, and any other angle keeps the
        // LEFT_RIGHT default. Angles turn counterclockwise from left-to-right: 90 runs bottom to
        // top.
        var orientation = Orientation.LEFT_RIGHT
        when (angle) {
            0 -> orientation = Orientation.LEFT_RIGHT
            45 -> orientation = Orientation.BL_TR
            90 -> orientation = Orientation.BOTTOM_TOP
            135 -> orientation = Orientation.BR_TL
            180 -> orientation = Orientation.RIGHT_LEFT
            225 -> orientation = Orientation.TR_BL
            270 -> orientation = Orientation.TOP_BOTTOM
            315 -> orientation = Orientation.TL_BR
        }
        drawable.orientation = orientation
        return drawable
    }

}
