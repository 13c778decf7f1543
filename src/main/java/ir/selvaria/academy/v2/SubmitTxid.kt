/*
 * Submits the entered transaction id for the current order, then refreshes orders and shows a
 * localized notice that payment is still unapproved. A submission failure shows the exception
 * message or a fallback; the purchasing flag resets either way.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal suspend fun submitTxid(api: SelvariaApi, token: String, orderId: MutableState<String>, txid: MutableState<String>, orders: MutableState<List<StudentOrder>>, language: MutableState<String>, purchaseMessage: MutableState<String>, purchasing: MutableState<Boolean>) {
    try {
        api.submitTxid(token, orderId.value, txid.value)
        // Cleared only once submission succeeds, so a failed attempt keeps the typed id.
        txid.value = ""
        // A failed order refresh does not hide the submission message.
        try { val body = api.myOrders(token); orders.value = parseStudentOrders(body.optJSONArray("orders") ?: JSONArray()) } catch (_: Exception) { }
        purchaseMessage.value = when (language.value) { "FA" -> "شناسه تراکنش ارسال شد؛ تأیید پرداخت هنوز انجام نشده است."; "AR" -> "تم إرسال المعاملة؛ الدفع قيد المراجعة."; else -> "TXID submitted; payment is not yet approved." }
    } catch (error: Exception) { purchaseMessage.value = error.message ?: "Submission failed" } finally { purchasing.value = false }
}
