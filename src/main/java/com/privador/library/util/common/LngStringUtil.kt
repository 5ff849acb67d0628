/*
 * Resolves string resources through the top Activity held by ActivityManager, so text follows that
 * Activity's resources. With no top Activity, every overload returns an empty string. The other
 * overloads pass one or two arguments to String.format.
 */
package com.privador.library.util.common

import android.app.Activity

import com.privador.library.ActivityManager

object LngStringUtil {
    fun getLngStr(strResId: Int) : String{
        if (ActivityManager.getInstance().getTopActivity() == null)
            return ""

        val topActivity: Activity  = ActivityManager.getInstance().getTopActivity()!! // 取出栈顶Activity

        return topActivity.resources.getText(strResId).toString()
    }

    fun getLngStr(strResId: Int,args:Any?) : String{
        if (ActivityManager.getInstance().getTopActivity() == null)
            return ""

        val topActivity: Activity  = ActivityManager.getInstance().getTopActivity()!! // 取出栈顶Activity

        // String.format here uses the default locale for number formatting, not the Activity's
        // locale.
        return String.format(topActivity.resources.getText(strResId).toString(),args)
    }

    fun getLngStr(strResId: Int,args1:Any?,args2:Any?) : String{
        if (ActivityManager.getInstance().getTopActivity() == null)
            return ""

        val topActivity: Activity  = ActivityManager.getInstance().getTopActivity()!! // 取出栈顶Activity

        return String.format(topActivity.resources.getText(strResId).toString(),args1,args2)
    }
}
