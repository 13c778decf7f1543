/*
 * Asks the server to send a password reset for an email, and stores its outcome; any exception is
 * stored as UNAVAILABLE.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState

internal suspend fun requestPasswordResetOutcome(
    api: SelvariaApi, targetEmail: String,
    recoveryOutcome: MutableState<PasswordResetOutcome>,
    recoveryLoading: MutableState<Boolean>,
) {
    recoveryOutcome.value = try {
        api.requestPasswordReset(targetEmail)
    } catch (_: Exception) {
        PasswordResetOutcome.UNAVAILABLE
    } finally {
        // This runs after both success and failure, so the loading flag is always cleared.
        recoveryLoading.value = false
    }
}
