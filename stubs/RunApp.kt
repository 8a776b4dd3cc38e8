// The app's start here, where Robolectric is its host: starts the stand-in server, launches
// MainActivity, types the stand-in's address into the app's server field and prints what the
// screen shows (the Compose semantics tree). Run with the README's start command.
package stubs

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import com.example.spacelinkcustomer.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RunApp {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val server = SpaceLinkServerStub()
        app.onNodeWithText("Server").performTextReplacement(server.url)
        println(app.onRoot().printToString())
        server.close()
    }
}
