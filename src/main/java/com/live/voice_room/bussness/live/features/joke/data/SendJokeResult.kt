/*
 * Response fields parsed from both sendJoke and sendJokeSave calls, all defaulting to zero.
 */
package com.live.voice_room.bussness.live.features.joke.data

class SendJokeResult {
  var diamondAalance = 0L

  //累计消费
  var wealthNum = 0

  //财富等级
  var wealthLevel = 0

  //累计魅力
  var charmNum = 0

  //魅力等级
  var charmLevel = 0
  var activeNum = 0
  var platformLevel = 0

}
