/*
 * Creates an order for a program and writes the outcome into the caller's Compose state holders.
 * Any exception while creating the order or handling the response marks the outcome uncertain,
 * shows a localized warning and returns. On success it stores the returned id and validated
 * amount, shows a pending-payment message, opens the orders section and refreshes the order list.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal suspend fun submitOrder(
    api: SelvariaApi,
    token: String,
    product: Program,
    purchaseResultUncertain: MutableState<Boolean>,
    orderId: MutableState<String>,
    confirmedOrderId: MutableState<String>,
    confirmedOrderAmount: MutableState<String?>,
    language: MutableState<String>,
    purchaseMessage: MutableState<String>,
    selected: MutableState<Program?>,
    tab: MutableIntState,
    accountSection: MutableState<String>,
    orders: MutableState<List<StudentOrder>>,
    purchasing: MutableState<Boolean>,
) {
    fun markUncertain() {
        purchaseResultUncertain.value = true
        purchaseMessage.value = when(language.value){
            "FA" -> "وضعیت ثبت سفارش نامشخص است. پیش از تلاش دوباره، «سفارش‌های من» را بررسی کن."
            "AR" -> "حالة الطلب غير مؤكدة. تحقق من طلباتك قبل المحاولة مجدداً."
            else -> "Order result is uncertain. Check My orders before retrying."
        }
    }
    try {
        // A thrown call leaves it unknown whether the server recorded the order, so it is reported
        // as uncertain rather than failed.
        val result = try { api.createOrder(token, product.name) } catch (e: Exception) { markUncertain(); return }
        try {
            purchaseResultUncertain.value = false
            val embed = result.optJSONObject("order")
            // Prefers the id nested under "order", falling back to the top-level field when that
            // is missing or blank.
            val returnedId = embed?.optString("order_id").orEmpty().ifBlank { result.optString("order_id") }
            if (returnedId.isNotBlank()) {
                orderId.value = returnedId
                confirmedOrderId.value = returnedId
                val amount = (embed?.optString("amount").orEmpty().ifBlank { result.optString("amount") })
                    .replace(Regex("(?i)\\s*USDT\\s*"), "").trim()
                // Only plain decimals with at most eight fractional digits are kept, so "12.5
                // USDT" becomes "12.5" while "abc" gives null.
                confirmedOrderAmount.value = amount.takeIf { it.matches(Regex("[0-9]+(\\.[0-9]{1,8})?")) }
            }
            purchaseMessage.value = when(language.value){
                "FA" -> "سفارش ثبت شد${if (returnedId.isBlank()) "" else ": $returnedId"}. هنوز پرداخت نشده است."
                "AR" -> "تم إنشاء الطلب${if (returnedId.isBlank()) "" else ": $returnedId"}. لم يتم الدفع بعد."
                else -> "Order created${if (returnedId.isBlank()) "" else ": $returnedId"}. Payment is still pending."
            }
            selected.value = null; tab.intValue = 3; accountSection.value = "ORDERS"
        } catch (e: Exception) { markUncertain(); return }
        // Ignore a refresh failure after creation; the order is already recorded.
        try {
            orders.value = parseStudentOrders(api.myOrders(token).optJSONArray("orders") ?: JSONArray())
        } catch (e: Exception) {
        }
    } finally {
        // Sits in finally so the early returns after a failure also clear the purchasing flag.
        purchasing.value = false
    }
}
