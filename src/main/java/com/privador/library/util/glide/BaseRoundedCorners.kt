/*
 * Glide bitmap transformation that rounds image corners, either with one radius for all four
 * corners or with a separate radius for each corner. Equality, hash and disk cache key all cover
 * the same five radius values, so Glide caches transformations with different radii as different
 * entries. transform uses the single radius whenever it is positive and otherwise applies the four
 * per-corner radii.
 */
package com.privador.library.util.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.util.Util
import java.nio.ByteBuffer
import java.security.MessageDigest

class BaseRoundedCorners : BitmapTransformation {
    private val id: String = "com.bumptech.glide.load.resource.bitmap.BaseRoundedCorners"
    private val idBytes = id.toByteArray(Key.CHARSET)
    /**
     * Stays 0 when the four-radius constructor is used, and that is what sends transform to the
     * per-corner branch.
     */
    private var roundingRadius: Int = 0

    private var ltRadius: Int = 0
    private var lbRadius: Int = 0

    private var rtRadius: Int = 0
    private var rbRadius: Int = 0

    constructor(roundingRadius: Int) {
        this.roundingRadius = roundingRadius
    }

    constructor(ltRadius: Int, lbRadius: Int, rtRadius: Int, rbRadius: Int) {
        this.ltRadius = ltRadius
        this.lbRadius = lbRadius
        this.rtRadius = rtRadius
        this.rbRadius = rbRadius
    }

    override fun equals(other: Any?): Boolean {
        return if (other is BaseRoundedCorners) {
            roundingRadius == other.roundingRadius &&
                ltRadius == other.ltRadius &&
                lbRadius == other.lbRadius &&
                rtRadius == other.rtRadius &&
                rbRadius == other.rbRadius
        } else false
    }

    /**
     * Nests the hashes so the id string and every radius feed the result, which keeps it
     * consistent with the fields equals compares.
     */
    override fun hashCode(): Int {
        return Util.hashCode(
            id.hashCode(),
            Util.hashCode(roundingRadius, Util.hashCode(ltRadius, Util.hashCode(lbRadius, Util.hashCode(rtRadius, Util.hashCode(rbRadius)))))
        )
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(idBytes)
        // The 20 bytes hold exactly five 4-byte ints, in the order single, left-top, left-bottom,
        // right-top, right-bottom.
        val radiusData = ByteBuffer.allocate(20).putInt(roundingRadius)
            .putInt(ltRadius).putInt(lbRadius).putInt(rtRadius).putInt(rbRadius).array()
        messageDigest.update(radiusData)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A single radius of 0 or less falls through to the per-corner branch. With the one-radius
        // constructor the corner fields are all 0, so BaseRoundedCorners(0) gives square corners.
        // Glide takes the corners as top-left, top-right, bottom-right, bottom-left, which is why
        // the fields are passed in a different order here.
        return if (roundingRadius > 0) TransformationUtils.roundedCorners(pool, toTransform, roundingRadius)
        else TransformationUtils.roundedCorners(pool, toTransform, ltRadius.toFloat(), rtRadius.toFloat(), rbRadius.toFloat(), lbRadius.toFloat())
    }
}
