/*
 * Gathers the chat module's fixed values in nested objects: storage folders for recorded and
 * downloaded media, integer codes for chat events, custom message kinds, chat kinds and
 * send-failure responses, plus two string keys. All are compile-time constants except the three
 * path properties. Their getters rebuild the full path from FileUtil.getSdCardPath() on each read.
 * ChatStartHelper compares a parsed custom message's c_type against
 * ChatCustomMessageType.customGiftChat.
 */
package com.live.voice_room.bussness.chat

import com.privador.library.util.common.FileUtil

object ChatConstant {

    const val tencentAppKey = 0

    /**
     * Holds history and recording limits together with the relative folders that the path getters
     * join onto the storage root.
     */
    object ChatConfig {

        const val loadHistoryCount = 100

        const val recordMaxTime = 60000

        /**
         * This is a custom getter, not a stored value, so the root from FileUtil.getSdCardPath()
         * is fetched on every access rather than once when the object is first loaded.
         */
        val recordPath get() = "${FileUtil.getSdCardPath()}${RecordPath}"

        val recordDownloadPath get() = "${FileUtil.getSdCardPath()}${RecordDownloadPath}"

        val imgDownloadPath get() = "${FileUtil.getSdCardPath()}${ImgDownloadPath}"

        /**
         * Each relative part starts with a slash so it can be appended straight to the root. Only
         * RecordDownloadPath also ends with one, so a file name can follow it directly; the other
         * two need a separator first.
         */
        const val RecordPath = "/vLive/record"

        const val RecordDownloadPath = "/vLive/record/download/"

        /**
         * ImgDownloadPath names the same folder as RecordDownloadPath and differs only by lacking
         * the trailing slash.
         */
        const val ImgDownloadPath = "/vLive/record/download"
    }

    /**
     * Every code here is distinct, but the list is not in numeric order, so a new code must be
     * checked against the whole list, not just its neighbours, before it is added.
     */
    object ChatEvent{
        const val JOKE_MENU = 607

        const val JOKE_UPDATE = 608

        const val updateSwitchLiveListNotify = 596

        const val updateHeartRateNotify = 595

        const val voiceRoomEarning = 594

        const val grandNotify = 593

        const val anchorEarning = 592

        const val goddessOverdue = 591

        const val goddessCome = 590

        const val attentionAnchor = 580

        const val anchorInfo = 574

        const val marryChooseLove = 576

        const val marryReplaceProcess = 575

        const val marryReplaceSeat = 577

        const val marryPairInfo = 578

        const val cleanHeart = 559

        const val expiredNoble = 561

        const val openNoble = 560

        const val upgradeNoble = 562

        const val levelUp = 240

        const val attention_fans = 239

        const val pkRefuse = 238

        const val pkRandomApply = 236

        const val controlRemove = 246

        const val controlAdd = 245

        const val chatAddFriend = 241

        const val marryPollingInfo = 549

        const val openNobleMarry = 552

        const val guard = 551

        const val love = 555

        const val koiWin = 556

        const val koiMultiple = 557

        const val packetReceived = 558

        const val updateRoomTitle = 547

        const val updateRoomAnnouncement = 546

        const val shutUpAddNotify = 201

        const val shutUpRemoveNotify = 202

        /**
         * upload_log lies far outside the range of the other event codes, which all fall between
         * 201 and 661.
         */
        const val upload_log = 10002

        const val giftNotifySingle = 270

        const val accountFreeze = 211

        const val getMedal = 274

        const val chargeAir = 217

        const val lianMaiApply = 226

        const val pkAccept = 536

        const val audienceEnter = 511

        const val refreshWheat = 528

        const val global_broadcast = 502

        const val starRankDoubleNotify = 661

        const val giftNotify = 501

        const val liveFinish = 521

        const val levelUpGroup = 563

        const val liangInvalidGroup = 565

        const val liangValidGroup = 564

        const val CdnChangerAudience = 612

        const val IpAddBlack = 276

        const val accountBanned = 215

        const val shangMaiAccept = 222

        const val shangMaiApply = 221

        const val roomInfo = 531

        const val chatOfficial = 216

        const val live1V1AcceptNotify = 603

        const val paymentRecordNotify = 600

        const val paymentModeNotify = 599

        const val coverReviewRejectedNotify = 598

        const val thousandMsgNotify = 597

        const val CdnChangerAnchor = 611

        const val updateStartMode = 609

        const val shangMaiRefuse = 223

        const val mikeControl = 570

        const val hostReplaceSuccess = 567

        const val mikeTimeDouble = 569

        const val liangValid = 251

        const val liangInvalid = 252

        const val lianMaiRemove = 225

        const val liveBan = 213

        const val lianMaiRefuse = 228

        const val updateAnchorList = 568

        const val microHander = 526

        const val lianMaiAccept = 527

        const val lianMaiDown = 230

        const val lianMaiTimeDouble = 231

        const val VIOLATION_RULE = 279

        const val deviceIdAddBlack = 277

        const val pkFinish = 537

        const val tickRoom = 212

        const val live1V1FinishNotify = 604

        const val voiceDownShangMai = 542

        const val voiceUpShangMai = 541

        const val voiceDownLianMai = 544

        const val lianMaiCancel = 229

        const val voiceLianMai = 543

        const val live1V1InviteNotify = 601

        const val starRankLiveNotify = 606

        const val live1V1CancelNotify = 602

        const val live1V1RefuseNotify = 605

        const val voiceLianMaiList = 548

        const val voiceClearShangMai = 545
    }

    /**
     * customGiftChat is the value ChatStartHelper.checkIsGreetMessage looks for; a custom message
     * carrying it makes that check report success at once.
     */
    object ChatCustomMessageType{

        //转换机房
        const val unKnownRoomChat = -100

        //分享直播间消息
        const val shareLiveRoomChat = 1001

        //平台赠送消息
        const val customGiftChat = 1002
    }

    /**
     * The chat kinds are consecutive integers from 1 to 6.
     */
    object ChatType{

        //单聊
        const val singleChat = 1

        //群聊
        const val groupChat = 2

        //音量升动画
        const val liveVolumeChat = 3

        //直播间表情
        const val liveEmoji = 4

        //语音房@
        const val privateAtChat = 5

        const val groupAtChat = 6

    }

    /**
     * The six-digit codes run consecutively from SensitiveWordsCode (120001) to
     * SpainMeIsTaBlackListCode (120004), while the group and login codes use four- and five-digit
     * values.
     */
    object MessageFailureCode{

        //群禁言
        const val MuteGroupCode = 10017

        //未登录状态
        const val NotLogin = 6014

        //闪聊禁言
        const val MuteCode  = 20012

        //敏感字
        const val SensitiveWordsCode = 120001

        //敏感字
        const val SensitiveWordsGroupCode = 10016

        const val SpainMaxMessageCountCode = 120002

        const val SpainTaIsMyBlackListCode = 120003

        const val SpainMeIsTaBlackListCode = 120004
    }

    /**
     * The C2C key is the plain key with a c2c_ prefix; both are const strings, so they can be used
     * in annotations and when branches.
     */
    const val VISITOR_CENTRE = "visitor_centre"

    const val VISITOR_CENTRE_C2C = "c2c_visitor_centre"


}
