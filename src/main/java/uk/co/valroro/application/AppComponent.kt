package uk.co.valroro.application

import android.content.Context
import app.api.messaging.MessagingChannelApi
import conversation.impl.ConversationServiceImpl
import conversation.impl.ConversationServiceRetrofit
import conversation.repository.impl.ConversationsRepositoryImpl
import app.posts.actions.PostsRepositoryImpl
import app.posts.backend.PostsServiceImpl
import app.s3upload.S3Uploader
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import uk.co.community.app.core.repository.livestream.BroadcastReceiverFactory
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiver
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiverImpl
import uk.co.valroro.backend.ChannelStandIn
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.core.kernel.logger.DiscipleLogger
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R

/**
 * The app's singletons, made by hand: the server's clients and the repositories over them.
 */
class AppComponent(val context: Context) {

    /** The signed-in user's token: every call to the server carries it. */
    @Volatile
    var authenticationToken: AuthenticationToken? = null

    val baseUrl: String = context.getString(R.string.backend_url)

    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    val okHttpClient: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val request = chain.request().newBuilder()
        authenticationToken?.asMap()?.forEach { (name, value) -> request.header(name, value) }
        chain.proceed(request.build())
    }.build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addCallAdapterFactory(SynchronousCallAdapterFactory)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    val postsService: PostsService by lazy { PostsServiceImpl(retrofit.create(PostsServiceRetrofit::class.java), S3Uploader()) }

    val postsRepository: PostsRepositoryImpl by lazy { PostsRepositoryImpl(postsService) }

    val logger = DiscipleLogger()

    /** The realtime channel client; here, the in-process stand-in of the channel service. */
    val messagingChannel: MessagingChannelApi<Any> by lazy { ChannelStandIn() }

    val conversationService: ConversationService by lazy { ConversationServiceImpl(retrofit.create(ConversationServiceRetrofit::class.java)) }

    val conversationsRepository: ConversationsRepositoryImpl<Any> by lazy {
        ConversationsRepositoryImpl(logger, messagingChannel, conversationService, object : BroadcastReceiverFactory<StreamBroadcastReceiver> {
            override fun create(receiver: StreamBroadcastReceiverImpl) = receiver
        })
    }
}
