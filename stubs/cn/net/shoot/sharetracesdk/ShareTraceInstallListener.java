// Stand-in for the ShareTrace attribution SDK: install-trace callback.
package cn.net.shoot.sharetracesdk;

public interface ShareTraceInstallListener {
    void onInstall(AppData data);

    void onError(int code, String msg);
}
