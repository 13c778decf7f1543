package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState

internal suspend fun fetchOrderAmount(api: SelvariaApi, token: String, chosen: StudentOrder, confirmedOrderAmount: MutableState<String?>, confirmedOrderId: MutableState<String>) {
    try {
        val response = api.order(token, chosen.id)
        // The order may arrive either wrapped under "order" or as the top-level object.
        val body = response.optJSONObject("order") ?: response
        // Show the amount only when the backend returns an order row for this
        // exact order id.
        if (body.optString("order_id") == chosen.id) {
            // Strip any USDT unit label and never infer an amount.
            val returnedAmount = body.optString("amount").replace(Regex("(?i)\\s*USDT\\s*"), "").trim()
            // For example, "12.5 USDT" becomes "12.5", while "1e3" or more than eight decimals
            // gives null.
            confirmedOrderAmount.value = returnedAmount.takeIf { it.matches(Regex("[0-9]+(\\.[0-9]{1,8})?")) }
            confirmedOrderId.value = chosen.id
        }
    } catch (_: Exception) {
        // Keep the amount hidden on any failure.
        confirmedOrderId.value = chosen.id
        confirmedOrderAmount.value = null
    }
}
