/*
 * Fetches the student's orders again, replaces the shown list, and shows a notice in the current
 * language saying how many order statuses changed.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal suspend fun pollStudentOrders(api: SelvariaApi, token: String, orders: MutableState<List<StudentOrder>>, language: MutableState<String>, statusNotice: MutableState<String?>) {
    try {
        val fresh = parseStudentOrders(api.myOrders(token).optJSONArray("orders") ?: JSONArray())
        val changed = changedOrderStatuses(orders.value, fresh)
        orders.value = fresh
        if (changed > 0) statusNotice.value = when (language.value) {
            "FA" -> "وضعیت $changed سفارش تغییر کرده است."
            "AR" -> "تغيرت حالة $changed طلب/طلبات."
            else -> "$changed order status(es) changed."
        }
    } catch (_: Exception) {
        // reconciliation is best-effort; the last loaded list remains visible
    }
}
