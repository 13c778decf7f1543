/*
 * Runs the app against a freshly seeded AcademyServer and checks the catalogue: the Home screen
 * with the server's products and footer, card text that follows the chosen language, and a card's
 * detail screen with a way back.
 */
package ir.selvaria.academy.v2

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.selvaria.academy.v2.stubs.AcademyServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CatalogueTest {
    /**
     * Order 0 starts the server before the activity rule launches MainActivity, so the first
     * catalogue request finds it listening.
     */
    @get:Rule(order = 0) val server = AcademyServerRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnHomeWithTheServersProductsAndTheFooter() {
        compose.shown("به آکادمی SELVARIA خوش آمدید.")
        compose.shown("Private Trading Session")
        compose.shown("Risk Journal Workshop")
        // The footer sits at the end of the list; shown scrolls until it is placed and displayed.
        compose.shown("© EXAMPLE STUDIO").assertIsDisplayed()
    }

    @Test
    fun courseCardsFollowTheLanguage() {
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("Courses").performClick()
        compose.shown("MARKET STRUCTURE")
        compose.shown("Advanced liquidity analysis, market structure and price behavior.")
        compose.shown("Open to general audience")
        compose.onNodeWithText("FA").performClick()
        compose.shown("ساختار بازار")
        compose.shown("تحلیل پیشرفته نقدینگی و ساختار بازار.")
        compose.shown("مناسب عموم")
    }

    @Test
    fun cardOpensTheLocalizedDetailAndBackReturns() {
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("Courses").performClick()
        compose.shown("Macro Economics").performClick()
        compose.shown("Level")
        compose.shown("Key information")
        compose.shown("◆  No specialist prerequisite")
        compose.shown("Place order")
        // Back is expected to return to the course list, where the card's title shows in capitals.
        compose.shown("Back").performClick()
        compose.shown("MACRO ECONOMICS")
    }
}
