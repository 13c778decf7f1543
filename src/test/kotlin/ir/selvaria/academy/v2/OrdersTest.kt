/*
 * Runs ordering end to end against a fresh AcademyServer per test. It covers placing an order, the
 * sign-in gate, the private-session rule, the payment details of a chosen order, TXID submission
 * and the status-change notice on resume.
 */
package ir.selvaria.academy.v2

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.selvaria.academy.v2.stubs.AcademyServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class OrdersTest {
    @get:Rule(order = 0) val server = AcademyServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A fresh server numbers its first new order 2001, so this text is predictable in every test.
     */
    private val created = "Order created: SLV-2001. Payment is still pending."

    @Test
    fun orderingOpensMyOrdersOnTheNewOrdersPayment() {
        compose.signIn("sara@example.com", "liquidity-2026")
        // Waiting for the name makes sure sign-in finished before ordering.
        compose.shown("Sara Rahimi")
        compose.placeOrder("Macro Economics")
        compose.shown(created)
        compose.shown("Macro Economics")
        compose.shown("45.5 USDT")
        compose.shown("0x5e1a7a2ac4de7f0b3c9d2e41a8f6b0c7d9e3f215")
    }

    @Test
    fun signedOutOrderingAsksToSignInAndThePrivateSessionNeedsAnApprovedCourse() {
        // placeOrder clicks the English Courses tab, so the language is switched first.
        compose.onNodeWithText("EN").performClick()
        compose.placeOrder("Macro Economics")
        compose.shown("Student sign in")
        compose.signIn("omid@example.com", "new-student-1")
        compose.shown("Omid Nazari")
        compose.placeOrder("Private Trading Session")
        compose.shown("Available only after an approved Liquidity Mastery or Mentorship order.")
        // This student has no approved qualifying order, so the button is expected to stay
        // disabled.
        compose.shown("Place order").assertIsNotEnabled()
    }

    @Test
    fun choosingAnOrderShowsItsAmountAndCopiesTheWallet() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("#SLV-1001").performClick()
        compose.shown("120 USDT")
        compose.shown("Copy wallet address").performClick()
        // Robolectric's ShadowToast records the latest toast shown.
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertEquals("0x5e1a7a2ac4de7f0b3c9d2e41a8f6b0c7d9e3f215", compose.clipboardText())
    }

    @Test
    fun aTxidIsCheckedThenPutsTheOrderUnderReview() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Sara Rahimi")
        compose.placeOrder("Macro Economics")
        compose.shown("Pending payment")
        compose.shown("TXID").performTextInput("0x1234")
        compose.shown("Submit TXID").performClick()
        // The server rejects anything but 0x followed by 64 hex digits, and its message is shown
        // as it is.
        compose.shown("Invalid TXID: expected 0x and 64 hex digits")
        // ab12 repeated sixteen times gives 64 hex digits, which passes.
        compose.shown("TXID").performTextReplacement("0x" + "ab12".repeat(16))
        compose.shown("Submit TXID").performClick()
        compose.shown("TXID submitted; payment is not yet approved.")
        compose.shown("Payment under review")
    }

    @Test
    fun resumingReportsStatusesTheAcademyChanged() {
        compose.signIn("sara@example.com", "liquidity-2026")
        compose.shown("Sara Rahimi")
        compose.placeOrder("Macro Economics")
        compose.shown(created)
        server.server.approve("SLV-2001")
        // Stepping back to STARTED pauses the activity and RESUMED resumes it. The notice about
        // the approval made on the server is expected on that resume.
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.shown("1 order status(es) changed.")
    }
}
