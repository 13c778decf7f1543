/*
 * Fetches the student's tickets and publishes the parsed list to Compose state, clearing the
 * message; any exception sets "unavailable" but keeps the earlier list.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

suspend fun loadStudentTickets(
    api: SelvariaApi,
    token: String,
    tickets: MutableState<List<StudentTicket>>,
    ticketsMessage: MutableState<String?>,
    loadingTickets: MutableState<Boolean>,
) {
    try {
        val response = api.myTickets(token)
        // A missing array yields an empty list.
        val ticketJson = response.optJSONArray("tickets") ?: JSONArray()
        tickets.value = parseStudentTickets(ticketJson)
        ticketsMessage.value = null
    } catch (_: Exception) {
        ticketsMessage.value = "unavailable"
    } finally {
        loadingTickets.value = false
    }
}
