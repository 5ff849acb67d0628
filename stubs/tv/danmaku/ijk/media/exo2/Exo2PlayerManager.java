// Stand-in for GSYVideoPlayer's ExoPlayer engine module (not served): named only as the engine
// choice; the stand-in player plays nothing.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}
