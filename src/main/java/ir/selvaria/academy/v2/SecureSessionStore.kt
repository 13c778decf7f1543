package ir.selvaria.academy.v2

import android.content.Context

/**
 * Keeps the signed-in session in the app's private SharedPreferences, so a new start opens signed in.
 */
class SecureSessionStore(context: Context) {
    private val preferences = context.getSharedPreferences("secure_session", Context.MODE_PRIVATE)

    fun save(token: String, name: String, licenseToken: String?) {
        preferences.edit().putString("token", token).putString("name", name).putString("license_token", licenseToken).apply()
    }

    /**
     * The saved token, name and licence token, or null when nobody has signed in.
     */
    fun load(): Triple<String, String, String?>? {
        val token = preferences.getString("token", null) ?: return null
        return Triple(token, preferences.getString("name", null).orEmpty(), preferences.getString("license_token", null))
    }
}
