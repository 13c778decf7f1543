/*
 * Launches MainActivity by hand through the package's launcher intent and waits until no
 * indeterminate progress indicator remains. It then gathers the texts of the semantics tree, once
 * before and once after scrolling to the footer, and prints each distinct text once in first-seen
 * order.
 */
package ir.selvaria.academy.v2

import android.content.Intent
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import ir.selvaria.academy.v2.stubs.AcademyServerRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start (not part of the test run): launches the app from its launcher intent under Robolectric,
 * against the server stand-in, waits until it settles and prints the texts on its screen.
 */
@RunWith(AndroidJUnit4::class)
class StartApp {
    @get:Rule(order = 0) val server = AcademyServerRule()
    /**
     * An empty rule, since the activity comes from ActivityScenario rather than from the rule.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // use closes the scenario when the block ends.
        ActivityScenario.launch<MainActivity>(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use {
            compose.waitUntil(20_000) {
                // Gives up with a timeout after 20 seconds.
                compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
            }
            // A LinkedHashSet drops repeated texts and keeps the order they were met.
            val shown = LinkedHashSet<String>()
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { shown += it.text }
                node.children.forEach(::collect)
            }
            // The unmerged tree keeps each text on its own node rather than merged into a parent.
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            // Rows further down the list are only in the tree once scrolled to, so the second pass
            // picks them up after scrolling to the © line.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("©", substring = true))
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            println("SELVARIA Academy v2 is showing:")
            shown.forEach { println("  $it") }
        }
    }
}
