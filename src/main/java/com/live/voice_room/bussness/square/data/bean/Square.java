/*
 * Holds one square feed post for list display and Java serialization, keeping most server values
 * as strings. Several getters replace null with a default ("0" for counts, "" for label, type and
 * url) and write it back, so reading a field can change it. getContent combines labelName, labelId
 * and content into a Spanned whose "#label" prefix is coloured and opens
 * SquareTopicDetailNewActivity when tapped. getCreateTime passes createTime through getTime to
 * CommonDateFormatUtil. The voice and video status, loading and position fields hold playback
 * state on the same object.
 */
package com.live.voice_room.bussness.square.data.bean;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.privador.library.util.common.RTLUtils;
import com.live.voice_room.app.MyApp;
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity;
import com.live.voice_room.common.CommonDateFormatUtil;
import com.live.voice_room.util.Utils;

import java.io.Serializable;

/**
 * Shares the SquareItem base type with Tags and Text.
 */
public class Square extends SquareItem implements Serializable {

    /**
     * Used only to seed the GiveUsers object that getGiveUsers builds lazily.
     */
    String headImgs;
    String incomeNum;
    String commentNum;
    String goodNum;
    String givePersonNum;
    String seeNum;
    String nickName;
    String headImg;
    String status;
    String id;
    String content;
    String type;//1文字 2声音 3视频
    String userId;
    String createTime;
    String labelName;
    String labelId;
    int isGood;
    String money;
    String privateMessageMoney;
    int isGived;
    String url;
    String ext;
    int voice_status = 1;    //声音播放的状态1：正常， 2播放中
    boolean voice_loading;    //声音是否在加载
    int video_status = 1;    //视频播放的状态1：正常， 2播放中
    boolean video_loading;    //视频是否在加载
    int video_pos;
    long videoTime;
    boolean isGoddess;
    long roomId;
    int roomStatu;
    long userFollowTag;

    public int getRoomStatu() {
        return roomStatu;
    }

    public void setRoomStatu(int roomStatu) {
        this.roomStatu = roomStatu;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getUserFollowTag() {
        return userFollowTag;
    }

    public void setUserFollowTag(long userFollowTag) {
        this.userFollowTag = userFollowTag;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getHeadImgs() {
        return headImgs;
    }

    public void setHeadImgs(String headImgs) {
        this.headImgs = headImgs;
    }

    public boolean isGoddess() {
        return isGoddess;
    }

    public void setGoddess(boolean goddess) {
        isGoddess = goddess;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * userId is stored as a string and parsed on each call; null or non-numeric text makes
     * parseLong throw, which is printed and turns into 0, so "123" gives 123 and "abc" gives 0.
     */
    public long getUserId() {
        try {
            return Long.parseLong(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsGived() {
        return isGived;
    }

    public void setIsGived(int isGived) {
        this.isGived = isGived;
    }

    public int getVoice_status() {
        return voice_status;
    }

    public void setVoice_status(int voice_status) {
        this.voice_status = voice_status;
    }

    public boolean isVoice_loading() {
        return voice_loading;
    }

    public void setVoice_loading(boolean voice_loading) {
        this.voice_loading = voice_loading;
    }

    public int getVideo_status() {
        return video_status;
    }

    public void setVideo_status(int video_status) {
        this.video_status = video_status;
    }

    public boolean isVideo_loading() {
        return video_loading;
    }

    public void setVideo_loading(boolean video_loading) {
        this.video_loading = video_loading;
    }

    public int getVideo_pos() {
        return video_pos;
    }

    public void setVideo_pos(int video_pos) {
        this.video_pos = video_pos;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus2() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Being transient, Java serialization skips this field, and deserialization does not rerun
     * this initializer, so a restored post has a null context; the click handler in getContent
     * falls back to the app context for that case.
     */
    transient Context context = MyApp.Companion.getMContext();

    public String getLabelName() {
        // Normalising to "" and storing it lets getContent test with equals("") without any null
        // check.
        if (labelName == null) {
            labelName = "";
        }
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Builds the display text on each call. Trace with label "music" and content "hi": in LTR the
     * text is "#music hi" and both spans cover indexes 0 to 6, "#music". In RTL a left-to-right
     * mark is put first, giving length 7 so the spans still end right after the label. The space
     * and the content are never styled. An empty label returns the plain content with no spans.
     */
    public Spanned getContent() {
        String labelname = getLabelName();
        // Writes "" back into the field, so getContent2 returns "" instead of null once this has
        // run.
        content = content == null ? "" : content;
        String str;
        if (RTLUtils.INSTANCE.isRTL()) {
            str = labelname.equals("") ? content : "\u200E" + "#" + getLabelName() + " " + content;
        } else {
            str = labelname.equals("") ? content : "#" + getLabelName() + " " + content;
        }
        SpannableString spanableInfo = new SpannableString(str);
        if (!labelname.equals("")) {
            int length;
            if (RTLUtils.INSTANCE.isRTL()) {
                length = getLabelName().length() + 2;
            } else {
                length = getLabelName().length() + 1;
            }
            // INCLUSIVE_EXCLUSIVE means text inserted at the start of the range takes the colour,
            // while text added at its end does not.
            spanableInfo.setSpan(new ForegroundColorSpan(Color.parseColor("#5E7EB3")), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The override below drops the underline and sets no colour, so the
            // ForegroundColorSpan colour is what shows.
            spanableInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    try {
                        // labelId is parsed only when tapped; a null or non-numeric id throws, the
                        // exception is printed, and no screen opens.
                        SquareTopicDetailNewActivity.Companion.start(context != null ? context : MyApp.Companion.getMContext(), Integer.parseInt(labelId), labelName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Returns the raw content with no label prefix or spans; it is still null if neither
     * setContent nor getContent has given it a value.
     */
    public String getContent2() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Returns formatted text, not the stored value; read the raw value only through the field.
     */
    public String getCreateTime() {
        return getTime(createTime);
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Like the other count getters, null turns into "0" and is stored, so later reads and callers
     * see "0" rather than null.
     */
    public String getIncomeNum() {
        if (incomeNum == null) {
            incomeNum = "0";
        }
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    public String getGoodNum() {
        if (goodNum == null) {
            goodNum = "0";
        }
        return goodNum;
    }

    public void setGoodNum(String goodNum) {
        this.goodNum = goodNum;
    }

    public String getGivePersonNum() {
        if (givePersonNum == null) {
            givePersonNum = "0";
        }
        return givePersonNum;
    }

    public void setGivePersonNum(String givePersonNum) {
        this.givePersonNum = givePersonNum;
    }

    /**
     * Unlike the other counts this never writes back: null or empty gives "0", a negative number
     * such as "-1" gives "0", and "5" is returned unchanged.
     */
    public String getCommentNum() {
        if (commentNum == null || commentNum.isEmpty()) return "0";

        return Integer.parseInt(commentNum) < 0 ? "0" : commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getSeeNum() {
        if (seeNum == null) {
            seeNum = "0";
        }
        return seeNum;
    }

    public void setSeeNum(String seeNum) {
        this.seeNum = seeNum;
    }

    public String getType() {
        if (type == null) {
            type = "";
        }
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getMoney() {
        if (money == null) {
            money = "0";
        }
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPrivateMessageMoney() {
        return privateMessageMoney;
    }

    public void setPrivateMessageMoney(String privateMessageMoney) {
        this.privateMessageMoney = privateMessageMoney;
    }

    /**
     * getHeadImg and getUserHeadImg read the same headImg field, and both setters write it, so the
     * two property names share one value passed through Utils.handleImg.
     */
    public String getHeadImg() {
        return Utils.handleImg(headImg);
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getUserHeadImg() {
        return Utils.handleImg(headImg);
    }

    public void setUserHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }

    /**
     * Removes every space and stores the result, so "a b.mp3" becomes "ab.mp3" in the field too;
     * null becomes "".
     */
    public String getUrl() {
        if (url == null) {
            url = "";
        }
        url = url.replace(" ", "");
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    GiveUsers giveUsers;

    /**
     * When none was set, builds one from headImgs and caches it, so a later setHeadImgs does not
     * change the cached object.
     */
    public GiveUsers getGiveUsers() {
        if (giveUsers == null) {
            giveUsers = new GiveUsers();
            giveUsers.setUserHeadImg(headImgs);
        }
        return giveUsers;
    }

    public void setGiveUsers(GiveUsers giveUsers) {
        this.giveUsers = giveUsers;
    }

    /**
     * Parses the stored string into a long and formats it against System.currentTimeMillis().
     */
    String getTime(String create_time) {
        return CommonDateFormatUtil.INSTANCE.getSquareListTimeFormat(Long.parseLong(create_time), System.currentTimeMillis());
    }

    class Clickable extends ClickableSpan implements View.OnClickListener, Serializable {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

    long week_time = 7 * 24 * 60 * 60L;


    /**
     * Being static, it holds no reference to an outer Square, so it serialises on its own with
     * just the head image string.
     */
    public static class GiveUsers implements Serializable {
        String userHeadImg;

        public String getUserHeadImg() {
            return userHeadImg;
        }

        public void setUserHeadImg(String userHeadImg) {
            this.userHeadImg = userHeadImg;
        }
    }

}
