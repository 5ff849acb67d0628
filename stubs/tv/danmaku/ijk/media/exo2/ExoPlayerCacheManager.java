// Stand-in for GSYVideoPlayer's ExoPlayer cache module (not served): named only as the cache
// choice.
package tv.danmaku.ijk.media.exo2;

public class ExoPlayerCacheManager {
}
