/*
 * Wraps a lifecycle observer so that disposing a Compose effect removes that same observer from
 * its lifecycle.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

class ObserverDisposable(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = lifecycle.removeObserver(observer)
}
