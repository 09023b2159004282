package app.download

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import com.fenrotix.game.R

/** A chip's text where the chip is not a post tag (TagItemLambda's second kind). */
class LabelItem(@JvmField val label: String)

/** Composable lambdas made once and shared, as the Compose compiler's singletons are. */
object ComposableLambdas {
    private val backIcon: @Composable () -> Unit = { Icon(painterResource(R.drawable.ic_back), "返回") }

    /** The arrow of a back button. */
    @JvmField val backButtonContent: ComposableLambda = composableLambdaInstance(-1387384263, false, backIcon)
}

/** AppConstants.withTestTag: the tag that tests and code-control commands find a node by. */
internal fun testTagged(modifier: Modifier, tag: String): Modifier = modifier.testTag(tag)
