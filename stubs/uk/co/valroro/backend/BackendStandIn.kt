/*
 * Stand-in for the app's backend server (which cannot be had here): one in-process HTTP server
 * on this machine, at the app's `backend_url` setting, with in-memory state. It answers only the
 * calls the app makes, each from the requests it has had, and it also takes the S3 uploads that
 * the `s3_endpoint` setting sends to it. It also stands in for the GIF service (an outside
 * server) at the `giphy_url` setting: its search answers the GIFs whose titles hold the query. A
 * start or a test puts its data in through the methods below (addUser, addPost, addGif), as an
 * administrator of the real servers would.
 */
package uk.co.valroro.backend

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.atomic.AtomicLong
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.HttpUrl
import uk.co.valroro.tomiarayomi1.R

class BackendStandIn private constructor(private val baseUrl: HttpUrl) {

    class User(val id: Long, val displayName: String, val token: String) {
        var email: String? = null
        var emailConfirmed = true
        var agreedPrivacyPolicy = 0
        var agreedTerms = 0
        var role = "fan"
        var streamer = false
        var groups: List<Pair<String, String>> = emptyList()
        val followedHashtags = LinkedHashSet<String>()
        var unseenActivities = 0
    }

    class Question(val id: Long, val text: String) {
        val voters = HashSet<Long>()
    }

    class StoredPost(val id: Long, var text: String, val authorId: Long, val wall: String) {
        var title: String? = null
        var tags: List<String> = emptyList()
        var mentions: List<Long> = emptyList()
        var images: List<String> = emptyList()
        var videos: List<String> = emptyList()
        var gifs: List<String> = emptyList()
        var externalLinkUrl: String? = null
        var subscriberOnly = false
        var notify = false
        var questions: List<Question> = emptyList()
        val likes = HashSet<Long>()
        val blockedBy = HashSet<Long>()
        val hashtags get() = Regex("#(\\w+)").findAll(text).map { it.groupValues[1] }.toList()
    }

    class Report(val id: Long, val postId: Long, val userId: Long, val reason: String)

    class StoredComment(val id: Long, val articleId: String, val authorId: Long, var text: String, val parentId: Long?) {
        val likes = HashSet<Long>()
        var media: List<String> = emptyList()
        var reportedBy = HashSet<Long>()
    }

    class Message(val id: Long, val authorId: Long, val content: String) {
        val readBy = HashSet<Long>()
    }

    class Conversation(val id: Long, val participantIds: List<Long>) {
        val messages = ArrayList<Message>()
    }

    /** An answer: its status, its JSON body if any, its headers. */
    class Reply(val code: Int = 200, val body: String? = null, val headers: Map<String, String> = emptyMap())

    private lateinit var server: HttpServer
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val ids = AtomicLong(100)

    val users = LinkedHashMap<Long, User>()
    val posts = LinkedHashMap<Long, StoredPost>()
    val reports = ArrayList<Report>()
    val conversations = LinkedHashMap<Long, Conversation>()
    val comments = LinkedHashMap<Long, StoredComment>()
    /** Users each user has blocked. */
    val blocked = HashMap<Long, MutableSet<Long>>()
    val friendships = ArrayList<Pair<Long, Long>>()
    /** Friend requests not answered yet, as (from, to). */
    val friendRequests = ArrayList<Pair<Long, Long>>()
    /** S3 objects by "bucket/key". */
    val objects = LinkedHashMap<String, ByteArray>()
    /** Every request had, as "METHOD path". */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()
    var pageSize = 10

    /** The configuration the server hands out (its JSON fields); a test or the start sets it. */
    var configuration: Map<String, Any?> = mapOf("are_hashtags_enabled" to true)

    /** The artist's events (their JSON fields) by id. */
    val events = LinkedHashMap<Long, Map<String, Any?>>()

    /** The artist's live stream: OFF, STANDBY or LIVE, and the id of the stream last started. */
    var liveStreamState = "OFF"
    var liveStreamId: String? = null

    /** The artist goes live: a new stream id is handed out. */
    fun startStream(): String = synchronized(this) {
        liveStreamState = "LIVE"
        "stream-${ids.incrementAndGet()}".also { liveStreamId = it }
    }

    /** The GIF service's GIFs. */
    class Gif(val id: String, val title: String, val url: String)
    val gifs = ArrayList<Gif>()

    fun addGif(id: String, title: String, url: String) = synchronized(this) { gifs += Gif(id, title, url) }

    /** When set, S3 uploads are refused. */
    @Volatile
    var failUploads = false

    /** When set, every API call answers this HTTP status (a failing server). */
    @Volatile
    var failWith: Int? = null

    fun addUser(displayName: String): User = synchronized(this) {
        val id = ids.incrementAndGet()
        User(id, displayName, "token-$id").also { users[id] = it }
    }

    fun addPost(author: User, wall: String, text: String, pollQuestions: List<String> = emptyList()): StoredPost = synchronized(this) {
        StoredPost(ids.incrementAndGet(), text, author.id, wall).also { post ->
            post.questions = pollQuestions.map { Question(ids.incrementAndGet(), it) }
            posts[post.id] = post
        }
    }

    fun addComment(articleId: String, author: User, text: String, parent: StoredComment? = null): StoredComment = synchronized(this) {
        StoredComment(ids.incrementAndGet(), articleId, author.id, text, parent?.id).also { comments[it.id] = it }
    }

    fun addFriends(a: User, b: User) = synchronized(this) { friendships += a.id to b.id }

    fun addConversation(vararg members: User): Conversation = synchronized(this) {
        Conversation(ids.incrementAndGet(), members.map { it.id }).also { conversations[it.id] = it }
    }

    /** A message written in a conversation; its members hear of it on their updates channel. */
    fun addMessage(conversation: Conversation, author: User, content: String): Message = synchronized(this) {
        addMessage(conversation, author.id, content)
    }

    private fun addMessage(conversation: Conversation, authorId: Long, content: String): Message {
        val message = Message(ids.incrementAndGet(), authorId, content)
        conversation.messages += message
        val event = gson.toJson(mapOf("conversation_id" to conversation.id, "message" to messageDto(message)))
        conversation.participantIds.forEach { ChannelStandIn.publish(updatesChannel(it), "message", event) }
        return message
    }

    fun shutdown() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val url = baseUrl.resolve(exchange.requestURI.toString())!!
        val bytes = exchange.requestBody.readBytes()
        val chunked = exchange.requestHeaders.getFirst("x-amz-content-sha256")?.startsWith("STREAMING") == true
        val reply = dispatch(exchange.requestMethod, url, exchange.requestHeaders.getFirst("Authorization"),
            if (chunked) unchunk(bytes) else bytes)
        reply.headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        val out = reply.body?.toByteArray() ?: ByteArray(0)
        exchange.sendResponseHeaders(reply.code, if (out.isEmpty()) -1 else out.size.toLong())
        if (out.isNotEmpty()) exchange.responseBody.write(out)
        exchange.close()
    }

    private fun dispatch(method: String, url: HttpUrl, auth: String?, bytes: ByteArray): Reply = synchronized(this) {
        val segments = url.pathSegments().filter { it.isNotEmpty() }
        requests += "$method ${url.encodedPath()}"
        if (method == "PUT" && segments.firstOrNull() == S3_BUCKET) return if (failUploads) Reply(403) else putObject(segments, bytes)
        failWith?.let { return Reply(it) }
        val user = users.values.firstOrNull { auth == "Token ${it.token}" }
        val text = String(bytes)
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
        return route(method, segments, url, body.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject(), user?.id ?: 0)
            ?: Reply(404)
    }

    private fun route(method: String, s: List<String>, url: HttpUrl, body: JsonObject, me: Long): Reply? {
        fun post() = s.getOrNull(1)?.toLongOrNull()?.let { posts[it] }
        return when {
            method == "GET" && s == listOf("feed") -> page(posts.values.toList(), url)
            method == "GET" && s.size == 3 && s[0] == "walls" && s[2] == "posts" -> page(posts.values.filter { it.wall == s[1] }, url)
            method == "GET" && s.size == 3 && s[0] == "hashtags" -> page(posts.values.filter { s[1] in it.hashtags }, url)
            method == "GET" && s.size == 3 && s[0] == "users" && s[2] == "posts" ->
                page(posts.values.filter { it.authorId.toString() == s[1] }, url, url.queryParameter("limit")?.toInt())
            method == "POST" && s == listOf("posts") -> json(mapOf("post" to dto(createPost(body, me), me)))
            s.firstOrNull() == "posts" && s.size == 2 -> post()?.let { post ->
                when (method) {
                    "GET" -> json(mapOf("post" to dto(post, me)))
                    "PUT" -> json(mapOf("post" to dto(edit(post, body), me)))
                    "DELETE" -> { posts.remove(post.id); Reply(200) }
                    else -> null
                }
            }
            s.firstOrNull() == "posts" && s.getOrNull(2) == "notification_block" -> post()?.let { post ->
                when (method) {
                    "POST" -> post.blockedBy.add(me)
                    "DELETE" -> post.blockedBy.remove(me)
                }
                json(mapOf("blocked" to (me in post.blockedBy)))
            }
            method == "POST" && s.firstOrNull() == "posts" && s.getOrNull(2) == "share_link" -> post()?.let { post ->
                val link = baseUrl.resolve("p/${post.id}").toString()
                json(mapOf("url" to link, "post_share_link" to mapOf("url" to link, "post_id" to post.id)))
            }
            method == "POST" && s.firstOrNull() == "posts" && s.getOrNull(2) == "reports" -> post()?.let { post ->
                val report = Report(ids.incrementAndGet(), post.id, me, body.get("reason")?.asString ?: "")
                reports += report
                json(mapOf("report" to mapOf("id" to report.id, "reason" to report.reason)))
            }
            s.firstOrNull() == "likes" && s.size == 3 && s[1] == "posts" -> s[2].toLongOrNull()?.let { posts[it] }?.let { post ->
                if (method == "POST") post.likes.add(me) else post.likes.remove(me)
                Reply(200)
            }
            method == "GET" && s.firstOrNull() == "likes" ->
                json(mapOf("likes" to ids(url).filter { posts[it]?.likes?.contains(me) == true }.map { mapOf("likeable_id" to it) }))
            method == "GET" && s == listOf("poll_votes") ->
                json(mapOf("votes" to ids(url).filter { id -> question(id)?.voters?.contains(me) == true }.map { mapOf("question_id" to it) }))
            method == "POST" && s.firstOrNull() == "poll_questions" && s.getOrNull(2) == "votes" ->
                s[1].toLongOrNull()?.let { question(it) }?.let { question ->
                    question.voters.add(me)
                    val post = posts.values.first { question in it.questions }
                    json(mapOf("poll" to poll(post, me)))
                }
            method == "GET" && s == listOf("conversations") ->
                page(conversations.values.filter { me in it.participantIds }.sortedByDescending { it.messages.lastOrNull()?.id ?: it.id },
                    url, "conversations") { conversationDto(it, me) }
            method == "POST" && s == listOf("conversations") -> {
                val members = listOf(me) + (body.getAsJsonArray("recipient_ids")?.map { it.asLong } ?: emptyList())
                val conversation = Conversation(ids.incrementAndGet(), members.distinct()).also { conversations[it.id] = it }
                json(mapOf("conversation" to conversationDto(conversation, me)))
            }
            s.firstOrNull() == "conversations" && s.size >= 2 -> s[1].toLongOrNull()?.let { conversations[it] }
                ?.takeIf { me in it.participantIds }?.let { conversation ->
                    when {
                        method == "GET" && s.size == 2 -> json(mapOf("conversation" to conversationDto(conversation, me)))
                        method == "GET" && s.getOrNull(2) == "messages" ->
                            page(conversation.messages.reversed(), url, "messages") { messageDto(it) }
                        method == "POST" && s.getOrNull(2) == "messages" ->
                            json(mapOf("message" to messageDto(addMessage(conversation, me, body.get("content")?.asString ?: ""))))
                        else -> null
                    }
                }
            method == "POST" && s.size == 3 && s[0] == "messages" && s[2] == "read" ->
                conversations.values.flatMap { it.messages }.firstOrNull { it.id.toString() == s[1] }?.let {
                    it.readBy += me
                    Reply(200)
                }
            method == "GET" && s == listOf("friends") -> {
                val friends = friendships.mapNotNull { (a, b) -> if (a == me) b else if (b == me) a else null }.mapNotNull { users[it] }
                page(friends, url, "friendships", url.queryParameter("per_page")?.toInt()) {
                    mapOf("friend" to mapOf("id" to it.id, "display_name" to it.displayName))
                }
            }
            method == "GET" && s == listOf("me") -> users[me]?.let { json(userDto(it)) }
            method == "GET" && s == listOf("giphy", "search") ->
                json(mapOf("data" to gifs.filter { it.title.contains(url.queryParameter("q").orEmpty(), ignoreCase = true) }))
            method == "GET" && s == listOf("configuration") ->
                json(mapOf("live_streaming_urls" to mapOf("HD" to "rtmp://${baseUrl.host()}:${baseUrl.port()}/live/:id/hd")) + configuration)
            method == "GET" && s == listOf("startup") -> users[me]?.let { user ->
                val unread = conversations.values.filter { me in it.participantIds }
                    .sumOf { c -> c.messages.count { it.authorId != me && me !in it.readBy } }
                json(mapOf("updates_channel" to updatesChannel(me), "notification_count_data" to mapOf(
                    "m_unread_messages" to unread, "m_pending_friend_requests" to friendRequests.count { it.second == me },
                    "unread_post_counts" to mapOf("data" to emptyMap<String, Int>()))))
            }
            s.size == 3 && s[0] == "hashtags" && s[2] == "follow" && method != "GET" -> users[me]?.let { user ->
                if (method == "POST") user.followedHashtags += s[1] else user.followedHashtags -= s[1]
                json(emptyMap<String, Any>())
            }
            method == "GET" && s == listOf("hashtags", "following") -> users[me]?.let { user ->
                json(mapOf("hashtags" to user.followedHashtags.map { tag ->
                    mapOf("text" to tag, "count" to posts.values.count { tag in it.hashtags })
                }))
            }
            method == "GET" && s == listOf("notification_activities", "total_count") ->
                users[me]?.let { json(mapOf("total_count" to it.unseenActivities)) }
            method == "POST" && s == listOf("notification_activities", "mark_seen") ->
                users[me]?.let { it.unseenActivities = 0; json(emptyMap<String, Any>()) }
            method == "GET" && s.size == 2 && s[0] == "events" -> s[1].toLongOrNull()?.let { events[it] }?.let { json(mapOf("event" to it)) }
            method == "GET" && s == listOf("live_stream") ->
                json(mapOf("state" to liveStreamState, "stream_id" to liveStreamId.takeIf { liveStreamState == "LIVE" }))
            method == "POST" && s == listOf("live_stream", "start") -> users[me]?.let { user ->
                if (!user.streamer) Reply(403, gson.toJson(mapOf("error_message" to "${user.displayName} cannot stream")))
                else {
                    startStream()
                    json(mapOf("state" to liveStreamState))
                }
            }
            s.firstOrNull() == "articles" && s.getOrNull(2) == "comments" -> when (method) {
                "GET" -> page(comments.values.filter { it.articleId == s[1] && it.parentId == null }.sortedByDescending { it.id }, url, "comments") {
                    commentDto(it, me)
                }.let { reply ->
                    val json = JsonParser.parseString(reply.body).asJsonObject
                    json.add("blocked_user_ids", gson.toJsonTree(blocked[me] ?: emptySet<Long>()))
                    Reply(200, json.toString(), reply.headers)
                }
                "POST" -> {
                    val parent = body.get("parent_id")?.takeUnless { it.isJsonNull }?.asString?.toLongOrNull()
                    val comment = StoredComment(ids.incrementAndGet(), s[1], me, body.get("text")?.asString ?: "", parent)
                    comment.media = strings(body, "media")
                    comments[comment.id] = comment
                    json(mapOf("comment" to commentDto(comment, me), "is_uploading" to comment.media.isNotEmpty(), "replies" to thread(parent, me)))
                }
                else -> null
            }
            s.firstOrNull() == "comments" && s.size >= 2 -> s[1].toLongOrNull()?.let { comments[it] }?.let { comment ->
                when {
                    method == "GET" && s.getOrNull(2) == "replies" ->
                        page(comments.values.filter { it.parentId == comment.id }.sortedBy { it.id }, url, "comments") { commentDto(it, me) }
                    method == "PUT" && s.size == 2 -> {
                        comment.text = body.get("text")?.asString ?: comment.text
                        json(mapOf("comment" to commentDto(comment, me), "replies" to thread(comment.parentId, me)))
                    }
                    method == "DELETE" && s.size == 2 -> { comments.remove(comment.id); Reply(200) }
                    method == "POST" && s.getOrNull(2) == "reports" -> { comment.reportedBy += me; Reply(200) }
                    else -> null
                }
            }
            s.size == 3 && s[0] == "likes" && s[1] == "comments" -> s[2].toLongOrNull()?.let { comments[it] }?.let { comment ->
                if (method == "POST") comment.likes += me else comment.likes -= me
                json(mapOf("comment" to commentDto(comment, me)))
            }
            method == "GET" && s == listOf("uploads", "parameters") -> json(mapOf(
                "policy" to mapOf("bucket" to S3_BUCKET, "key_prefix" to "user-$me"),
                "credentials" to mapOf("access_key_id" to "stand-in", "secret_access_key" to "stand-in", "session_token" to "stand-in")))
            else -> null
        }
    }

    private fun question(id: Long) = posts.values.flatMap { it.questions }.firstOrNull { it.id == id }

    private fun ids(url: HttpUrl) = url.queryParameterValues("ids[]").mapNotNull { it?.toLongOrNull() }

    private fun strings(body: JsonObject, name: String) = body.getAsJsonArray(name)?.map { it.asString } ?: emptyList()

    private fun createPost(body: JsonObject, me: Long): StoredPost {
        val options = body.getAsJsonObject("options") ?: JsonObject()
        val wall = options.get("wall")?.takeUnless { it.isJsonNull }?.asString ?: "user-$me"
        return StoredPost(ids.incrementAndGet(), body.get("text")?.asString ?: "", me, wall).also { post ->
            post.mentions = body.getAsJsonArray("mentions")?.map { it.asLong } ?: emptyList()
            post.images = strings(body, "images")
            post.videos = strings(body, "videos")
            post.gifs = strings(body, "gifs")
            post.externalLinkUrl = body.get("external_link_url")?.takeUnless { it.isJsonNull }?.asString
            post.subscriberOnly = options.get("subscriber_only")?.asBoolean ?: false
            post.notify = options.get("notify")?.asBoolean ?: false
            posts[post.id] = post
        }
    }

    private fun edit(post: StoredPost, body: JsonObject): StoredPost {
        post.text = body.get("text")?.asString ?: post.text
        val options = body.getAsJsonObject("options") ?: JsonObject()
        post.title = options.get("title")?.takeUnless { it.isJsonNull }?.asString
        post.tags = strings(options, "tags")
        return post
    }

    private fun poll(post: StoredPost, me: Long) = mapOf("questions" to post.questions.map {
        mapOf("id" to it.id, "text" to it.text, "votes" to it.voters.size, "voted" to (me in it.voters))
    })

    private fun dto(post: StoredPost, me: Long) = mapOf(
        "id" to post.id, "text" to post.text, "title" to post.title, "wall" to post.wall, "author_id" to post.authorId,
        "likes_count" to post.likes.size, "hashtags" to post.hashtags,
        "mentions" to post.mentions.mapNotNull { users[it] }.map { mapOf("user_id" to it.id, "name" to it.displayName) },
        "poll" to (if (post.questions.isEmpty()) null else poll(post, me)),
        "images" to post.images, "videos" to post.videos, "gifs" to post.gifs,
        "external_link_url" to post.externalLinkUrl, "subscriber_only" to post.subscriberOnly)

    /** Newest first, a page at a time. */
    private fun page(all: List<StoredPost>, url: HttpUrl, limit: Int? = null): Reply {
        val sorted = all.sortedByDescending { it.id }
        return if (limit == null) page(sorted, url, "posts") { dto(it, 0) }
        else json(mapOf("posts" to sorted.take(limit).map { dto(it, 0) }, "meta" to mapOf("next" to null)))
    }

    /** A page of the list under `name`; `meta.next` is the absolute address of the next page. */
    private fun <T> page(all: List<T>, url: HttpUrl, name: String, size: Int? = null, item: (T) -> Any?): Reply {
        val perPage = size ?: pageSize
        val number = url.queryParameter("page")?.toIntOrNull() ?: 1
        val next = if (all.size > number * perPage)
            url.newBuilder().setQueryParameter("page", (number + 1).toString()).build().toString() else null
        return json(mapOf(name to all.drop((number - 1) * perPage).take(perPage).map(item), "meta" to mapOf("next" to next)))
    }

    private fun userDto(user: User) = mapOf(
        "id" to user.id, "display_name" to user.displayName, "email" to user.email, "email_confirmed" to user.emailConfirmed,
        "agreed_legal" to mapOf("privacy_policy_version" to user.agreedPrivacyPolicy, "terms_conditions_version" to user.agreedTerms),
        "role" to user.role, "streamer" to user.streamer,
        "groups" to user.groups.map { (key, name) -> mapOf("key" to key, "name" to name) },
        "groups_user_can_post_to" to user.groups.map { it.first })

    private fun commentDto(comment: StoredComment, me: Long) = mapOf(
        "id" to comment.id, "text" to comment.text, "parent_id" to comment.parentId, "media" to comment.media,
        "author" to participant(comment.authorId), "likes_count" to comment.likes.size, "liked" to (me in comment.likes),
        "replies_count" to comments.values.count { it.parentId == comment.id })

    /** The replies of [parent]'s thread, as a new or edited reply is answered; null for a top-level comment. */
    private fun thread(parent: Long?, me: Long) =
        parent?.let { p -> mapOf("comments" to comments.values.filter { it.parentId == p }.map { commentDto(it, me) }) }

    private fun participant(id: Long) = mapOf("id" to id, "display_name" to users[id]?.displayName)

    private fun messageDto(message: Message) =
        mapOf("id" to message.id, "content" to message.content, "author" to participant(message.authorId))

    private fun conversationDto(conversation: Conversation, me: Long) = mapOf(
        "id" to conversation.id,
        "participants" to conversation.participantIds.map { participant(it) },
        "last_message" to conversation.messages.lastOrNull()?.let { messageDto(it) },
        "others_text" to conversation.participantIds.filter { it != me }.mapNotNull { users[it]?.displayName }.joinToString(", "))

    private fun putObject(segments: List<String>, bytes: ByteArray): Reply {
        objects[segments.joinToString("/")] = bytes
        val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }
        return Reply(200, null, mapOf("ETag" to "\"$md5\""))
    }

    /** The payload of an aws-chunked body: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with size 0. */
    private fun unchunk(body: ByteArray): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        var at = 0
        while (at < body.size) {
            val lineEnd = (at until body.size - 1).first { body[it] == '\r'.code.toByte() && body[it + 1] == '\n'.code.toByte() }
            // The chunk-signature after ';' is dropped without being checked, whereas S3 rejects a
            // streaming upload whose chunk signatures do not match.
            val size = String(body, at, lineEnd - at).substringBefore(';').trim().toInt(16)
            if (size == 0) break
            out.write(body, lineEnd + 2, size)
            at = lineEnd + 2 + size + 2
        }
        return out.toByteArray()
    }

    private fun json(value: Any) = Reply(200, gson.toJson(value), mapOf("Content-Type" to "application/json"))

    companion object {
        const val S3_BUCKET = "uploads"

        /** The realtime channel on which a user hears of new messages. */
        @JvmStatic
        fun updatesChannel(userId: Long) = "updates-$userId"

        /** Starts the stand-in on the host and port of the app's backend_url setting. */
        @JvmStatic
        fun start(context: Context): BackendStandIn {
            val url = HttpUrl.get(context.getString(R.string.backend_url))
            return BackendStandIn(url).also { standIn ->
                standIn.server = HttpServer.create(InetSocketAddress(InetAddress.getByName(url.host()), url.port()), 0)
                standIn.server.createContext("/") { standIn.handle(it) }
                standIn.server.start()
            }
        }
    }
}
