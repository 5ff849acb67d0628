// Stand-in for the ShareTrace attribution SDK: the trace data (parameters and channel).
package cn.net.shoot.sharetracesdk;

public class AppData {
    private String paramsData;
    private String channel;

    public String getParamsData() {
        return paramsData;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "AppData{paramsData='" + paramsData + "', channel='" + channel + "'}";
    }
}
