/*
 * Shows an auto-looping image carousel filled from the banner API for one banner type. getData
 * cancels any earlier request and fetches the list. It hides the view on an error or an empty
 * result, or shows it and calls setData, which builds the image adapter and the click handling.
 * Each slide is drawn through loadImg, which subclasses may override. The pending request is kept
 * in apiDisposable, so both a new getData call and detaching from the window can cancel it.
 */
package com.live.voice_room.common.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import com.privador.library.util.common.ViewUtil
import com.privador.library.util.glide.ImageUtil
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.http.HttpObserver
import com.live.voice_room.R
import com.live.voice_room.main.data.api.MainApi
import com.live.voice_room.main.data.bean.BannerBean
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import io.reactivex.disposables.Disposable

/**
 * @desc: 图片banner条
 */
open class CommonBanner @JvmOverloads constructor( context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0 ) :
  Banner<String, BannerImageAdapter<String>>(
    context, attrs, defStyleAttr ) {
  private var bannerList: List<BannerBean>? = null
  private var apiDisposable: Disposable? = null
  /**
   * Explicit setter for callers. The property setter is renamed in JVM code so the two methods do
   * not clash in signature.
   */
  fun setOnBannerClickListener(v: OnBannerClickListener?) { onBannerClickListener = v }
  @set:JvmName("onBannerClickListenerSetValue")
  var onBannerClickListener: OnBannerClickListener? = null

  private var luckyBannerImgCover: String? = null // 幸运模式 图
  private var bannerType = 0 // banner的类型
  fun setScaleType(v: ImageView.ScaleType) { scaleType = v }
  @set:JvmName("scaleTypeSetValue")
  var scaleType = ImageView.ScaleType.FIT_CENTER

  init {
    // Slides change every 3000 ms and loop on their own from creation.
    setLoopTime( 3000 )
    isAutoLoop( true )
    setIntercept( false )
  }

  fun setRound( radius: Float ) {
    // In the layout editor a fixed 16 px radius is used instead of converting the given dp value.
    if ( isInEditMode ) {
      setBannerRound( 16f )
    } else {
      setBannerRound( ViewUtil.dip2px( radius ).toFloat() )
    }
  }

  /***
   * 获取banner数据
   */
  fun getData( bannerType: Int ) {
    this.bannerType = bannerType
    // Disposing the earlier subscription stops its callbacks, so a slower response for a previous
    // type cannot replace the current list.
    if ( apiDisposable != null ) {
      apiDisposable!!.dispose()
    }
    MainApi.getInstance().banner( bannerType ).subscribe( object : HttpObserver<List<BannerBean>?>() {
      override fun onSubscribe( d: Disposable ) {
        super.onSubscribe( d )
        apiDisposable = d
      }

      override fun onError( e: HttpErrorException? ) {
        visibility = GONE
      }

      override fun onSuccess( t: List<BannerBean>? ) {
        if ( t == null || t.isEmpty() ) {
          visibility = GONE
          return
        }
        visibility = VISIBLE

        bannerList = t
        // 幸运模式的须获取图
        for ( bannerBean in bannerList!! ) {
          if ( bannerBean.isLongHuBanner ) {
            luckyBannerImgCover = bannerBean.coverUrl
            break
          }
        }

        setData( t )
      }
    } )
  }

  /***
   * banner 设置
   */
  private fun setData( bannerList: List<BannerBean> ) {
    // 图片
    val imgList = arrayListOf<String>()
    for ( bannerData in bannerList ) {
      imgList.add( bannerData.coverUrl )
    }
    // banner设置图片源和相关的属性
    setAdapter( object : BannerImageAdapter<String>( imgList ) {
      override fun onBindView( holder: BannerImageHolder, data: String, position: Int, size: Int ) {
        loadImg( holder, data, position, size )
      }
    } )
    // banner 点击事件
    setOnBannerListener { _, position ->
      // 判断是否配置内容
      if ( bannerList.size <= position ) return@setOnBannerListener
      val banner = bannerList[position]
      val linkUrl = bannerList[position].linkUrl
      if ( linkUrl.isNullOrEmpty() ) {
        return@setOnBannerListener
      }
      // 跳转URL
      if ( banner.transferType == 2 ) {
        if ( banner.linkUrl.startsWith( "http" ) ) {
          val uri = Uri.parse( bannerList[position].linkUrl )
          val intent = Intent( Intent.ACTION_VIEW, uri )
          context.startActivity( intent )
        }
      } else onBannerClickListener?.onBannerClick( banner )
    }
  }

  open fun loadImg( holder: BannerImageHolder, data: String, position: Int, size: Int ) {
    holder.imageView?.scaleType = scaleType // 设置缩放类型
    // gif单独加载，视频、语聊类型使用占位色
    if ( data.contains( ".gif" ) ) {
      ImageUtil.loadGif( context, holder.imageView, data )
    } else when ( bannerType ) {
      LiveVideoSmallType, LiveVideoBigType, LiveVoiceSmallType, LiveVoiceBigType ->
        ImageUtil.loadImg( context, holder.imageView, data, R.color.color_373443 )

      else -> ImageUtil.loadImg( context, holder.imageView, data, 0 )
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Cancels a pending request so its callbacks cannot change a detached view, then drops the
    // list and releases the banner.
    apiDisposable?.dispose()
    bannerList = null
    destroy()
  }

  companion object {
    /**
     * 视频大图
     */
    const val LiveVideoBigType = 6
    const val MainVideoType = 1  // 视频
    const val MainVoiceType = 2  // 语聊
    const val MainFirstVideoType = 3 // 视频
    const val MainFirstVoiceType = 4 // 语聊
    // 视频小图
    const val LiveVideoSmallType = 5
    const val LiveVoiceSmallType = 7 // 语聊小图
    const val LiveVoiceBigType = 8 // 语聊大图
    const val ChargeUsdtType = 9 // USDT充值
    const val CallBigType = 12 // 通话大图
    const val CallSmallType = 13 // 通话小图
    const val LuckyModeBannerType = 14 // 幸运模式banner图
  }

  interface OnBannerClickListener {
    fun onBannerClick( bannerData: BannerBean )
  }
}
