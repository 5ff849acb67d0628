/*
 * Holds the remote addresses of the box animation zips, a default and a win animation for each of
 * the two scenes; BoxAssetUtil saves each under the name after its last slash.
 */
package com.live.voice_room.bussness.live.features.box

object BoxConstant {
  object AnimMp4Url {
    // 精锐的默认
    const val boxPreciousDefaultMp4Url =
      "https://img.boxassets.example/himg/choujiang/moren2.mp4.zip"

    // 精锐的中奖
    const val boxPreciousLotteryMp4Url =
      "https://img.boxassets.example/himg/choujiang/choujiang2.mp4.zip"

    // 精细的默认
    const val boxDelicateDefaultMp4Url =
      "https://img.boxassets.example/himg/choujiang/moren1.mp4.zip"

    // 精细的中奖
    const val boxDelicateLotteryMp4Url =
      "https://img.boxassets.example/himg/choujiang/choujiang1.mp4.zip"
  }
}
