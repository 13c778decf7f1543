/*
 * Drives the app with no AcademyServerRule running, so its requests go unanswered. One test keeps
 * the Academy tab open while switching language and checks labels and policy text in each; the
 * other expects the English message for a catalogue that failed to load.
 */
package ir.selvaria.academy.v2

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** The app's frame, with no server to reach. */
@RunWith(AndroidJUnit4::class)
class AppFrameTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun languageButtonsSwitchTabLabelsAndAcademyCopy() {
        // Found by its label in the language the app opens in, before any switch.
        compose.onNodeWithText("آکادمی").performClick()
        compose.shown("قوانین و شرایط استفاده")
        compose.onNodeWithText("EN").performClick()
        compose.onNodeWithText("Home").assertExists()
        compose.onNodeWithText("Account").assertExists()
        compose.shown("Purchase and use policies")
        compose.onNodeWithText("AR").performClick()
        compose.onNodeWithText("الأكاديمية").assertExists()
        compose.shown("سياسات الشراء والاستخدام")
    }

    @Test
    fun catalogueThatCannotLoadSaysSo() {
        compose.onNodeWithText("EN").performClick()
        compose.shown("Could not load the courses.")
    }
}
