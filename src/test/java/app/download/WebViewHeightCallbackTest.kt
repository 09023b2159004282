package app.download

import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

// The detail page's WebView height: what the page reports, in dp plus 8, kept within its bounds
@RunWith(RobolectricTestRunner::class)
class WebViewHeightCallbackTest {
  @Test fun growsAtOnceShrinksPast24AndStaysInBounds() {
    // Robolectric's WebView has no page scale; a page drawn at 1:1
    val web = object : WebView(RuntimeEnvironment.getApplication()) {
      @Deprecated("as WebView's") override fun getScale() = 1f
    }
    val height = mutableStateOf(120.dp)
    val report = { value: String -> WebViewHeightCallback(120f, 1000f, height, Density(2f), web).onReceiveValue(value) }
    report("\"800\"")
    assertEquals(408.dp, height.value)
    report("770")
    assertEquals(408.dp, height.value)
    report("700")
    assertEquals(358.dp, height.value)
    report("5000")
    assertEquals(1000.dp, height.value)
    report("100")
    assertEquals(120.dp, height.value)
  }
}
