/*
 * Only holds a listener interface with one no-argument success callback.
 */
package com.privador.library.helper

object CompressionHelper {
    interface MyCompressListener{
        fun compressSuccess()
    }
}
