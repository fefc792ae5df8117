/*
 * Shared fixture for the tests: one stub server on the port named by BuildConfig.API_BASE, seeded
 * with a single account. Tests call reset, in @Before or init, and then signIn. They read server
 * to assert on the account data the app wrote.
 */
package com.example.leonhacker

import android.content.Context
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import com.example.leonhacker.data.Api
import com.example.leonhacker.stubs.StubServer
import java.net.URL
import kotlinx.coroutines.test.StandardTestDispatcher

/** Starts the stub server on the port that the app's BuildConfig.API_BASE (leon.api) names, and signs in. */
object Stub {
    const val EMAIL = "leon@example.com"
    const val PASSWORD = "secret123"
    const val NAME = "Leon"
    /**
     * The port is taken from the app's own base URL, so the app and the server agree on it.
     */
    val port = URL(BuildConfig.API_BASE).port
    lateinit var server: StubServer
        /**
         * Only reset replaces the server.
         */
        private set

    /**
     * Fresh server data: one account, and the given release for the updater. Also starts WorkManager,
     * which the manifest's InitializationProvider starts on a phone but Robolectric does not.
     */
    fun reset(release: StubServer.Release? = null): StubServer {
        // A fresh WorkManager is installed on every reset, so work from a previous test does not
        // carry over.
        WorkManagerImpl.setDelegate(WorkManagerImpl(ApplicationProvider.getApplicationContext(), Configuration.Builder().build()))
        // Robolectric may run tests in several class loaders: the one server on the port is stopped
        // through a handle that every loader can see.
        (System.getProperties()["leon.stub"] as? AutoCloseable)?.close()
        // One account, given as email, password and name.
        val s = StubServer(listOf(Triple(EMAIL, PASSWORD, NAME)), release)
        s.start(port)
        // The stop handle is stored as a JDK AutoCloseable. Every class loader can cast a JDK
        // type, which would not hold for StubServer's own class.
        System.getProperties()["leon.stub"] = AutoCloseable { s.stop() }
        server = s
        return s
    }

    /**
     * A Compose rule whose effects resume on the main thread, as on a phone. With the default
     * unconfined dispatcher a LaunchedEffect resumed after withContext(IO) goes on in the IO
     * thread, and a screen now and then missed the state it wrote there (a dialog kept its spinner
     * over a finished load).
     */
    @OptIn(ExperimentalTestApi::class)
    fun mainThreadComposeRule(): ComposeTestRule = createEmptyComposeRule(StandardTestDispatcher())

    fun signIn(ctx: Context = ApplicationProvider.getApplicationContext()) {
        // Signs in through the app's own Api, so later Api calls and screens act as this account.
        Api.login(ctx, EMAIL, PASSWORD)
    }
}
