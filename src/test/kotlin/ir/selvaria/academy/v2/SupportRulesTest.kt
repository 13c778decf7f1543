/*
 * Checks how licence and ticket JSON is parsed and how ticket statuses are localized, each case
 * built by hand.
 */
package ir.selvaria.academy.v2

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class SupportRulesTest {
    @Test
    fun licencesNeedKeyOrderAndCourse() {
        // Only one of the four entries survives. 7 is not an object, the second has a blank key,
        // and the third has neither course nor product. The first one's key is trimmed, and its
        // empty course falls back to the product.
        val array = JSONArray().put(7)
            .put(JSONObject().put("license_key", " K1 ").put("order_id", "SLV-1").put("course", "").put("product", "Macro Economics").put("license_url", "u"))
            .put(JSONObject().put("license_key", " ").put("order_id", "SLV-2").put("course", "Mentorship"))
            .put(JSONObject().put("license_key", "K3").put("order_id", "SLV-3"))
        assertEquals(listOf(StudentLicense("SLV-1", "Macro Economics", "K1", "u")), parseStudentLicenses(array))
    }

    @Test
    fun ticketsTakeTheFirstUsableReplyAndAreCut() {
        val array = JSONArray()
            .put(JSONObject().put("subject", "s".repeat(200)).put("admin_reply", "null").put("adminReply", " ").put("reply", "Answer").put("response", "Later"))
            .put(JSONObject().put("subject", " ").put("message", "dropped"))
            .put(JSONObject().put("subject", "Plain").put("status", "open").put("ticket_id", "T-9"))
        val tickets = parseStudentTickets(array)
        assertEquals(2, tickets.size)
        assertEquals(120, tickets[0].subject.length)
        // The string null and the blank adminReply are skipped, so reply is the first usable value
        // and response is not used.
        assertEquals("Answer", tickets[0].reply)
        assertEquals(StudentTicket("Plain", "open", "", "", "T-9", ""), tickets[1])
    }

    @Test
    fun ticketStatusesAreLocalized() {
        assertEquals("تم الرد", localizedTicketStatus("Replied", "AR"))
        assertEquals("در انتظار پاسخ", localizedTicketStatus("قيد الانتظار", "FA"))
        assertEquals("Open", localizedTicketStatus("NEW", "EN"))
        assertEquals("Escalated", localizedTicketStatus("Escalated", "FA"))
    }
}
