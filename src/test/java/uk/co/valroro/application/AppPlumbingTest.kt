/*
 * Checks that the configuration service keeps its last good configuration when a later fetch
 * fails. setUp signs the fan in and confirms the returned user is that fan. The test loads one
 * configuration, then makes the server fail and reads the error from errorObservable.
 */
package uk.co.valroro.application

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit.RetrofitError
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class AppPlumbingTest {
    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private lateinit var component: AppComponent

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        component = DiscipleApplication.appComponent
        assertEquals(fan.id, component.signIn(AuthenticationToken(fan.token)).id)
    }

    @After
    fun tearDown() = server.shutdown()


    @Test
    fun aFailedConfigurationFetchKeepsTheLatest() {
        server.configuration = mapOf("subscription_required" to true, "subscription_products" to listOf("monthly"))
        component.configurationService.update()
        // Poll until the first fetch lands, so the later failure has a configuration to keep.
        idleUntil { component.configurationService.latest?.subscriptionRequired == true }

        server.failWith = 500
        var error: RetrofitError? = null
        component.configurationService.errorObservable().subscribe { error = it }
        component.configurationService.update()
        idleUntil { error != null }
        assertEquals(500, error!!.response.status)
        // The 500 reaches errorObservable while latestConfiguration still holds the earlier
        // values.
        assertTrue(component.configurationService.latestConfiguration.subscriptionRequired)
    }
}
