/*
 * Marker interface with no members, the view type presenters hold.
 */
package com.privador.library.ui.base.mvp

interface HMvpView
