/*
 * Fetches licenses with both tokens and publishes them through Compose state: the parsed list on
 * success, message "empty" when none came back, or an emptied list with "unavailable" on any
 * exception.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

suspend fun loadStudentLicenses(
    api: SelvariaApi,
    token: String,
    licenseToken: String,
    licenses: MutableState<List<StudentLicense>>,
    licensesMessage: MutableState<String?>,
    loadingLicenses: MutableState<Boolean>,
) {
    try {
        val response = api.myLicenses(token, licenseToken)
        val licenseJson = response.optJSONArray("licenses") ?: JSONArray()
        licenses.value = parseStudentLicenses(licenseJson)
        licensesMessage.value = if (licenses.value.isEmpty()) "empty" else null
    } catch (_: Exception) {
        licenses.value = emptyList()
        licensesMessage.value = "unavailable"
    } finally {
        // Clears the loading flag whether the fetch succeeded or failed.
        loadingLicenses.value = false
    }
}
