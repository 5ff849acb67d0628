/*
 * Declares a singleton object that has no members or state.
 */
package com.privador.library.helper

object GuideHelper {
}
