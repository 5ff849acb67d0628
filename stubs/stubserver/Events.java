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

    /** A notice to one user (userType 1): kicks, account notices. */
    static void user(StubServer s, long userId, int type, Object data) {
        String msg = message(type, String.valueOf(userId), 1, data);
        s.im.pushC2CCustom(String.valueOf(userId), SENDER, msg);
        s.im.pushC2CCustom(DEBUG_PREFIX + userId, SENDER, msg);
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
        o.put("notifyTime", System.currentTimeMillis());
        return o.toJSONString();
    }
}
