/*
 * Shows a bottom popup with a province wheel and a city wheel, and reports the chosen province and
 * city codes through OnCheckListener. Province names come from CityCodeMap.provinceCodeToName. The
 * city list is filtered from CityCodeMap.cityNameToCode by matching code / 10000 against the
 * province code / 10000. Names are turned back into codes by linear scans that return 0 when
 * nothing matches. The factory stores the initial codes before show, and onCreate uses them to
 * position both wheels.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.live.voice_room.R
import com.live.voice_room.common.CityCodeMap
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PickLocaltionDialog(context: Context) : BottomPopupView(context) {
    private var onCheckListener: OnCheckListener? = null
    private val currProvinceList = mutableListOf<String>()
    private val currCityList = mutableListOf<String>()

    /**
     * The 110000 defaults match the codes used by the short show overload.
     */
    private var checkProvinceCode = 110000
    private var checkCityCode = 110000


    interface OnCheckListener {
        fun onCheck(provinceCode: Int, cityCode: Int)
    }


    override fun getImplLayoutId() = R.layout.user_dialog_pick_localtion

    override fun onCreate() {
        super.onCreate()
        // 确定
        findViewById<TextView>(R.id.commitTv).setOnClickListener {
            dismiss()

            // If either list is empty, the index lookup throws; the exception is only printed and
            // the listener is not called, even though the popup is already dismissed.
            try {
                onCheckListener?.onCheck(getProvinceCode(currProvinceList[findViewById<WheelView>(R.id.provinceWheel).currentItem]),getCityCode(currCityList[findViewById<WheelView>(R.id.cityWheel).currentItem]))
            } catch (e: Exception) {
                println(e)
            }

        }


        initWheel(findViewById(R.id.provinceWheel))
        initWheel(findViewById(R.id.cityWheel))
        // Passes the city code where a province code is expected; this works because only code /
        // 10000 is compared, e.g. city 110100 gives 11, the same as province 110000.
        initList(checkCityCode)


        // Picking a province replaces the city wheel's adapter with the cities of that province.
        findViewById<WheelView>(R.id.provinceWheel).setOnItemSelectedListener { i ->
            updateCityList(getProvinceCode(currProvinceList[i]))

        }

        findViewById<WheelView>(R.id.provinceWheel).currentItem = getProvincePosition(checkProvinceCode)
        // Rebuilds the city wheel from the selected province, before the initial city position
        // is set.
        updateCityList(getProvinceCode(currProvinceList[findViewById<WheelView>(R.id.provinceWheel).currentItem]))
        findViewById<WheelView>(R.id.cityWheel).currentItem = getCityPosition(checkCityCode)

        findViewById<TextView>(R.id.cancelTv).setOnClickListener {
            dismiss()
        }
    }


    private fun initWheel(wheelView: WheelView) {
        wheelView.setCyclic(false)
    }

    private fun initList(cityCode: Int) {
        updateProvinceList()
        updateCityList(cityCode)
    }

    private fun updateProvinceList() {
        currProvinceList.clear()
        // Wheel order follows the iteration order of provinceCodeToName.
        for ((_, value) in CityCodeMap.provinceCodeToName.entries) {
            currProvinceList.add(value)
        }
        (findViewById<WheelView>(R.id.provinceWheel).setAdapter(ArrayWheelAdapter(currProvinceList)))
    }

    /**
     * Returns the first code whose name matches, or 0 if no name matches.
     */
    private fun getProvinceCode(provinceName: String): Int {
        for ((key, value) in CityCodeMap.provinceCodeToName.entries) {
            if (value == provinceName) return key
        }

        return 0
    }

    /**
     * Finds the name for the code, then its index in the current wheel list; an unknown code falls
     * back to position 0.
     */
    private fun getProvincePosition(provinceCode: Int): Int {
        for ((key, value) in CityCodeMap.provinceCodeToName.entries) {
            if (key == provinceCode)
                return currProvinceList.indexOf(value)
        }
        return 0
    }

    private fun updateCityList(provinceCode: Int) {
        currCityList.clear()
        // E.g. province 440000 gives 44, so city 440300 (44) is kept and 450100 (45) is skipped.
        val targetValue = provinceCode / 10000
        for ((key, value) in CityCodeMap.cityNameToCode.entries) {
            val cValue = value / 10000
            if (cValue == targetValue)
                currCityList.add(key)
        }

        findViewById<WheelView>(R.id.cityWheel).setAdapter(ArrayWheelAdapter(currCityList))
    }

    private fun getCityCode(cityName: String): Int {
        for ((key, value) in CityCodeMap.cityNameToCode.entries) {
            if (key == cityName)
                return value
        }
        return 0
    }

    /**
     * Looks up the city name for the code, then its index in currCityList, so it only locates
     * cities of the province already loaded.
     */
    private fun getCityPosition(cityCode: Int): Int {
        for ((key, value) in CityCodeMap.cityNameToCode.entries) {
            if (value == cityCode)
                return currCityList.indexOf(key)
        }
        return 0
    }

    companion object {
        @JvmStatic
        fun show(context: Context, onCheckListener: OnCheckListener) {
            // Both initial codes default to 110000.
            PickLocaltionDialog.show(context, 110000, 110000, onCheckListener)
        }

        @JvmStatic
        fun show(context: Context, checkProvinceCode: Int, checkCityCode: Int, onCheckListener: OnCheckListener) {
            val window = PickLocaltionDialog(context)
            window.checkProvinceCode = checkProvinceCode
            window.checkCityCode = checkCityCode
            window.onCheckListener = onCheckListener

            XPopup.Builder(context)
                .asCustom(window)
                .show()
        }
    }
}
