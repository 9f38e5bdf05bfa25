package uk.co.valroro.application

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit.RetrofitError
import uk.co.valroro.api.response.StartupResponse
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.model.Configuration
import v.a.b.core.EndpointHolder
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
    fun theApplicationBuildsTheComponentAndInjects() {
        assertSame(component, DiscipleApplication.getComponent())
        assertEquals(fan.id, component.userHelper.currentUser()!!.id)
        val holder = EndpointHolder()
        component.inject(holder)
        assertEquals(component.baseUrl, holder.endpoint.url)
    }

    @Test
    fun startupAndConfigurationComeFromTheServer() {
        val talk = server.addConversation(fan, server.addUser("Friend"))
        server.addMessage(talk, server.users.values.last(), "hi")
        var startup: StartupResponse? = null
        component.startupService.asObservable().subscribe { startup = it }
        component.startupService.update()
        idleUntil { startup != null }
        assertEquals(1, startup!!.notificationCountData!!.unreadMessages)
        assertEquals(BackendStandIn.updatesChannel(fan.id), startup!!.updatesChannel)

        server.configuration = mapOf("subscription_required" to true, "subscription_products" to listOf("monthly"))
        var configuration: Configuration? = null
        component.configurationService.asObservable().subscribe { configuration = it }
        component.configurationService.update()
        idleUntil { configuration?.subscriptionRequired == true }
        assertTrue(component.configurationService.latestConfiguration.subscriptionRequired)
        assertEquals(listOf("monthly"), configuration!!.subscriptionProducts)

        server.failWith = 500
        var error: RetrofitError? = null
        component.configurationService.errorObservable().subscribe { error = it }
        component.configurationService.update()
        idleUntil { error != null }
        assertEquals(500, error!!.response.status)
        assertTrue(component.configurationService.latestConfiguration.subscriptionRequired)
    }

    @Test
    fun hashtagsAndTheNotificationCentre() {
        component.hashtagFollowService.update("tour")
        idleUntil { component.hashtagFollowService.latest != null }
        component.hashtagFollowingService.update()
        idleUntil { component.hashtagFollowingService.latest != null }
        assertEquals(listOf("tour"), component.hashtagFollowingService.latest!!.hashtags.map { it.text })

        component.hashtagUnfollowService.update("tour")
        idleUntil { component.hashtagUnfollowService.latest != null }
        component.hashtagFollowingService.update()
        idleUntil { component.hashtagFollowingService.latest!!.hashtags.isEmpty() }
        assertTrue(component.hashtagFollowingService.latest!!.hashtags.isEmpty())

        fan.unseenActivities = 3
        component.notificationActivitiesTotalCountService.update()
        idleUntil { component.notificationActivitiesTotalCountService.latest != null }
        assertEquals(3, component.notificationActivitiesTotalCountService.latest!!.totalCount)
        component.notificationActivitiesMarkSeenService.update()
        idleUntil { component.notificationActivitiesMarkSeenService.latest != null }
        assertEquals(0, fan.unseenActivities)
        assertNotNull(component.notificationActivitiesMarkSeenService.latest)
    }
}
