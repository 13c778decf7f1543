/*
 * Signs a student in by getting a portal session token, then an optional license token, then the
 * orders. It saves the session and then updates the screen state. Any exception becomes an account
 * error message. In every case the password is cleared and loading stops.
 */
package ir.selvaria.academy.v2

import androidx.compose.runtime.MutableState
import org.json.JSONArray

internal suspend fun signInStudent(api: SelvariaApi, secureSession: SecureSessionStore, email: MutableState<String>, password: MutableState<String>, orders: MutableState<List<StudentOrder>>, studentName: MutableState<String>, licenseSession: MutableState<String?>, session: MutableState<String>, accountError: MutableState<String?>, passwordVisible: MutableState<Boolean>, loadingAccount: MutableState<Boolean>) {
    try {
        val input = email.value.trim()
        val login = api.login(input, password.value)
        val token = login.optString("session_token")
        // If the token is missing or outside 12..1024 characters, sign-in stops with an error.
        val portalToken = if (token.length in 12..1024) token
            else throw IllegalStateException("Server did not return a valid session token")
        // the license token is optional; any failure leaves it unset
        val licenseToken = try {
            api.licenseLogin(input, password.value)
                .optString("session_token")
                .takeIf { it.length in 12..1024 }
        } catch (_: Exception) {
            null
        }
        password.value = ""
        val loadedOrders = parseStudentOrders(api.myOrders(portalToken).optJSONArray("orders") ?: JSONArray())
        orders.value = loadedOrders
        // If the response has no name, the trimmed email is used instead.
        studentName.value = login.optString("name", input)
        secureSession.save(portalToken, studentName.value, licenseToken)
        licenseSession.value = licenseToken
        // The session is set last, so a failure in loading orders or saving leaves the student
        // signed out.
        session.value = portalToken
        password.value = ""
    } catch (e: Exception) {
        accountError.value = e.message ?: "Login failed"
    } finally {
        password.value = ""
        passwordVisible.value = false
        loadingAccount.value = false
    }
}
