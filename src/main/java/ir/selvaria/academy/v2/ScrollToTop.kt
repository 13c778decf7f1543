/*
 * Animates a lazy list back to its first item, suspending until done.
 */
package ir.selvaria.academy.v2

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollToTop(scrollState: LazyListState) {
    scrollState.animateScrollToItem(0)
}
