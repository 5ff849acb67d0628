/*
 * A text label that shows a gender icon at its start and, through one setter, an age, over a
 * rounded background tinted by gender. Both setters pick the icon and color the same way. They
 * share one GradientDrawable through getGenderDrawable, so each call recolors and reshapes the
 * same background object.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.privador.library.util.common.ViewUtil
import com.live.voice_room.R

/**
 * @desc: 性别年龄
 */
class GenderAgeView @JvmOverloads constructor( context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) :
  AppCompatTextView( context!!, attrs, defStyleAttr ) {
  private var gradientDrawable: GradientDrawable? = null

  init {
    // 可以让TextView的高度与字体高度完全一致
    setIncludeFontPadding( false )
    gravity = Gravity.CENTER_VERTICAL
  }

  /**
   * 设置性别和年龄
   * @param isMan gender
   */
  fun setGenderAndAge( isMan: Boolean, age: Int ) {
    text = age.toString()

    val myImage =
      if ( isMan ) ContextCompat.getDrawable( context, R.mipmap.icon_man )
      else ContextCompat.getDrawable( context, R.mipmap.icon_female )
    // setCompoundDrawablesRelative draws with the drawable's own bounds, so they are set here to
    // its minimum size.
    myImage?.setBounds( 0, 0, myImage.minimumWidth, myImage.minimumHeight )
    this.setCompoundDrawablesRelative( myImage, null, null, null )
    background = getGenderDrawable(
      ContextCompat.getColor( context,
        if ( isMan ) R.color.sex_man_bg
        else R.color.sex_woman_bg ), ViewUtil.dip2px( 8f ).toFloat() )
  }

  /**
   * 设置性别
   */
  fun setGender( isMan: Boolean, viewW: Int, viewH: Int ) {
    val myImage =
      if ( isMan ) ContextCompat.getDrawable( context, R.mipmap.icon_man )
      else ContextCompat.getDrawable( context, R.mipmap.icon_female )
    // The icon fills the given view size less 4 dp on each axis, so the caller must pass sizes
    // larger than 4 dp.
    myImage?.setBounds( 0, 0, viewW -  ViewUtil.dip2px( 4f ), viewH -  ViewUtil.dip2px( 4f ) )
    this.setCompoundDrawablesRelative( myImage, null, null, null )
    // The corner radius is half the width. For example, 40 px wide gives 20 px, so a square view
    // gets a circular background.
    background = getGenderDrawable(
      ContextCompat.getColor( context,
        if ( isMan ) R.color.sex_man_bg
        else R.color.sex_woman_bg ), ( viewW / 2f ) )
  }

  private fun getGenderDrawable( solidColor: Int, corner: Float ): Drawable {
    if ( gradientDrawable == null ) {
      gradientDrawable = GradientDrawable()
    }
    gradientDrawable?.setColor( solidColor )
    // The eight values are the x and y radii of the four corners, all equal here.
    gradientDrawable?.cornerRadii =
      floatArrayOf( corner, corner, corner, corner, corner, corner, corner, corner )
    return gradientDrawable!!
  }
}
