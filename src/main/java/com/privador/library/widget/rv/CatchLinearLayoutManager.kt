package com.privador.library.widget.rv

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.privador.library.util.common.LogUtil

/**
 * A LinearLayoutManager that survives the "Inconsistency detected" crash a list gets when its data
 * changes between a notify and the next layout (fast public-screen messages): the layout pass is
 * logged and skipped, and the next one catches up.
 */
class CatchLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            LogUtil.e("CatchLinearLayoutManager", "layout skipped: ${e.message}")
        }
    }
}
