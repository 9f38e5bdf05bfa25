/*
 * Turns post-service calls into Either results and, for feed-style queries, into pages pushed
 * through an endless-list manager. Single-post calls (like, delete, vote, edit, fetch) return an
 * Observable the caller subscribes to, while list calls return nothing and instead feed
 * `endlessListManager`, whose stream `listData()` exposes; failures of list loads go to the shared
 * `listError` subject. Every fetched post passes through the same enrichment: its likes and poll
 * votes are looked up with blocking service calls, then it is mapped to `Post` and its text gets
 * styled mentions and hashtags. Post creation builds one request, uploads image and video files
 * against upload parameters fetched first, and only then creates the post.
 */
package app.posts.actions

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.model.entity.Report
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.rightOrNull
import uk.co.valroro.disciple.core.kernel.rightOrThrow
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.mapper.PostMapper
import uk.co.valroro.disciple.core.repository.posts.mapper.entity.PostDetailsMapper
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostsPage
import uk.co.valroro.disciple.core.repository.posts.model.entity.ShareLink
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostResponse
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaType
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.PostDto
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileTypeDto
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.kernel.map
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostDetails

// TODO: paging code should be extracted out of the repository.
class PostsRepositoryImpl(val postsService: PostsService) : PostsRepository {

    /**
     * Shared page state for every list query: replace-style loads overwrite it, `nextPage` appends
     * to it, and `hasNextPage` reads its next-page URL.
     */
    private val endlessListManager: EndlessListManager<Post> = EndlessListManagerImpl()
    /**
     * Receives the error of any failed list load, including loads into a temporary batch manager,
     * because `buildPostsResponse` always reports errors here rather than to the target manager.
     */
    private val listError: PublishSubject<BasicError> = PublishSubject.create()

    override fun listError(): PublishSubject<BasicError> = listError

    /**
     * On success the service payload is dropped and the caller's own postId is emitted, so
     * subscribers can tell which post was removed.
     */
    override fun deletePost(postId: String): Observable<Either<BasicError, String>> =
        postsService.deletePost(postId).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .map<Either<BasicError, String>> { result -> result.fold({ Either.Left(it) }, { Either.Right(postId) }) }

    override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.deletePostNotificationBlock(postId).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .map<Either<BasicError, String>> { result -> result.fold({ Either.Left(it) }, { Either.Right(postId) }) }

    override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, String>> =
        postsService.createPostNotificationBlock(postId).observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
            .map<Either<BasicError, String>> { result -> result.fold({ Either.Left(it) }, { Either.Right(postId) }) }

    /**
     * The fold keeps the service's error as Left and wraps only the URL of a successful response
     * in a ShareLink.
     */
    override fun getShareLink(postId: String): Observable<Either<BasicError, ShareLink>> =
        postsService.getShareLink(postId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { result ->
            result.fold({ Either.Left(it) }, { Either.Right(ShareLink(it.url)) }) as Either<BasicError, ShareLink>
        }

    override fun listData(): PublishSubject<EndlessList<Post>> = endlessListManager.listData()

    /**
     * After the like is created, the post is fetched again with `getSinglePost`, so the emitted
     * post carries the server's updated like state and freshly styled text.
     */
    override fun createLike(postId: String, tagColor: Int): Observable<Either<BasicError, Post>> =
        postsService.createLike(postId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap { getSinglePost(postId, tagColor) }.map {
            it
        }

    override fun deleteLike(postId: String, tagColor: Int): Observable<Either<BasicError, Post>> =
        postsService.deleteLike(postId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap { getSinglePost(postId, tagColor) }.map {
            it
        }

    /**
     * Fetches one post, marks whether it is liked and which poll questions were voted on, then
     * maps and styles it; any exception on the way, including a missing response, ends as
     * Left(BasicError()).
     */
    override fun getSinglePost(postId: String, tagColor: Int): Observable<Either<BasicError, Post>> =
        postsService.getPost(postId).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map {

            // A Left from the service makes `!!` throw here, and the final `onErrorReturn` turns
            // that exception into a generic Left(BasicError()), so the service's own error is not
            // passed on.
            val response = it.rightOrNull()!!

            val posts = listOf(response.post)

            // Question ids come from this post's poll only; a post without a poll gives an empty
            // list and skips the vote lookup below.
            val pollArray = buildQuestionsArray(posts)
            val likedArray = buildLikesArray(posts)

            // `buildLikesArray` returns one id per post, so for a single post this list is never
            // empty and the like lookup always runs.
            if (likedArray.isNotEmpty()) {
                // we need to find out what posts have been liked
                val res = postsService.getLikes(
                    "Post", likedArray.toLongArray()).likes

                // `getLikes` answers synchronously on the io thread; the ids in its answer are the
                // posts the user liked, so membership of this post's id decides `isLiked`.
                val mineIds = res.map { it.likeableId }.toHashSet()
                // extract ids from the liked set to see which ones we need to mark as liked
                if (mineIds.contains(response.post.id)) {
                    response.post.isLiked = true
                }
            }
            // The vote lookup returns the questions the user answered; each matching question of
            // the post's poll gets `voted = true`, and questions absent from the answer keep their
            // current value.
            if (pollArray.isNotEmpty()) {
                val pollResponses = postsService.getPollVotes(pollArray.toLongArray()).votes
                // this is all the id's that we voted on
                val mineIds = pollResponses.map { it.questionId }.toHashSet()
                // we now apply voted to each of the votes
                (if (response.post.poll != null) response.post.poll!!.questions else emptyList()).forEach {
                    if (mineIds.contains(it.id)) {
                        it.voted = true
                    }
                }
            }
            // The enriched DTO is passed on; mapping happens in the next step so that DTO flags
            // set above are carried into the mapped Post.
            response
        }.map<Either<BasicError, Post>> {

            // Mapping must come after the like and vote flags are set, since those are read from
            // the DTO.
            val entry = PostMapper.map(it.post)

            setupMentions(entry, tagColor)

            Either.Right(entry)
        }.onErrorReturn { Either.Left(BasicError()) }

    /**
     * Loads a hashtag search as a fresh page, replacing the shared list rather than appending.
     */
    override fun getPostsWithHashtag(text: String, tagColor: Int) =
        buildPostsResponse(postsService.getPostsWithHashtag(text), false, tagColor)

    /**
     * Emits only the `blocked` flag of the service's answer, or its error unchanged.
     */
    override fun getPostNotificationBlock(post: Post): Observable<Either<BasicError, Boolean>> =
        postsService.getPostNotificationBlock(post.id).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map { result ->
            result.fold({ Either.Left(it) }, { Either.Right(it.blocked) }) as Either<BasicError, Boolean>
        }

    /**
     * Replaces the shared list with the first page of the feed.
     */
    override fun getOneFeed(tagColor: Int) =
        buildPostsResponse(postsService.getOneFeed(), false, tagColor)

    /**
     * Fills one batch of at least `size` posts, when enough pages exist, before anything reaches
     * the shared list, by paging through a private manager.
     */
    @SuppressLint("CheckResult")
    private fun getImmersiveBatch(
        wall: String,
        sortType: String,
        assetType: String,
        tagColor: Int,
        size: Int
    ) {
        // A fresh manager per batch keeps partial pages out of the shared list until the batch is
        // complete.
        var batchListManager: EndlessListManager<Post> = EndlessListManagerImpl()

        // Marks the shared list as loading for the whole batch, since the batch manager's own
        // events are not shown to subscribers of `listData()`.
        endlessListManager.startLoading()

        // The first page replaces the batch manager's contents; later pages are appended by
        // `nextPage` into the same batch manager.
        buildPostsResponse(
            postsService.getWallPosts(
            wall, sortType, assetType), false, tagColor, batchListManager
        )

        // For example, with `size` 20, a loaded event holding 8 posts and a next-page URL triggers
        // another page; once the count reaches 20, or no next URL remains, the batch's items and
        // next URL are appended to the shared list.
        batchListManager.listData().subscribe { event ->
            when (event) {
                is EndlessList.EndlessListEventLoaded -> {
                    // keep fetching pages until the batch holds enough posts
                    if (event.items().size < size && batchListManager.nextPageUrl() != null) {
                        nextPage(tagColor, batchListManager)
                    }
                    else {
                        endlessListManager.append(event.items(), batchListManager.nextPageUrl())
                    }
                }
            }
        }
    }

    /**
     * Replaces the shared list with the author's recent posts; `limit` is passed through to the
     * service as given, including null.
     */
    override fun getRecentPostsByAuthor(userId: String, limit: Int?, tagColor: Int) =
        buildPostsResponse(postsService.getRecentPostsByAuthor(userId, limit), false, tagColor)

    /**
     * A positive `size` selects batch loading; zero or a negative size loads a single page that
     * replaces the shared list.
     */
    override fun getWallPosts(
        wall: String,
        sortType: String,
        assetType: String,
        tagColor: Int,
        size: Int
    ) {
        if (size > 0) {
            getImmersiveBatch(wall, sortType, assetType, tagColor, size)
        } else {
            buildPostsResponse(postsService.getWallPosts(wall, sortType, assetType), false, tagColor)
        }
    }

    /**
     * Advances the shared list; the two-argument overload does the work.
     */
    override fun nextPage(tagColor: Int) {
        nextPage(tagColor, endlessListManager)
    }

    /**
     * Does nothing when the manager has no next-page URL; otherwise it marks the manager loading
     * and appends the next page to it.
     */
    override fun nextPage(tagColor: Int, endlessManager: EndlessListManager<Post>) {
        endlessManager.nextPageUrl()?.let {
            endlessManager.startLoading()
            buildPostsResponse(postsService.nextPage(it), true, tagColor, endlessManager)
        }
    }

    /**
     * True while the shared list still has a next-page URL; batch managers are not consulted.
     */
    override fun hasNextPage(): Boolean {
        return endlessListManager.nextPageUrl() != null
    }

    /**
     * A successful report yields a new empty `Report`; the response body is not read.
     */
    override fun reportPost(reason: String, postId: String): Observable<Either<BasicError, Report>> =
        postsService.reportPost(ReportRequestDto(reason, postId))
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map { result ->
                result.fold({ Either.Left(it) }, { Either.Right(Report()) }) as Either<BasicError, Report>
            }

    /**
     * On success the passed-in post is changed in place, its poll replaced by the mapped poll from
     * the response, and that same instance is emitted.
     */
    override fun voteOnPoll(questionId: Long, post: Post): Observable<Either<BasicError, Post>> =
        postsService.voteOnPoll(questionId.toString()).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map { result ->
            result.fold({ Either.Left(it) }, { post.poll = PostDetailsMapper.mapPoll(it.poll); Either.Right(post) }) as Either<BasicError, Post>
        }

    /**
     * Sends the edited body, tags and mentions, then enriches and styles the returned post the
     * same way `getSinglePost` does.
     */
    @SuppressLint("CheckResult")
    override fun editPost(
        postId: String,
        request: UpdatePostRequest,
        tagColor: Int
    ): Observable<Either<BasicError, UpdatePostResponse>> {
        // A missing title is sent as an empty string; the other two options are fixed for edits.
        val options = PostRequestOptionsDto(request.title ?: "", request.tags, false, null)
        // A Left response or a null `post` makes a `!!` below throw, and `onErrorReturn` turns
        // that into Left(BasicError()).
        return postsService.editPost(postId, CreatePostRequestDto(request.body, options, request.mentions))
            .observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map { result ->

                val response = result.rightOrNull()!!

                val posts = listOf(response.post!!)

                val pollArray = buildQuestionsArray(posts)
                val likedArray = buildLikesArray(posts)

                // With exactly one post in `posts`, this branch always runs and costs one blocking
                // like lookup per edit.
                if (likedArray.isNotEmpty()) {
                    // we need to find out what posts have been liked
                    val res = postsService.getLikes(
                        "Post", likedArray.toLongArray()).likes

                    val mineIds = res.map { it.likeableId }.toHashSet()
                    // extract ids from the liked set to see which ones we need to mark as liked
                    if (mineIds.contains(response.post!!.id)) {
                        response.post!!.isLiked = true
                    }
                }
                if (pollArray.isNotEmpty()) {
                    val pollResponses = postsService.getPollVotes(pollArray.toLongArray()).votes
                    // this is all the id's that we voted on
                    val mineIds = pollResponses.map { it.questionId }.toHashSet()
                    // we now apply voted to each of the votes
                    (if (response.post!!.poll != null) response.post!!.poll!!.questions else emptyList()).forEach {
                        if (mineIds.contains(it.id)) {
                            it.voted = true
                        }
                    }
                }
                response
            }.map<Either<BasicError, UpdatePostResponse>> {

                // The mapped post is wrapped in `UpdatePostResponse` for the caller.
                val entry = PostMapper.map(it.post!!)

                setupMentions(entry, tagColor)

                Either.Right(UpdatePostResponse(entry))
            }.onErrorReturn { Either.Left(BasicError()) }
    }

    /**
     * Runs one page request to completion in its own subscription and reports the result only
     * through `endlessManager` or `listError`; callers get nothing back.
     */
    @SuppressLint("CheckResult")
    private fun buildPostsResponse(
        observable: Observable<PostsResponseDto>,
        append: Boolean,
        tagColor: Int,
        endlessManager: EndlessListManager<Post> = endlessListManager
    ){
        // The enrichment inside `map` makes blocking service calls, so the whole chain runs on the
        // io scheduler.
        observable.observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).map { response ->

            val pollArray = buildQuestionsArray(response.posts)
            // One id per post in the page, so the like lookup runs for every non-empty page.
            val likedArray = buildLikesArray(response.posts)

            // Every post whose id appears in the returned likes is marked liked; other posts keep
            // their flag.
            if (likedArray.isNotEmpty()) {
                // we need to find out what posts have been liked
                val res = postsService.getLikes(
                    "Post", likedArray.toLongArray()).likes

                val mineIds = res.map { it.likeableId }.toHashSet()
                // extract ids from the liked set to see which ones we need to mark as liked
                response.posts.forEach {
                    if (mineIds.contains(it.id)) {
                        it.isLiked = true
                    }
                }
            }

            // Questions of all polls in the page are flattened, so one vote lookup covers the
            // whole page.
            if (pollArray.isNotEmpty()) {
                val pollResponses = postsService.getPollVotes(pollArray.toLongArray()).votes
                // this is all the id's that we voted on
                val mineIds = pollResponses.map { it.questionId }.toHashSet()
                // we now apply voted to each of the votes
                response.posts.map { if (it.poll != null) it.poll!!.questions else emptyList() }.flatten().forEach {
                    if (mineIds.contains(it.id)) {
                        it.voted = true
                    }
                }
            }

            response
        }.map<Either<BasicError, PostsPage>> {

            // Each DTO is mapped and styled in page order; the page keeps the server's next-page
            // link from `meta.next`.
            val items = it.posts.mapNotNull { post -> PostMapper.map(post) }

            items.forEach { post ->
                setupMentions(post, tagColor)
            }

            // A null next link ends paging: `nextPage` will skip and `hasNextPage` returns false
            // once this page is in the shared list.
            val update = PostsPage(items, it.meta.next)
            Either.Right(update)
        }
            .onErrorReturn { Either.Left(BasicError()) }.subscribe { result ->
                result.either({ error -> listError.onNext(error) }, { page ->
                    if (append) {
                        // Appending keeps earlier pages; it is used by `nextPage`.
                        endlessManager.append(page.posts, page.next)
                    } else {
                        // Replacing discards what the manager held, which is how a new query
                        // resets the list.
                        endlessManager.replace(page.posts, page.next)
                    }
                })
            }

    }

    /**
     * Returns every post id in order, with duplicates kept; an empty page gives an empty list and
     * skips the like lookup.
     */
    private fun buildLikesArray(posts: List<PostDto>): List<Long> =
        posts.asSequence().map { it.id }.toList()

    /**
     * Collects the ids of all questions of all polls in the given posts, in post order; posts
     * without a poll add nothing.
     */
    private fun buildQuestionsArray(posts: List<PostDto>): List<Long> {
        val questionIds = ArrayList<Long>()
        for (post in posts) {
            val poll = post.poll
            if (poll != null) {
                for (question in poll.questions) {
                    questionIds.add(question.id)
                }
            }
        }
        return questionIds
    }

    /**
     * The spans are built once when a post is loaded; later changes to `text`, `mentions` or
     * `hashtags` are not reflected until this runs again.
     */
    private fun setupMentions(post: Post, color: Int) {
        // A post with no text gets an empty one. Mentions and hashtags are styled with the same
        // color.
        val spannable = DiscipleSpannableString(post.text ?: "", post.mentions, post.hashtags)
        // Each styled mention calls back into the post itself when clicked.
        spannable.applySpans(post.mentions, { mention -> post.onMentionClick(mention) }, color)
        spannable.applySpans(post.hashtags, { hashtag -> post.onHashtagClick(hashtag) }, color)
        // Replaces any earlier styled text on the post.
        post.spannableText = spannable
    }

    /**
     * Upload parameters are requested only when at least one file is an image or video; GIFs alone
     * need none, since they are sent by URL.
     */
    override fun sendPost(
        postRequestOptionsDto: PostRequestOptionsDto,
        post: String,
        mentions: List<Long>,
        externalUrl: String?,
        uploadFiles: List<UploadMediaFile>,
        postListener: PostFileUploadListener?
    ): Observable<Either<BasicError, Post>> {

        // True as soon as any file is an image or a video; the order of files does not matter.
        val hasUploads = uploadFiles.firstOrNull { it.type == UploadMediaType.IMAGE || it.type == UploadMediaType.VIDEO } != null

        return when(hasUploads) {
            // Null parameters are safe here only because no image or video is present, so
            // `uploadMediaFile`, which asserts non-null parameters, is never called.
            false -> sendPost(null, postRequestOptionsDto, post, mentions, externalUrl, uploadFiles)
            true -> {
                // A failed parameter request ends the chain with that error as Left, without
                // uploading anything or creating a post.
                postsService.retrieveUploadParameters().concatMap { result ->
                    result.fold(
                        { error -> Observable.just(Either.Left(error)) },
                        { parameters ->
                            sendPost(parameters, postRequestOptionsDto, post, mentions, externalUrl, uploadFiles, postListener)
                        }
                    ) as Observable<Either<BasicError, Post>>
                }
            }
        }

    }

    /**
     * Uploads one file and, on success, records the result on `requestDto` so the created post
     * includes it.
     */
    private fun uploadMediaFile(
        requestDto: CreatePostRequestDto,
        uploadParametersDto: S3UploadParametersDto?,
        type: UploadMediaFileTypeDto,
        uploadMediaFile: UploadMediaFile,
        onProgressChange: (progress: Double) -> Unit
    ): Either<BasicError, UploadMediaFileResultDto> {

        // try to upload
        val uploadResult = postsService.uploadMediaFile(
            uploadParametersDto!!,
            UploadMediaFileDto(type, uploadMediaFile.fileName, uploadMediaFile.mimeType, uploadMediaFile.fileSize, uploadMediaFile.url)
        ) { progress -> onProgressChange(progress) }

        // Only a success changes the request; a failure is returned untouched for the caller to
        // act on.
        uploadResult.either({}, { result -> requestDto.addMediaFile(type, result) })

        // The caller calls `rightOrThrow`, so a failed upload aborts the whole post.
        return uploadResult
    }

    /**
     * Builds the request, uploads image and video files one after another, then creates the post;
     * GIFs are added by URL without upload.
     */
    private fun sendPost(
        uploadParametersDto: S3UploadParametersDto?,
        postRequestOptionsDto: PostRequestOptionsDto,
        post: String,
        mentions: List<Long>,
        externalUrl: String?,
        uploadFiles: List<UploadMediaFile>,
        postListener: PostFileUploadListener? = null
    ): Observable<Either<BasicError, Post>> {
        // The callable runs only on subscription, so no upload starts until the returned
        // Observable is subscribed; an exception thrown inside it is delivered as an Observable
        // error, not as a Left.
        return Observable.fromCallable<Either<BasicError, CreatePostRequestDto>> {
            // build the request and upload its media files
            var requestDto = CreatePostRequestDto(post, postRequestOptionsDto, mentions)
            // The external URL is set before any media is added, even when it is null.
            requestDto.setExternalLinkUrl(externalUrl)
            val uploads = uploadFiles.filter { it.type == UploadMediaType.IMAGE || it.type == UploadMediaType.VIDEO }
            // Each upload gets an equal share of the progress range; with no uploads the step is
            // 1.0 and unused.
            val step = if (uploads.count() > 0) 1.0 / uploads.count() else 1.0
            var progress = 0.0
            uploadFiles.forEach {
                when (it.type) {
                    // append gifs
                    UploadMediaType.GIF -> requestDto.addGiphyGif(it.url!!)
                    // Uploads run sequentially in list order, and the first failure stops the
                    // remaining files.
                    UploadMediaType.IMAGE -> {
                        uploadMediaFile(
                            requestDto,
                            uploadParametersDto,
                            UploadMediaFileTypeDto.IMAGE,
                            it
                        ) {
                            // Reports overall percent as completed uploads plus the current
                            // upload's share, rounded up: with two uploads, step is 0.5, and a
                            // report of 0.5 during the second upload gives ceil((0.5 + 0.25) *
                            // 100) = 75.
                            postListener?.onProgress(Math.ceil(((progress + (it * step)) * 100)).toInt())
                        }.rightOrThrow()
                        // Advanced only after the upload succeeded, since a failed upload has
                        // already thrown.
                        progress += step
                    }
                    UploadMediaType.VIDEO -> {
                        uploadMediaFile(
                            requestDto,
                            uploadParametersDto,
                            UploadMediaFileTypeDto.VIDEO,
                            it
                        ) {
                            postListener?.onProgress(Math.ceil(((progress + (it * step)) * 100)).toInt())
                        }.rightOrThrow()
                        progress += step
                    }
                }
            }
            // The request always comes out as Right here; failures leave by exception instead, so
            // the Left branch below only handles an error passed in from outside the callable.
            Either.Right(requestDto)
        }.concatMap { request ->
            request.fold(
                { error -> Observable.just(Either.Left(error)) },
                { postsService.createPost(it) }
            ) as Observable<Either<BasicError, PostResponseDto>>
        }.concatMap { response ->
            Observable.just(
                response.fold({ Either.Left(it) }, { Either.Right(PostMapper.map(it.post)) }) as Either<BasicError, Post>
            )
        }


    }

    // The attachment pipeline below (PostUploadStep ... PostResponseFlatMapper) creates posts
    // through these two data sources.
    lateinit var postDataSource: PostDataSource
    /**
     * Both sources must be assigned before the attachment pipeline runs, or Kotlin throws
     * UninitializedPropertyAccessException on first access.
     */
    lateinit var uploadDataSource: UploadDataSource


    // Uploads the attachments to the given S3 targets, then creates the post
    private fun createPostWithUploads(
                   uploadParams: S3UploadParametersDto,
                   options: PostRequestOptionsDto,
                   text: String,
                   tags: List<String>,
                   inReplyTo: String,
                   attachments: List<AttachmentDto>,
                   uploadListener: UploadListener,
                  ): Observable<Either<BasicError, Post>> {
        // Posts are created only after all attachment uploads finish, with their responses passed
        // as one list.
        return uploadDataSource.uploadAttachments(uploadParams.attachments, attachments, uploadListener)
                .flatMap(PostCreationStep(options, text, tags, inReplyTo, uploadParams, attachments))
    }

    /**
     * Turns any exception into a failure with a fresh BasicError; the throwable itself is dropped.
     */
    object EmptyOnErrorMapper : Function<Throwable, Either<BasicError, Post>> {
        override fun apply(t: Throwable): Either<BasicError, Post> {
            return Either.Failure(BasicError())
        }
    }

    /**
     * Wraps an upload-parameter error in a one-item Observable so it can stand in for a post
     * result.
     */
    object UploadErrorLeftWrapper : Function1<BasicError, Observable<Either<BasicError, Post>>> {
        override fun invoke(basicError: BasicError): Observable<Either<BasicError, Post>> {
            return Observable.just(Either.Failure(basicError))
        }
    }

    /**
     * Bridges an upload-parameter response to post creation: an error is re-emitted as a failure,
     * parameters lead to uploads then creation.
     */
    inner class PostUploadStep(private val options: PostRequestOptionsDto,
                               private val text: String,
                               private val tags: List<String>,
                               private val inReplyTo: String,
                               private val attachments: List<AttachmentDto>,
                               private val uploadListener: UploadListener)
        : Function<Either<BasicError, S3UploadParametersDto>, Observable<Either<BasicError, Post>>> {
        /**
         * `fold` applies the first function to the error side and the second to the success side.
         */
        override fun apply(uploadParamsResponse: Either<BasicError, S3UploadParametersDto>) =
                uploadParamsResponse.fold(UploadErrorLeftWrapper, UploadParamsStep())

        /**
         * Captures the outer step's fields so only the upload parameters come from the response.
         */
        inner class UploadParamsStep : Function1<S3UploadParametersDto, Observable<Either<BasicError, Post>>> {
            override fun invoke(uploadParams: S3UploadParametersDto) =
                    createPostWithUploads(uploadParams, options, text, tags, inReplyTo, attachments, uploadListener)
        }
    }

    /**
     * Creates the post once uploads are done, pairing each attachment with its upload response.
     */
    inner class PostCreationStep(private val options: PostRequestOptionsDto,
                                 private val text: String,
                                 private val tags: List<String>,
                                 private val inReplyTo: String,
                                 private val uploadParams: S3UploadParametersDto,
                                 private val attachments: List<AttachmentDto>
    )
        : Function<List<S3UploadResponseDto>, ObservableSource<out Either<BasicError, Post>>> {

        /**
         * The responses are matched to attachments by index, so the list must be in attachment
         * order and at least as long as `attachments`, or indexing throws.
         */
        override fun apply(uploadResponses: List<S3UploadResponseDto>): ObservableSource<out Either<BasicError, Post>> {
            return postDataSource.createPost(PostRequestDto(text, tags, inReplyTo), options,
                    PostAttachmentsDto(
                            attachments.mapIndexed { index, attachment -> AttachmentDto(attachment.type, uploadResponses[index].key, attachment.width, attachment.height, attachment.duration, attachment.size,uploadResponses[index].url) },
                            uploadParams.encodings.map {
                                // Each encoding in the upload parameters is turned into a request
                                // entry with its type, properties and limits.
                                EncodingRequestDto(it.type, EncodingRequestPropertiesDto(dto = it.properties), it.limits)
                            }
                    ))
                    .flatMap(PostResponseFlatMapper())
        }

    }

    /**
     * Applies `ShareLinkResultMapper` to the success side of a share-link response and passes an
     * error through.
     */
    object ShareLinkDetailsMapper : Function<Either<BasicError, PostShareLinkResponseDto>, Either<BasicError, PostDetails>> {
        override fun apply(it: Either<BasicError, PostShareLinkResponseDto>): Either<BasicError, PostDetails> {
            return it.map(ShareLinkResultMapper)

        }
    }

    /**
     * Maps the success side of a report response to a `Report`, leaving an error as it is.
     */
    class ReportMapper() : Function<Either<BasicError, ReportResponseDto>, Either<BasicError, Report>> {
        override fun apply(it: Either<BasicError, ReportResponseDto>): Either<BasicError, Report> {
            return it.map(ReportConverter())
        }

        /**
         * Converts the DTO's report with `PostMapper.mapReport` and wraps it as a success.
         */
        class ReportConverter() : Function1<ReportResponseDto, Either.Success<Report>> {
            override fun invoke(it: ReportResponseDto): Either.Success<Report> {
                return Either.Success(PostMapper.mapReport(it.report))
            }
        }
    }

    /**
     * Turns a post-creation response into an Observable of one result: the error side as a
     * failure, the success side as a mapped post.
     */
    class PostResponseFlatMapper() : Function<Either<BasicError, PostResponseDto>, Observable<out Either<BasicError, Post>>> {
        /**
         * Emits the error as a single failure item rather than as an Observable error.
         */
        object PostErrorLeftWrapper : Function1<BasicError, Observable<Either.Failure<BasicError>>> {
            override fun invoke(basicError: BasicError): Observable<Either.Failure<BasicError>> {
                return Observable.just(Either.Failure(basicError))
            }
        }

        /**
         * Maps the created post with `PostMapper.mapPost`; it does not style mentions and hashtags
         * the way loaded posts are styled.
         */
        object PostResponseConverter : Function1<PostResponseDto, Observable<Either.Success<Post>>> {
            override fun invoke(dto: PostResponseDto): Observable<Either.Success<Post>> {
                return Observable.just(Either.Success(PostMapper.mapPost(dto.post)))
            }
        }

        /**
         * Exactly one of the two functions runs, depending on which side the response holds.
         */
        override fun apply(response: Either<BasicError, PostResponseDto>): Observable<out Either<BasicError, Post>> {
            return response.fold(
                    PostErrorLeftWrapper,
                    PostResponseConverter)
        }
    }

    /**
     * Emits one failure holding the given error.
     */
    class ErrorLeftWrapper(): Function1<BasicError, Observable<Either.Failure<BasicError>>>{
        override fun invoke(basicError: BasicError): Observable<Either.Failure<BasicError>> {
            return Observable.just(Either.Failure(basicError))
        }
    }
}
