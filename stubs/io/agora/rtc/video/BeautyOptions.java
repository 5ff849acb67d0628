// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): beauty settings.
package io.agora.rtc.video;

public class BeautyOptions {
    public int lighteningContrastLevel = 1;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;
}
