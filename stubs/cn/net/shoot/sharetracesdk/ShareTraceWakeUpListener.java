// Stand-in for the ShareTrace attribution SDK: wake-up-trace callback.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceWakeUpListener {
    void onWakeUp(AppData data);

    void onError(int code, String msg);
}
