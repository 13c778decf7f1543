/*
 * Checks the order rules on plain StudentOrder values and hand-built JSON: counting status
 * changes, localizing order and delivery statuses, picking guidance text, parsing orders and
 * deciding eligibility for the private session.
 */
package ir.selvaria.academy.v2

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class OrderRulesTest {
    /**
     * The helper passes product before status to StudentOrder, unlike the order of its own
     * parameters.
     */
    private fun order(id: String, status: String, product: String = "Macro Economics", delivery: String = "") =
        StudentOrder(id, product, status, delivery)

    @Test
    fun changedStatusesCountOnlyRealChangesOfKnownOrders() {
        // With no earlier list there is nothing to compare, so the result is 0.
        assertEquals(0, changedOrderStatuses(emptyList(), listOf(order("1", "approved"))))
        val before = listOf(order("1", "pending_payment"), order("2", "paid"), order("3", "pending"))
        val after = listOf(order("1", "approved"), order("2", "approved"), order("3", "pending payment"), order("4", "rejected"))
        // Only order 1 counts. Paid to approved and pending to pending payment are expected to be
        // no change, and order 4 is new.
        assertEquals(1, changedOrderStatuses(before, after))
    }

    @Test
    fun statusesAreLocalizedAfterNormalising() {
        assertEquals("در انتظار پرداخت", localizedOrderStatus("Pending_Payment", "FA"))
        assertEquals("بانتظار الدفع", localizedOrderStatus("في انتظار الدفع", "AR"))
        assertEquals("Payment under review", localizedOrderStatus("در حال\u200cبررسی", "EN"))
        assertEquals("Cancelled", localizedOrderStatus("canceled", "en"))
        assertEquals("On hold", localizedOrderStatus("On hold", "FA"))
        assertEquals("تم التسليم", localizedDeliveryStatus("Delivered", "AR"))
        // Unlike an unknown order status, an unknown delivery status gives an empty string.
        assertEquals("", localizedDeliveryStatus("shipped", "EN"))
    }

    @Test
    fun guidancePrefersDeliveryThenPaymentStatus() {
        // A failed licence delivery wins over the pending payment status.
        assertEquals("Payment approved; delivery needs attention", orderStudentGuidance(order("1", "pending", delivery = "license_failed"), "EN"))
        assertEquals("Payment approved; check My courses for delivery.", orderStudentGuidance(order("1", "paid", delivery = "shipped"), "EN"))
        assertEquals("اتصل بالدعم لمعرفة سبب الرفض.", orderStudentGuidance(order("1", "declined"), "AR"))
        assertEquals("", orderStudentGuidance(order("1", "pending_payment"), "FA"))
    }

    @Test
    fun ordersWithoutAnIdAreDropped() {
        // The plain string entry is skipped and the blank id drops its entry. Ids are trimmed, and
        // missing fields become empty strings.
        val array = JSONArray().put("not an order").put(JSONObject().put("order_id", " ").put("product", "X"))
            .put(JSONObject().put("order_id", " SLV-1 ").put("product", "Mentorship").put("status", "paid").put("delivery_status", "delivered"))
            .put(JSONObject().put("order_id", "SLV-2"))
        assertEquals(listOf(order("SLV-1", "paid", "Mentorship", "delivered"), order("SLV-2", "", "", "")), parseStudentOrders(array))
    }

    @Test
    fun privateSessionNeedsAnApprovedQualifyingOrder() {
        assertTrue(eligibleForPrivateTradingSession(listOf(order("1", "paid", "Liquidity Mastery Coaching"))))
        assertTrue(eligibleForPrivateTradingSession(listOf(order("1", "تایید شده", "کوچینگ خصوصی"))))
        assertFalse(eligibleForPrivateTradingSession(listOf(order("1", "under_review", "Liquidity Mastery"))))
        // Approval alone is not enough; the product must be one that qualifies.
        assertFalse(eligibleForPrivateTradingSession(listOf(order("1", "approved", "Macro Economics"))))
    }
}
