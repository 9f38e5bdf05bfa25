/*
 * Builds the app's object graph by hand. Eager vals are created in declaration order as the
 * constructor runs, and lazy ones on first read. Both server stacks read the same
 * authenticationToken on every request, so signIn changes what all later calls send. The inject
 * methods copy shared instances into screens, dialogs and the push receiver, though some fields
 * get a fresh object per call. Generated member injectors are driven with lambdas as providers,
 * which read the component's fields when the injector asks.
 */
package uk.co.valroro.application

import android.content.Context
import app.api.messaging.MessagingChannelApi
import app.mobile.shared.data.AppPreferences
import uk.co.valroro.deeplink.pn.GcmReceiverNew
import v.a.b.factory.receiver.GcmReceiverNewMembersInjector
import v.a.b.factory.receiver.PushNotificationHandler
import app.billing.SubscriptionStatusManager
import app.data.AppConnectivityError
import app.data.GcmManager
import app.data.MediaPlayerStateData
import app.dialog.SubscribeDialog
import app.dialog.SubscribeDialog_MembersInjector
import app.helpers.NavHelper
import app.helpers.PermissionHelper
import app.helpers.ShareHelper
import app.helpers.StringProvider
import app.helpers.UserHelper
import app.main.MainActivity
import app.trackers.PostTracker
import uk.co.valroro.disciple.core.repository.comments.CommentsRepository
import uk.co.valroro.disciple.core.repository.comments.CommentsRepositoryImpl
import uk.co.valroro.domain.comments.ArticleCommentsFragment
import uk.co.valroro.network.Network
import app.dialog.PostSettingsDialog
import app.dialog.PostSettingsDialog_MembersInjector
import app.events.posts.PostResultHandler
import app.posts.actions.PostService
import app.posts.actions.PostServiceImpl
import app.ui.LinkPreviewHelper
import app.util.NetworkUtils
import uk.co.valroro.activity.ArtistMainActivity
import uk.co.valroro.activity.PostOnWallActivity
import uk.co.valroro.disciple.core.repository.chat.ChatRepository
import uk.co.valroro.disciple.core.repository.friendrequests.FriendRequestsRepository
import uk.co.valroro.domain.friendsandmessages.ChatFragment
import uk.co.valroro.domain.friendsandmessages.MessagesFragment
import app.notifications.FmNotificationCountSubject
import app.notifications.FmNotificationMsgSubject
import app.posts.TmpPostsDatabase
import app.posts.actions.PostsRepositoryImpl
import app.posts.backend.PostsServiceImpl
import app.repository.livestream.LiveStreamRepositoryImpl
import app.repository.music.MusicRepository
import app.repository.storage.LocalDataStorage
import app.s3upload.DiscipleLocationService
import app.s3upload.S3Uploader
import app.webview.actionbar.ActivityResultRouter
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import conversation.impl.ConversationServiceImpl
import conversation.impl.ConversationServiceRetrofit
import conversation.repository.impl.ConversationsRepositoryImpl
import dagger.MembersInjector
import okhttp3.OkHttpClient
import retrofit.Endpoint
import retrofit.Endpoints
import retrofit.RestAdapter
import retrofit.RetrofitError
import retrofit.converter.GsonConverter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.community.app.core.repository.livestream.BroadcastReceiverFactory
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiver
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiverImpl
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.service.AvatarUploadService
import uk.co.valroro.api.service.ConfigurationServiceUncached
import uk.co.valroro.api.service.HashtagFollowService
import uk.co.valroro.api.service.HashtagFollowingService
import uk.co.valroro.api.service.HashtagUnfollowService
import uk.co.valroro.api.service.NotificationActivitiesMarkSeenService
import uk.co.valroro.api.service.NotificationActivitiesTotalCountService
import uk.co.valroro.api.service.PostDatabase
import uk.co.valroro.api.service.StartupService
import uk.co.valroro.backend.ChannelStandIn
import uk.co.valroro.giphy.GiphyApi
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.logger.DiscipleLogger
import uk.co.valroro.disciple.core.repository.events.EventsRepository
import uk.co.valroro.disciple.core.repository.livestream.LiveStreamRepository
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.helpers.navmenu.JsonConfiguration
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.model.User
import uk.co.valroro.tomiarayomi1.R

/**
 * The app's singletons, made by hand: the session, the server's clients (the older API on
 * Retrofit 1.9, the core services on Retrofit 2) and the repositories, helpers and subjects over
 * them, with an inject(...) for each class that asks for injection.
 */
class AppComponent(val context: Context) {

    /** The signed-in user's token: every call to the server carries it. */
    @Volatile
    var authenticationToken: AuthenticationToken? = null

    /** The user whose token the session holds. */
    @Volatile
    var currentUser: User? = null
        /**
         * Outside code can read it, but only signIn sets it.
         */
        private set

    /**
     * Starts a session with a token the server issued and fetches the configuration for it;
     * answers the user the token belongs to.
     */
    fun signIn(token: AuthenticationToken): User {
        // Stored before me() runs because the Retrofit 1 interceptor reads the token while
        // building that request; in the other order, me() would go out without the token's
        // headers.
        authenticationToken = token
        // me() returns the User itself, so Retrofit 1 runs it synchronously on the calling thread
        // and throws RetrofitError on failure; if it throws, the token stays stored while
        // currentUser and the configuration are left as they were.
        return discipleApi.me().also {
            currentUser = it
            configurationService.update()
        }
    }

    /**
     * The one server address for both stacks; Retrofit 2 rejects a base URL whose path does not
     * end in '/', and relative paths such as posts/{postId} resolve against it.
     */
    val baseUrl: String = context.getString(R.string.backend_url)

    /**
     * Shared by both converters: camelCase fields map to snake_case JSON keys, so unreadMessages
     * is read from and written to unread_messages.
     */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    // ---- the older API (Retrofit 1.9, RxJava 1)

    val endpoint: Endpoint = Endpoints.newFixedEndpoint(baseUrl)

    /**
     * The request interceptor runs for each call and adds every name-value pair of the current
     * token as a header; before a token is set, calls go out without them.
     */
    val discipleApi: DiscipleApi = RestAdapter.Builder()
        .setEndpoint(endpoint)
        .setConverter(GsonConverter(gson))
        .setRequestInterceptor { request -> authenticationToken?.asMap()?.forEach { (name, value) -> request.addHeader(name, value) } }
        .build()
        .create(DiscipleApi::class.java)

    /**
     * Eager and declared above appConnectivityError, which subscribes to three of them while the
     * constructor runs; declared below it, they would still be null at that point.
     */
    val startupService = StartupService(discipleApi)
    val configurationService = ConfigurationServiceUncached(discipleApi)
    val hashtagFollowService = HashtagFollowService(discipleApi)
    val hashtagUnfollowService = HashtagUnfollowService(discipleApi)
    val hashtagFollowingService = HashtagFollowingService(discipleApi)
    val notificationActivitiesTotalCountService = NotificationActivitiesTotalCountService(discipleApi)
    val notificationActivitiesMarkSeenService = NotificationActivitiesMarkSeenService(discipleApi)

    // ---- the core services (Retrofit 2, RxJava 2)

    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        authenticationToken?.asMap()?.forEach { (name, value) -> request.header(name, value) }
        chain.proceed(request.build())
    }.build()

    /**
     * Call adapters are tried in registration order: Observable return types go to the RxJava 2
     * factory, and any other type except Call falls through to SynchronousCallAdapterFactory.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addCallAdapterFactory(SynchronousCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /** The GIF service is another server: no token of the app's goes to it. */
    val giphyApi: GiphyApi by lazy {
        // newBuilder keeps this Retrofit's converter and call adapters, but a plain OkHttpClient
        // takes the place of the one with the token interceptor.
        retrofit.newBuilder().baseUrl(context.getString(R.string.giphy_url)).client(OkHttpClient()).build().create(GiphyApi::class.java)
    }

    /**
     * Built once, on first read; Kotlin's default lazy is synchronized, so concurrent first reads
     * still share one instance.
     */
    val postsService: PostsService by lazy { PostsServiceImpl(retrofit.create(PostsServiceRetrofit::class.java), S3Uploader()) }

    val postsRepository: PostsRepositoryImpl by lazy { PostsRepositoryImpl(postsService) }

    val logger = DiscipleLogger()

    /** The realtime channel client; here, the in-process stand-in of the channel service. */
    val messagingChannel: MessagingChannelApi<Any> by lazy { ChannelStandIn() }

    val conversationService: ConversationService by lazy { ConversationServiceImpl(retrofit.create(ConversationServiceRetrofit::class.java)) }

    val conversationsRepository: ConversationsRepositoryImpl<Any> by lazy {
        // The factory hands back the receiver it is given, unchanged.
        ConversationsRepositoryImpl(logger, messagingChannel, conversationService, object : BroadcastReceiverFactory<StreamBroadcastReceiver> {
            override fun create(receiver: StreamBroadcastReceiverImpl) = receiver
        })
    }

    val eventsRepository by lazy { EventsRepository(retrofit.create(EventsRepository.Api::class.java)) }

    val liveStreamRepository: LiveStreamRepository by lazy { LiveStreamRepositoryImpl(retrofit.create(LiveStreamRepositoryImpl.Api::class.java)) }

    // ---- app state and helpers

    val jsonConfiguration: JsonConfiguration by lazy { JsonConfiguration.read(context) }
    /**
     * UserHelper gets the component while it is still being constructed; fields declared below
     * this line are not yet set at that moment.
     */
    val userHelper = UserHelper(this)
    val navHelper by lazy { NavHelper(jsonConfiguration) }
    val subscriptionStatusManager = SubscriptionStatusManager(configurationService)
    val fmNotificationCountSubject = FmNotificationCountSubject()
    val fmNotificationMsgSubject = FmNotificationMsgSubject()
    val localDataStorage = LocalDataStorage(context)
    val activityResultRouter = ActivityResultRouter()
    val mediaPlayerState = MediaPlayerStateData()
    val musicRepository = MusicRepository()
    /**
     * Only errors of kind NETWORK reach connectivity.report: an HTTP error such as a 500 has kind
     * HTTP and is filtered out, as is anything that is not a RetrofitError. These subscriptions
     * live as long as the component.
     */
    val appConnectivityError = AppConnectivityError().also { connectivity ->
        // the older API's start-up calls that fail for want of a connection are told to the screen
        listOf(startupService, configurationService, notificationActivitiesTotalCountService).forEach { service ->
            service.errorObservable().filter { (it as? RetrofitError)?.kind == RetrofitError.Kind.NETWORK }.subscribe { connectivity.report(it) }
        }
    }
    val gcmManager = GcmManager()
    val discipleLocationService = DiscipleLocationService()

    /**
     * Declared after fmNotificationMsgSubject, which it receives at construction.
     */
    val fmConversationSubject = FmConversationSubject(fmNotificationMsgSubject)

    val friendRequestsRepository by lazy { FriendRequestsRepository() }

    /**
     * Reading conversationsRepository, friendRequestsRepository or navHelper here creates them on
     * first use; every MessagesFragment then gets the same instances.
     */
    fun inject(fragment: MessagesFragment) {
        fragment.conversationsRepository = conversationsRepository
        fragment.requestsRepository = friendRequestsRepository
        fragment.fmConversationSubject = fmConversationSubject
        fragment.navHelper = navHelper
    }

    /**
     * Gets the very same repository objects as MessagesFragment.
     */
    fun inject(fragment: ChatFragment) {
        fragment.startupService = startupService
        fragment.discipleLogger = logger
        fragment.conversationsRepository = conversationsRepository
        fragment.requestsRepository = friendRequestsRepository
        fragment.fmNotificationMsgSubject = fmNotificationMsgSubject
    }

    /**
     * PostServiceImpl wraps postsRepository, which wraps postsService, and also gets the app's
     * cache directory.
     */
    val postService: PostService by lazy { PostServiceImpl(postsRepository, context.cacheDir) }
    val postResultHandler = PostResultHandler()

    val commentsRepository: CommentsRepository by lazy { CommentsRepositoryImpl(retrofit.create(CommentsRepositoryImpl.Api::class.java)) }

    /**
     * Network and PostTracker are new for each fragment; only the comments repository is shared.
     */
    fun inject(fragment: ArticleCommentsFragment) {
        fragment.commentRepository = commentsRepository
        fragment.network = Network()
        fragment.postTracker = PostTracker()
    }

    /**
     * NetworkUtils and LinkPreviewHelper are made per call; the post service, configuration
     * service, result handler and navHelper are shared.
     */
    fun inject(activity: PostOnWallActivity) {
        activity.postRepository = postService
        activity.configService = configurationService
        activity.postResultHandler = postResultHandler
        activity.featureGate = NetworkUtils(context)
        activity.linkPreviewHelper = LinkPreviewHelper()
        activity.sessionHelper = navHelper
    }

    /**
     * none() fills the generated injector's first parameter with one that does nothing; the lambda
     * is the provider for the second and yields the shared userHelper.
     */
    fun inject(dialog: PostSettingsDialog) =
        PostSettingsDialog_MembersInjector.create(none()) { userHelper }.injectMembers(dialog)

    /**
     * A new ChatRepository per activity; the component keeps no shared one.
     */
    fun inject(activity: ArtistMainActivity) {
        activity.chatRepository = ChatRepository()
    }

    /**
     * Most fields get shared instances, but AvatarUploadService, PermissionHelper, StringProvider,
     * TmpPostsDatabase, PostDatabase and ShareHelper are new on every call, so their state does
     * not carry over to the next injected activity.
     */
    fun inject(activity: MainActivity) {
        activity.activityResultRouter = activityResultRouter
        activity.avatarUploadService = AvatarUploadService()
        activity.localDataStorage = localDataStorage
        activity.discipleLocationService = discipleLocationService
        activity.permissionHelper = PermissionHelper()
        activity.navHelper = navHelper
        activity.hashtagFollowingService = hashtagFollowingService
        activity.hashtagFollowService = hashtagFollowService
        activity.hashtagUnfollowService = hashtagUnfollowService
        activity.subscriptionStatusManager = subscriptionStatusManager
        activity.mediaPlayerState = mediaPlayerState
        activity.liveStreamRepository = liveStreamRepository
        activity.musicRepository = musicRepository
        activity.fmNotificationCountSubject = fmNotificationCountSubject
        activity.fmNotificationMsgSubject = fmNotificationMsgSubject
        activity.startupService = startupService
        activity.configurationService = configurationService
        activity.userHelper = userHelper
        activity.appConnectivityError = appConnectivityError
        activity.jsonConfiguration = jsonConfiguration
        activity.gcmManager = gcmManager
        activity.stringProvider = StringProvider(context)
        activity.notificationActivitiesTotalCountService = notificationActivitiesTotalCountService
        activity.notificationActivitiesMarkSeenService = notificationActivitiesMarkSeenService
        activity.tmpPostsDatabase = TmpPostsDatabase()
        activity.postDatabase = PostDatabase()
        activity.shareHelper = ShareHelper()
    }

    /**
     * Because it never touches its target, this injector can serve any type, which is what lets
     * none() cast it.
     */
    private val noParentInjection = MembersInjector<Any> { }

    /**
     * The cast is unchecked because generics are erased at run time; it holds because
     * noParentInjection ignores its argument.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> none() = noParentInjection as MembersInjector<T>

    /**
     * The provider lambdas run when injectMembers asks and return the component's single
     * configurationService and subscriptionStatusManager.
     */
    fun inject(dialog: SubscribeDialog) =
        SubscribeDialog_MembersInjector.create(none(), { configurationService }, { subscriptionStatusManager }).injectMembers(dialog)

    // ---- push

    val appPreferences = AppPreferences()
    /**
     * One handler for the process; GcmReceiverNew gets it on every broadcast.
     */
    val pushNotificationHandler = PushNotificationHandler()

    /**
     * Called from GcmReceiverNew.onReceive each time, so every new receiver object still gets the
     * shared preferences, subjects and handler.
     */
    fun inject(receiver: GcmReceiverNew) = GcmReceiverNewMembersInjector.create(none(), { appPreferences },
        { fmNotificationCountSubject }, { fmNotificationMsgSubject }, { pushNotificationHandler }).injectMembers(receiver)
}
