// Stand-in for the Agora RTC SDK 3.x (native engine, not usable here): sound-effect control.
package io.agora.rtc;

public interface IAudioEffectManager {
    int preloadEffect(int soundId, String filePath);

    int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    int stopAllEffects();

    int unloadEffect(int soundId);
}
