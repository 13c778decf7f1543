/*
 * Submits a ticket from the trimmed form fields, then re-fetches the ticket list; the two steps
 * fail separately, so a failed refresh cannot undo the "sent" outcome.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

suspend fun sendTicket(
    api: SelvariaApi,
    token: String,
    ticketSubject: MutableState<String>,
    ticketBody: MutableState<String>,
    ticketsMessage: MutableState<String?>,
    tickets: MutableState<List<StudentTicket>>,
    loadingTickets: MutableState<Boolean>,
) {
    try {
        try {
            val subject = ticketSubject.value.trim()
            val body = ticketBody.value.trim()
            api.createTicket(token, subject, body)
            ticketSubject.value = ""
            ticketBody.value = ""
            ticketsMessage.value = "sent"
        } catch (_: Exception) {
            // The server may have accepted the ticket before this failure, so the form stays
            // filled and the refresh is skipped.
            ticketsMessage.value = "uncertain"
            return
        }

        try {
            val response = api.myTickets(token)
            val ticketJson = response.optJSONArray("tickets") ?: JSONArray()
            tickets.value = parseStudentTickets(ticketJson)
        } catch (_: Exception) {
            // The ticket was sent; a failed refresh keeps the current list and message.
        }
    } finally {
        // Also runs after the early return above.
        loadingTickets.value = false
    }
}
