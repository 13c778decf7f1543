/*
 * Holds composable lambdas for lazy list item slots as object properties, so each lambda is built
 * once when the object is first used and the same instance is reused wherever it is passed.
 */
package ir.selvaria.academy.v2

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object ComposableSingletonsMainActivity {
    /**
     * An indeterminate full-width bar for a lazy list item slot, shared by every list that loads.
     */
    val progressItem: @Composable (LazyItemScope.() -> Unit) = {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }

    /**
     * The spacer comes first so the small centred credit text sits 8 dp below the item above it.
     */
    val footerItem: @Composable (LazyItemScope.() -> Unit) = {
        Spacer(Modifier.height(8.dp))
        Text("© EXAMPLE STUDIO", modifier = Modifier.fillMaxWidth(), color = Grey, fontSize = 10.sp, textAlign = TextAlign.Center)
    }
}
