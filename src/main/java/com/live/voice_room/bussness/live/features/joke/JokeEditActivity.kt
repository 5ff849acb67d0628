/*
 * Lets the user create a new joke or edit an existing one by entering theme text (typed or picked
 * from a preset dropdown), a count kept between 1 and 5200, and one gift chosen from a horizontal
 * list loaded from the server. `start` passes an optional `JokeItemBean`. `initView` wires the
 * listeners, fills in the fields when editing, builds the popup and then requests the gift list.
 * `showGiftList` marks a default gift and installs its adapter. `getCurrCommitJoke` turns the
 * current inputs and the selected gift into a fresh bean, which feeds both the diamond total and
 * `commit`. State shared across these steps is `selectGiftId` plus the `isSelect` flags on the
 * gift beans, which the validity check and the total depend on.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.util.common.ToastUtil
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.privador.library.util.rx.RxUtil
import com.privador.library.widget.TextWatcherNew
import com.privador.library.widget.setClickNotDoubleListener
import com.privador.library.widget.shape.widget.CustomEditText
import com.live.voice_room.R
import com.live.voice_room.bussness.live.features.joke.data.JokeApi
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.util.Utils

/**
 * Sends its requests straight through the `JokeApi` singleton rather than through the generic
 * presenter.
 */
class JokeEditActivity : HActivity<HMvpPresenter<*>>() {
    private var popWindow: PopupWindow? = null
    var adapter: BaseQuickAdapter<String, BaseViewHolder>? = null
    private var giftAdapter: BaseQuickAdapter<JokeGiftBean, BaseViewHolder>? = null
    /**
     * Null means add mode (see `isAdd`) and non-null means edit mode; it is set once from the
     * intent in `initView`.
     */
    private var editJokeBean: JokeItemBean? = null
    /**
     * Stays 0 until a gift is selected, and `isDataValid` treats any value of 0 or below as no
     * selection.
     */
    private var selectGiftId = 0
    companion object {
        /**
         * Leaving `jokeBean` null opens the screen in add mode. The bundle key must match the one
         * `initView` reads back.
         */
        fun start(context: Context, jokeBean: JokeItemBean? = null) {
            val bundle = Bundle()
            bundle.putSerializable("editJokeBean", jokeBean)
            context.startActivity(Intent(context, JokeEditActivity::class.java).putExtras(bundle))
        }
    }


    override fun setLayoutId() = R.layout.live_joke_activity_edit

    override fun isFontIconDark() = false

    override fun initView() {
        // The safe cast returns null when the extra is absent, so the screen falls back to add
        // mode.
        editJokeBean = intent.getSerializableExtra("editJokeBean") as? JokeItemBean

        findViewById<ImageView>(R.id.delImg).setClickNotDoubleListener {
            finish()
        }
        findViewById<ImageView>(R.id.rightImg).setClickNotDoubleListener {
           // When the form is invalid the tap does nothing; the faded alpha from
           // `setDataValidView` is the only cue.
           if (isDataValid()){
               commit()
           }
        }

        findViewById<ImageView>(R.id.iv_sub).setOnClickListener {
            var inputNumber = findViewById<CustomEditText>(R.id.et_input_number).text.toString()
            // An empty field counts as 1, so minus leaves it unchanged. For example, "3" becomes
            // "2", while "1" or an empty field is not modified.
            if(TextUtils.isEmpty(inputNumber)) inputNumber = "1"
            var number = inputNumber.toInt()
            if(number > 1){
                findViewById<CustomEditText>(R.id.et_input_number).setText("${--number}")
            }
            // The cursor moves to the end even when the text did not change.
            findViewById<CustomEditText>(R.id.et_input_number).setSelection(findViewById<CustomEditText>(R.id.et_input_number).length())
        }

        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            var inputNumber = findViewById<CustomEditText>(R.id.et_input_number).text.toString()
            // An empty field becomes "1", not 2. Plus on "5200" writes "5201", which the count
            // watcher then clamps back to 5200.
            if(TextUtils.isEmpty(inputNumber)){
                findViewById<CustomEditText>(R.id.et_input_number).setText("1")
            }else{
                val number = inputNumber.toInt()
                findViewById<CustomEditText>(R.id.et_input_number).setText("${number.plus(1)}")
            }
            findViewById<CustomEditText>(R.id.et_input_number).setSelection(findViewById<CustomEditText>(R.id.et_input_number).length())
        }

        findViewById<CustomEditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val length = s!!.length
                findViewById<TextView>(R.id.tv_text_number).text = "$length/16"
                // Submit opacity is re-evaluated on every keystroke in the theme field.
                setDataValidView()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<CustomEditText>(R.id.et_input_number).addTextChangedListener(object: TextWatcherNew(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                // This runs before the emptiness guard, so clearing the field still dims the
                // submit button while the total and the icons keep their last values.
                setDataValidView()
                s?.let {
                    if (s.isNotEmpty()) {
                        var value = s.toString().toInt()
                        // Writing the clamped text back fires this watcher again with the in-range
                        // value. That nested pass updates the total and the icons, and then the
                        // outer pass continues with the same value. For example, "5201" becomes
                        // "5200", and "0" becomes "1".
                        if (value>5200){
                            value = 5200
                            findViewById<CustomEditText>(R.id.et_input_number).setText("$value")
                            findViewById<CustomEditText>(R.id.et_input_number).setSelection(findViewById<CustomEditText>(R.id.et_input_number).length())
                        }
                        if (value == 0) {
                            value = 1
                            findViewById<CustomEditText>(R.id.et_input_number).setText("$value")
                            findViewById<CustomEditText>(R.id.et_input_number).setSelection(findViewById<CustomEditText>(R.id.et_input_number).length())
                        }
                        // Total = the selected gift's `diamondNum` × the count. For example, a
                        // 10-diamond gift with a count of 3 shows 30. Before a gift is selected,
                        // `diamondNum` keeps whatever `JokeItemBean` holds by default.
                        findViewById<TextView>(R.id.totalDiamondTv).text = Utils.getFormatNumber2("${(getCurrCommitJoke().diamondNum * value)}")
                        // The minus/plus icons use one image pair at 1, another at 5200, and a
                        // third for values in between.
                        when (value) {
                            1 -> {
                                findViewById<ImageView>(R.id.iv_sub).setImageResource(R.mipmap.ic_joke_sub)
                                findViewById<ImageView>(R.id.iv_add).setImageResource(R.mipmap.ic_joke_add)
                            }
                            5200 -> {
                                findViewById<ImageView>(R.id.iv_sub).setImageResource(R.mipmap.ic_joke_sub_light)
                                findViewById<ImageView>(R.id.iv_add).setImageResource(R.mipmap.ic_joke_add_dim)
                            }
                            else -> {
                                findViewById<ImageView>(R.id.iv_sub).setImageResource(R.mipmap.ic_joke_sub_light)
                                findViewById<ImageView>(R.id.iv_add).setImageResource(R.mipmap.ic_joke_add)
                            }
                        }

                    }

                }
            }
        })

        // Leaving the field empty when focus is lost puts back "1", which fires the watcher to
        // recompute the total and the validity.
        findViewById<CustomEditText>(R.id.et_input_number).setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val numberInput = findViewById<CustomEditText>(R.id.et_input_number).text.toString()
                if (TextUtils.isEmpty(numberInput)) {
                    findViewById<CustomEditText>(R.id.et_input_number).setText("1")
                }
            }
        }

        // Filling the fields in after the watchers are attached means these `setText` calls also
        // update the length counter, the total and the submit opacity.
        if(editJokeBean != null){
            initEditData()
        }

        initPopWindow(findViewById(R.id.iv_more))
        // The popup is built only once and is shown below the more icon, offset by 8dp and aligned
        // to the end.
        findViewById<ImageView>(R.id.iv_more).setOnClickListener {
            popWindow?.showAsDropDown(findViewById(R.id.iv_more), 0, ViewUtil.dip2px(8f), Gravity.END)
        }
        // The gift list arrives asynchronously, after `initView` has returned.
        getGiftList()
    }

    private fun initPopWindow(v: View) {
        val contentView = LayoutInflater.from(this).inflate(R.layout.live_joke_view_pop_down, null, false)
        val rv = contentView.findViewById<RecyclerView>(com.privador.library.R.id.recyclerView)
        // Fixed size of 200×148 dp, whatever the content.
        popWindow = PopupWindow(contentView, ViewUtil.dip2px(200f), ViewUtil.dip2px(148f))
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        popWindow!!.isFocusable = true
        popWindow!!.isOutsideTouchable = true

        adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.live_joke_view_pop_down_item) {
            override fun convert(baseViewHolder: BaseViewHolder, data: String) {
                val textView = baseViewHolder.getView<TextView>(R.id.tv_text)
                textView.text = data
                textView.setOnClickListener {
                    // Choosing a preset replaces the theme text, which fires that field's watcher,
                    // then moves the cursor to the end and closes the popup.
                    findViewById<CustomEditText>(R.id.et_input).setText(data)
                    findViewById<CustomEditText>(R.id.et_input).setSelection(findViewById<CustomEditText>(R.id.et_input).text!!.length)
                    popWindow?.dismiss()
                }
            }
        }
        rv.adapter = adapter
        //添加PopupWindow的dismiss监听
        popWindow!!.setOnDismissListener {
            // Sets the activity window back to fully opaque each time the popup closes.
            val layoutParams = window.attributes
            layoutParams.alpha = 1f
            window.attributes = layoutParams
        }
        // If the preset array fails to load, the exception is only printed and the popup list
        // stays empty.
        try{
            adapter?.setList(resources.getStringArray(R.array.jokeList).toList())
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun initEditData() {
        findViewById<CustomEditText>(R.id.et_input).setText(editJokeBean?.themeContent)
        // A missing quantity is written as "0", which the count watcher immediately turns into
        // "1".
        findViewById<CustomEditText>(R.id.et_input_number).setText((editJokeBean?.giftQuantity?:0).toString())
    }

    private fun isAdd():Boolean{
        return editJokeBean == null
    }

    private fun getGiftList(){
        // Only a non-null, non-empty result is shown. Otherwise `giftAdapter` stays null, no gift
        // can be selected, and submit stays invalid.
        JokeApi.getInstance().jokeGiftList(1)?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<List<JokeGiftBean>>(){
            override fun onSuccess(result: List<JokeGiftBean>?) {
                result?.run {
                    if(isNotEmpty()) showGiftList(this)
                }
            }

            override fun onError(e: HttpErrorException?) {
                ToastUtil.showMsg(e?.message)
            }
        })
    }

    private fun showGiftList(giftList:List<JokeGiftBean>){
        // Each row shows its `isSelect` flag as the selected state on its name, price and root
        // views.
        giftAdapter = object : BaseQuickAdapter<JokeGiftBean,BaseViewHolder>(R.layout.live_joke_edit_gift_item){
            override fun convert(holder: BaseViewHolder, item: JokeGiftBean) {
                holder.setText(R.id.giftNameTv,item.giftName)
                holder.setText(R.id.giftDiamondTv,Utils.getFormatNumber2("${item.diamondNum}"))
                holder.getView<View>(R.id.giftNameTv).isSelected = item.isSelect
                holder.getView<View>(R.id.giftDiamondTv).isSelected = item.isSelect
                ImageUtil.loadImg(context,holder.getView<ImageView>(com.chunfeng.live.cavs.R.id.giftImg),item.iconUrl)
                holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).isSelected = item.isSelect
                // Binding the selected row also recomputes the total from its price and the
                // current count, so a full rebind after a selection change refreshes the total.
                if(item.isSelect && !TextUtils.isEmpty(findViewById<CustomEditText>(R.id.et_input_number).text.toString())){
                    findViewById<TextView>(R.id.totalDiamondTv).text = Utils.getFormatNumber2("${item.diamondNum * findViewById<CustomEditText>(R.id.et_input_number).text.toString().toInt()}")
                }
                holder.getView<View>(com.chunfeng.live.cavs.R.id.rootView).setOnClickListener {
                    // Tapping the already selected gift does nothing. Otherwise every flag is
                    // cleared, this item is marked and its id recorded, and a full rebind follows.
                    if(!item.isSelect){
                        giftAdapter?.data?.forEach {
                            it.isSelect = false
                        }
                        selectGiftId = item.giftId
                        item.isSelect = true
                        giftAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }

        // In edit mode, the gift matching the stored `giftId` is preselected; if none matches,
        // nothing is selected and `selectGiftId` stays 0. In add mode the first gift is
        // preselected, which is possible because the caller passes only non-empty lists.
        if(editJokeBean != null){
            for (i in giftList.indices) {
                if (giftList[i].giftId == editJokeBean?.giftId) {
                    selectGiftId = giftList[i].giftId
                    giftList[i].isSelect = true
                    break
                }
            }
        }else{
            selectGiftId = giftList[0].giftId
            giftList[0].isSelect = true
        }

        findViewById<RecyclerView>(R.id.giftRv).layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        findViewById<RecyclerView>(R.id.giftRv).adapter = giftAdapter
        giftAdapter?.setList(giftList)
        // The preselection may have just made `selectGiftId` positive, so submit opacity is
        // refreshed.
        setDataValidView()
    }

    /**
     * Builds a new bean from the current inputs on every call, with id 0 in add mode. `giftId` and
     * `diamondNum` come from the first flagged gift, or keep their defaults when none is flagged.
     * Parsing the count expects a non-empty field, which both callers check beforehand.
     */
    private fun getCurrCommitJoke():JokeItemBean{
        val jokeItemBean = JokeItemBean()
        jokeItemBean.id = editJokeBean?.id?:0
        jokeItemBean.themeContent = findViewById<CustomEditText>(R.id.et_input).text.toString()
        jokeItemBean.giftQuantity = findViewById<CustomEditText>(R.id.et_input_number).text.toString().toInt()

        giftAdapter?.data?.run {
            if(this.isNotEmpty()){
                for (item in this) {
                    if(item.isSelect){
                        jokeItemBean.giftId = item.giftId
                        jokeItemBean.diamondNum = item.diamondNum.toLong()
                        break
                    }
                }
            }
        }
        return jokeItemBean
    }

    private fun isDataValid():Boolean{
        // Valid only when the theme text and the count are both non-empty and `selectGiftId` is
        // positive.
        return !(findViewById<CustomEditText>(R.id.et_input).text?.length == 0 || findViewById<CustomEditText>(R.id.et_input_number).text?.length == 0 || selectGiftId <= 0)
    }

    private fun setDataValidView(){

        // Full opacity when the form is valid, 0.3 otherwise.
        findViewById<ImageView>(R.id.rightImg).alpha = if(isDataValid())1.0f else 0.3f
    }

    private fun commit(){
        val currCommitJoke = getCurrCommitJoke()
        // A second check, based on the adapter's `isSelect` flags rather than on `selectGiftId`.
        if(currCommitJoke.giftId <= 0){
            ToastUtil.showMsg(R.string.select_gift)
            return
        }
        // No bean passed in means add. Otherwise the update also sends the original id. Ids and
        // quantity are sent as strings.
        if(isAdd()){
            JokeApi.getInstance().jokeAdd("${currCommitJoke.giftId}",currCommitJoke.themeContent,"${currCommitJoke.giftQuantity}")?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()){
                override fun onSuccess(result: Any?) {
                    // The screen closes only on success; `onError` is empty, so a failed request
                    // leaves the form open as it was.
                    finish()
                }

                override fun onError(e: HttpErrorException?) {
                }

            })
        }else{
            JokeApi.getInstance().jokeUpdate(currCommitJoke.id.toString(),"${currCommitJoke.giftId}",currCommitJoke.themeContent,"${currCommitJoke.giftQuantity}")?.`as`(RxUtil.bindLifecycle())?.subscribe(object : HttpObserver<Any>(HttpObserver.Builder()){
                override fun onSuccess(result: Any?) {
                    // As with add, only success closes the screen.
                    finish()
                }

                override fun onError(e: HttpErrorException?) {
                }

            })
        }


    }
}
