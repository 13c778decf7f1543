/*
 * Refreshes the account's order list from the backend and counts status changes against the list
 * already held. Success replaces the orders and clears the uncertainty flag and account error; any
 * failure stores the exception message instead, and loading ends either way.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal suspend fun loadAccountOrders(api: SelvariaApi, token: String, orders: MutableState<List<StudentOrder>>, language: MutableState<String>, statusNotice: MutableState<String?>, purchaseResultUncertain: MutableState<Boolean>, accountError: MutableState<String?>, loadingAccount: MutableState<Boolean>) {
    try {
        val body = api.myOrders(token)
        val latestOrders = parseStudentOrders(body.optJSONArray("orders") ?: JSONArray())
        // Compared before assignment, since the old list is overwritten next.
        val changed = changedOrderStatuses(orders.value, latestOrders)
        orders.value = latestOrders
        // When nothing changed, no notice is set, so an earlier notice stays shown.
        if (changed > 0) statusNotice.value = when (language.value) { "FA" -> "وضعیت $changed سفارش تغییر کرده است."; "AR" -> "تغيرت حالة $changed طلب/طلبات."; else -> "$changed order status(es) changed." }
        purchaseResultUncertain.value = false
        accountError.value = null
    } catch (error: Exception) { accountError.value = error.message } finally { loadingAccount.value = false }
}
