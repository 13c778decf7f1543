package ir.selvaria.academy.v2

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Waits until the app's list holds a row with this text, scrolls to it and returns it. A row that
 * the list only prefetched has no place yet: the list is scrolled on a little until it has one.
 */
fun AppRule.shown(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    val list = onNode(hasScrollAction())
    waitUntil(30_000) {
        runCatching { list.performScrollToNode(hasText(text, substring)) }.isSuccess &&
            (runCatching { onNodeWithText(text, substring).assertIsDisplayed() }.isSuccess ||
                list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, 100f) }.let { false })
    }
    return onNodeWithText(text, substring)
}

/** Switches to English and opens the Account tab. */
fun AppRule.openAccount() {
    onNodeWithText("EN").performClick()
    onNodeWithText("Account").performClick()
}

fun AppRule.signIn(email: String, password: String) {
    openAccount()
    shown("Email").performTextInput(email)
    shown("Password").performTextInput(password)
    shown("Sign in").performClick()
}

fun AppRule.placeOrder(course: String) {
    onNodeWithText("Courses").performClick()
    shown(course).performClick()
    shown("Place order").performClick()
}

fun AppRule.clipboardText(): String =
    activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
