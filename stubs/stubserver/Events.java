// Stand-in for the app's backend: the IM messages the server sends (room events to a room's group as text, which
// ImMessageListener reads and the public screen's MessageListener leaves alone; notices to one user as custom
// messages), in the shape ImMessageListener parses into BaseChat:
//   {"type", "userId" (room id for group messages, the user's id otherwise), "userType" (2 = group),
//    "notifyTitle", "notifySecTitle", "data" (the event bean as JSON text), "notifySameMark", "notifyTime"}
// sent from the system account "topbo". Debug builds prefix IM accounts and room groups with "test"
// (ChatUtil.transDebugUserAccount), so each message goes to both forms; only the one in use has members.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.UUID;

final class Events {
    private Events() {
    }

    static final String SENDER = "topbo";
    static final String DEBUG_PREFIX = "test";

    /** A room event to everyone in the room's IM group (including the user whose action caused it). */
    static void room(StubServer s, long roomId, int type, Object data) {
        String msg = message(type, String.valueOf(roomId), 2, data);
        s.im.pushGroupText(String.valueOf(roomId), SENDER, msg);
        s.im.pushGroupText(DEBUG_PREFIX + roomId, SENDER, msg);
    }

    /** A notice to one user (userType 1), online only: kicks, account notices. */
    static void user(StubServer s, long userId, int type, Object data) {
        user(s, SENDER, userId, type, data);
    }

    /** A notice to one user from a system account: "topbo", "vshow" (official), "noble_admin", "money_admin" (square). */
    static void user(StubServer s, String sender, long userId, int type, Object data) {
        String msg = message(type, String.valueOf(userId), 1, data);
        for (String to : new String[]{String.valueOf(userId), DEBUG_PREFIX + userId}) {
            // "topbo" notices are for the online client only; the notice feeds keep their history
            if (SENDER.equals(sender)) s.im.pushC2COnline(to, sender, msg);
            else s.im.pushC2CCustom(to, sender, msg);
        }
    }

    /** SquareNotice from "money_admin" to a post's author: 271 reward, 272 paid, 273 comment (num: diamonds). */
    static void square(StubServer s, long authorId, Store.User from, int type, int num, long postId, long commentId) {
        JSONObject o = new JSONObject(true);
        o.put("recordId", commentId);
        o.put("userId", from.id);
        o.put("nickName", from.nickname);
        o.put("num", num);
        o.put("type", type);
        o.put("msgTime", System.currentTimeMillis() / 1000);
        o.put("relationId", postId);
        user(s, "money_admin", authorId, type, o);
    }

    /** IM 240 to the user: LevelUpNotice, type 2 = wealth; nextLevelNum = wealth still needed for the next level. */
    static void wealthLevelUp(StubServer s, Store.User u) {
        JSONObject o = new JSONObject(true);
        o.put("userId", u.id);
        o.put("nickname", u.nickname);
        o.put("type", 2);
        o.put("wealthLevel", u.wealthLevel());
        o.put("wealthNum", u.wealthNum);
        o.put("nextLevelNum", (u.wealthLevel() + 1) * 1000 - u.wealthNum);
        user(s, u.id, 240, o);
    }

    /** Friendships are kept by the backend and mirrored to IM (the chat screen checks them there), with both profiles. */
    static void friends(StubServer s, long a, long b, boolean add) {
        for (String p : new String[]{"", DEBUG_PREFIX}) {
            for (long id : new long[]{a, b}) {
                Store.User u = s.store.users.get(id);
                if (u != null) s.im.setProfile(p + id, u.nickname, u.headimgUrl, null);
            }
            if (add) s.im.addFriend(p + a, p + b);
            else s.im.removeFriend(p + a, p + b);
        }
    }

    static String message(int type, String userId, int userType, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("type", type);
        o.put("userId", userId);
        o.put("userType", userType);
        o.put("notifyTitle", "");
        o.put("notifySecTitle", "");
        o.put("data", data instanceof String ? data : JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
        o.put("notifySameMark", UUID.randomUUID().toString());
        o.put("notifyTime", notifyTime());
        return o.toJSONString();
    }

    private static long lastNotifyTime;

    /** Each message's time is later than the one before: the app drops a 548 or 549 whose time is not newer. */
    private static synchronized long notifyTime() {
        lastNotifyTime = Math.max(System.currentTimeMillis(), lastNotifyTime + 1);
        return lastNotifyTime;
    }
}
