/*
 * Drives MainActivity through a Compose test rule against the stub AcademyServerRule, which gets
 * rule order 0 so it is ready before the activity launches at order 1. The tests use the signIn,
 * shown and openAccount helpers and check on-screen text for sign-in, password masking, server
 * errors, session restoration after recreation and the password-reset replies.
 */
package ir.selvaria.academy.v2

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.selvaria.academy.v2.stubs.AcademyServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AccountTest {
    @get:Rule(order = 0) val server = AcademyServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signInShowsTheStudentAndTheAccountSections() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Sara Rahimi")
        compose.onNodeWithText("Licenses").assertExists()
        compose.onNodeWithText("Tickets").assertExists()
        compose.shown("#SLV-1001")
    }

    @Test
    fun passwordStaysHiddenUntilShownAndServerErrorsShow() {
        // An empty email must bring back the error text and still leave the password form usable.
        compose.signIn("", "liquidity-2026")
        compose.shown("Email is required")
        compose.shown("Password").performTextInput("wrong-one")
        compose.onNodeWithText("wrong-one").assertDoesNotExist()
        compose.shown("Show").performClick()
        compose.onNodeWithText("wrong-one").assertExists()
        compose.shown("Email").performTextInput("sara@example.com")
        compose.shown("Sign in").performClick()
        compose.shown("Wrong email or password")
        compose.onNodeWithText("wrong-one").assertDoesNotExist()
    }

    @Test
    fun aNewActivityOpensSignedInWithTheOrders() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Sara Rahimi")
        // Recreation builds a new activity and composition, so passing depends on the session
        // saved in SharedPreferences, not on remembered state.
        compose.activityRule.scenario.recreate()
        compose.openAccount()
        compose.shown("Sara Rahimi")
        compose.shown("#SLV-1001")
        compose.onNodeWithText("Sign in").assertDoesNotExist()
    }

    @Test
    fun passwordResetIsAcceptedThenRateLimited() {
        compose.openAccount()
        compose.shown("Recovery email").performTextInput("omid@example.com")
        compose.shown("Send reset link").performClick()
        compose.shown("If this email is registered, a reset link has been sent to it.")
        // The same request a second time is expected to get the rate-limited reply.
        compose.shown("Send reset link").performClick()
        compose.shown("Too many requests; try again later.")
    }
}
