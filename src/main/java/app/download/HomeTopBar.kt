/*
 * Adds the search and layout-toggle buttons to a top bar only when the screen name is home; on any
 * other screen it adds nothing. The toggle's icon comes from LayoutToggleComposable built with the
 * current isGrid flag.
 */
package app.download

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

class HomeTopBar(private val screenName: String, private val onSearchClick: () -> Unit, private val onLayoutToggle: () -> Unit, private val isGrid: Boolean) {
    @Composable
    fun Content(scope: RowScope) {
        if (screenName == "home") {
            IconButton(onClick = onSearchClick, modifier = Modifier.testTag("home-search-button"), content = IconContents.searchIcon)
        }

        if (screenName == "home") {
            IconButton(onClick = onLayoutToggle, modifier = Modifier.testTag("home-layout-toggle")) {
                (LayoutToggleComposable(0, isGrid) as @Composable () -> Unit)()
            }
        }

    }
}
