/*
 * Runs the licence and ticket screens against a fresh AcademyServer. It covers copying a licence
 * key, the messages for a missing licence session and for no licences, sending a ticket, and the
 * Academy tab's route to support through sign-in.
 */
package ir.selvaria.academy.v2

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.AnnotatedString
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.selvaria.academy.v2.stubs.AcademyServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Licences, tickets, and the Academy tab's way to them. */
@RunWith(AndroidJUnit4::class)
class SupportTest {
    @get:Rule(order = 0) val server = AcademyServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun licencesShowAndTheKeyIsCopied() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Licenses").performClick()
        compose.shown("License verified for this account.")
        compose.shown("Copy license key").performClick()
        assertEquals("SPOT-7Q2K-LM01-SARA", compose.clipboardText())
    }

    @Test
    fun withoutALicenceSessionLicencesAreUnavailable() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Sara Rahimi")
        // Rewrites the stored session without its third value, which the test name calls the
        // licence session. The activity is then recreated, so it starts from what is stored.
        val store = SecureSessionStore(compose.activity)
        val (token, name, _) = store.load()!!
        store.save(token, name, null)
        compose.activityRule.scenario.recreate()
        compose.openAccount()
        compose.shown("Licenses").performClick()
        compose.shown("Licenses are unavailable right now.")
    }

    @Test
    fun aStudentWithoutLicencesIsToldSo() {
        compose.signIn("omid@example.com", "new-student-1")
        compose.shown("Licenses").performClick()
        // This seeded student has no licences on the server.
        compose.shown("No licenses for this account yet.")
    }

    @Test
    fun ticketsShowRepliesAndANewTicketIsSent() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Tickets").performClick()
        compose.shown("Each licence opens on one device; deactivate the first one to move it.")
        compose.shown("Subject").performTextInput("Macro Economics invoice")
        compose.shown("Message").performTextInput("Please send the invoice for my order.")
        compose.shown("Send ticket").performClick()
        compose.shown("Ticket sent.")
        // After sending, the Subject field is expected to be empty again.
        compose.shown("Subject").assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
        // T-601 is the first ticket number a fresh server hands out, and the server puts new
        // tickets first.
        compose.shown("#T-601")
        compose.shown("Macro Economics invoice")
        compose.shown("Please send the invoice for my order.")
    }

    @Test
    fun academyPoliciesLeadToSupportTickets() {
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("Academy").performClick()
        compose.shown("1. Creating an order is not payment approval.")
        compose.shown("Are trading profits guaranteed?")
        // While signed out, Contact support leads to the sign-in screen first.
        compose.shown("Contact support").performClick()
        compose.shown("Student sign in")
        compose.signIn("sara@example.com", "liquidity-2026")
        // After signing in through the Account tab, the ticket screen is expected to show without
        // opening Tickets by hand.
        compose.shown("SpotPlayer activation")
        compose.shown("Send ticket")
    }
}
