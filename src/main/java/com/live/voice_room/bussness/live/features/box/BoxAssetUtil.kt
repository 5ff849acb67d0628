/*
 * Makes sure the box animation files listed in mp4AssetUrl are saved in the local MP4 directory,
 * and reports the result through one stored callback. If every file is already on disk the
 * callback gets true at once; otherwise each URL is fetched and counted. The callback and counter
 * live in this singleton, so a new check replaces the previous callback.
 */
package com.live.voice_room.bussness.live.features.box

import com.privador.library.util.common.FileUtil
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.util.download.DownloadUtil
import java.io.File

/**
 * 金锣锣的动态图资源文件
 */
object BoxAssetUtil {

  private val mp4AssetUrl: MutableList<String> = mutableListOf(
    BoxConstant.AnimMp4Url.boxDelicateDefaultMp4Url,
    BoxConstant.AnimMp4Url.boxDelicateLotteryMp4Url,
    BoxConstant.AnimMp4Url.boxPreciousDefaultMp4Url,
    BoxConstant.AnimMp4Url.boxPreciousLotteryMp4Url,
  )

  /**
   * 资源文件是否已全部存在于本地的回调
   */
  private var result: ((Boolean) -> Unit)? = null

  // 检查资源文件是否存在啊！
  fun checkBoxAssetIsExist(result: (Boolean) -> Unit) {
    // Stored first so the download listeners, which finish later, report to the latest caller.
    this.result = result
    if (isLocalExistAsset()) {
      result.invoke(true)
    } else {
      // Restarting at zero keeps counts from an earlier check from reaching the total too soon.
      currDownloadSuccessCount = 0
      for (itemUrl in mp4AssetUrl) {
        downloadFile(itemUrl)
      }
    }
  }

  // 检查本地存储路径下是否存在此文件
  private fun isLocalExistAsset(): Boolean {
    for (itemUrl in mp4AssetUrl) {
      // The file name is the URL text after the last slash, e.g. moren2.mp4.zip; downloadFile uses
      // the same rule, so checked and saved names match.
      val fileName = itemUrl.substring(itemUrl.lastIndexOf("/") + 1)
      val saveFile = Mp4AlphaPlayView.getDownLoadMp4FileZipDir()
      if (!FileUtil.isExistFile(saveFile + "/" + fileName)) {
        return false
      }
    }

    return true
  }


  // 多个Url同时异步保存，已存在的直接计数
  private fun downloadFile(url: String) {

    if (url.isNotEmpty() && (url.endsWith(".mp4") || url.endsWith("mp4.zip"))) {
      //设置文件名
      val fileName = url.substring(url.lastIndexOf("/") + 1)
      // 下载路径、存储路径
      val saveFile = Mp4AlphaPlayView.getDownLoadMp4FileZipDir()

     if (FileUtil.isExistFile(saveFile+"/"+fileName)){
       currDownloadSuccessCount++ ; checkDownloadSuccess() ;
     }else{
       DownloadUtil.get()
         .download(url, saveFile, fileName, object : DownloadUtil.OnDownloadListener {
           override fun onDownloadSuccess(file: File) {
             currDownloadSuccessCount++
             checkDownloadSuccess()
           }

           override fun onDownloadFailed(e: Exception) {
             result?.invoke(false)
           }

           override fun onDownloading(progress: Int) {}
         })
     }
    }
  }

  // 为了保证所有的动态图都被存在本地路径下了，！
  private var currDownloadSuccessCount = 0
  fun checkDownloadSuccess() {
    // With four URLs, three files already on disk plus one finished download give 4 >= 4, so the
    // callback gets true.
    if (currDownloadSuccessCount >= mp4AssetUrl.size) {
      result?.invoke(true)
    }
  }

}
