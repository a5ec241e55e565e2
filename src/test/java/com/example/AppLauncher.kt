/*
 * Waits on the activity's own DeviceViewModel to know when real data has arrived. It then walks
 * the tabs in enum order and prints each one's whole semantics tree to standard output.
 */
package com.example

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.model.DeviceBasicInfo
import com.example.ui.screens.DeviceTab
import com.example.viewmodel.DeviceViewModel
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The start command in the README runs this: MainActivity under Robolectric, which stands in for
 * the phone, then each tab in turn with the text it shows printed. A launcher, not a test: it
 * asserts nothing, and the test command leaves it out.
 */
@RunWith(AndroidJUnit4::class)
class AppLauncher {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // ViewModelProvider on the activity returns the same instance that DeviceApp got from
        // viewModel(), because both use the activity's store.
        val viewModel = ViewModelProvider(compose.activity)[DeviceViewModel::class.java]
        // The first full load replaces the sample device with this one's.
        compose.waitUntil(10_000) { viewModel.uiState.value.device != DeviceBasicInfo() }
        for (tab in DeviceTab.entries) {
            compose.onNodeWithText(tab.title).performClick()
            // The wait lets the newly selected screen finish composing before its tree is printed.
            compose.waitForIdle()
            println("\n===== ${tab.title} =====")
            // An unlimited maxDepth prints every nested node, not just the top levels of the tree.
            println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        }
    }
}
