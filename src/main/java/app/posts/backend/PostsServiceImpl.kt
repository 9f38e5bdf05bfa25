/*
 * Adapts the Retrofit post endpoints to PostsService. Most calls follow one shape: the Retrofit
 * Observable is mapped through an OnSuccess object into EitherRight, then onErrorReturn swaps any
 * error for an OnError object's Failure, so those streams end normally instead of signalling
 * onError. The feed, hashtag, author, wall, paging, likes and poll-vote reads return the Retrofit
 * result bare, so their errors still reach subscribers as onError. uploadMediaFile alone is not
 * reactive: it goes through awsUploader and returns an Either directly. No state is kept beyond
 * the two constructor dependencies.
 */
package app.posts.backend

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.backend.service.posts.PostsServiceRetrofit
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostsResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportRequestDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileDto
import uk.co.valroro.disciple.core.service.posts.dto.UploadMediaFileResultDto
import uk.co.valroro.disciple.core.kernel.Either
import app.posts.kernel.ErrorMapper
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import app.posts.actions.ProgressListenerAdapter
import uk.co.valroro.disciple.core.service.posts.PostsService
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto

class PostsServiceImpl(
	val retrofit: PostsServiceRetrofit,
	val awsUploader: AWSUploader
) : PostsService {

	/**
	 * onErrorReturn sits after map, so a throw inside the OnSuccess mapper would also become a
	 * Failure. The post id is passed as postId and travels again inside the request sent as body.
	 */
	override fun reportPost(request: ReportRequestDto): Observable<Either<BasicError, ReportResponseDto>> =
		retrofit.reportPost(
			postId = request.postId,
			body = request
		).map(ReportPostOnSuccess).onErrorReturn(ReportPostOnError)


	/**
	 * Likes are addressed by a type string and an id, where "posts" fixes the type and the body is
	 * an empty string.
	 */
	override fun createLike(postId: String): Observable<Either<BasicError, ResponseBody>> =
		retrofit.createLike(
			likeableType = "posts",
			likeableId = postId,
			body = ""
		).map(CreateLikeOnSuccess).onErrorReturn(CreateLikeOnError)

	override fun createPostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>> =
		retrofit.createPostNotificationBlock(
			postId = postId,
			body = ""
		).map(CreateNotificationBlockOnSuccess).onErrorReturn(CreateNotificationBlockOnError)

	override fun getShareLink(postId: String): Observable<Either<BasicError, PostShareLinkResponseDto>> =
		retrofit.getShareLink(
			postId = postId,
			body = ""
		).map(GetShareLinkOnSuccess).onErrorReturn(GetShareLinkOnError)


	override fun deletePost(postId: String): Observable<Either<BasicError, ResponseBody>> =
		retrofit.deletePost(
			postId = postId
		).map(DeletePostOnSuccess).onErrorReturn(DeletePostOnError)

	override fun deletePostNotificationBlock(postId: String): Observable<Either<BasicError, ResponseBody>> =
		retrofit.deletePostNotificationBlock(
			postId = postId
		).map(DeletePostNotificationBlockOnSuccess).onErrorReturn(DeletePostNotificationBlockOnError)


	/**
	 * Unlike deletePost, this keeps the full Response, and it passes the same likeableType value
	 * that createLike uses.
	 */
	override fun deleteLike(postId: String): Observable<Either<BasicError, Response<ResponseBody>>> =
		retrofit.deleteLike(
			likeableType = "posts",
			likeableId = postId
		).map(DeleteLikeOnSuccess).onErrorReturn(DeleteLikeOnError)

	override fun createPost(request: CreatePostRequestDto): Observable<Either<BasicError, PostResponseDto>> = retrofit
			.createPost(request)
			.map(CreatePostOnSuccess).onErrorReturn(CreatePostOnError)

	override fun voteOnPoll(questionId: String): Observable<Either<BasicError, PollVoteResponseDto>> = retrofit
			.voteOnPoll(questionId = questionId, body = "")
			.map(VoteOnPollOnSuccess).onErrorReturn(VoteOnPollOnError)


	override fun editPost(postId: String, request: CreatePostRequestDto): Observable<Either<BasicError, CreatePostResponseDto>> = retrofit
			.editPost(postId = postId, body = request)
			.map(EditPostOnSuccess).onErrorReturn(EditPostOnError)

	/**
	 * The spread operator passes the LongArray's elements as varargs, while getPollVotes below
	 * hands its array over as one argument.
	 */
	override fun getLikes(likeableType: String, ids: LongArray) = retrofit.getLikes(likeableType, *ids)

	/**
	 * This is returned without Either wrapping, so request errors arrive as onError and
	 * subscribers must handle them.
	 */
	override fun getOneFeed(): Observable<PostsResponseDto> = retrofit.getOneFeed()

	override fun getPollVotes(ids: LongArray) = retrofit.getPollVotes(ids)

	override fun getPost(postId: String): Observable<Either<BasicError, PostResponseDto>> =
		retrofit.getPost(postId).map(GetPostOnSuccess).onErrorReturn(GetPostOnError)

	override fun getPostNotificationBlock(postId: String): Observable<Either<BasicError, NotificationBlockResponseDto>> =
		retrofit.getPostNotificationBlock(postId).map(GetPostNotificationBlockOnSuccess).onErrorReturn(GetPostNotificationBlockOnError)


	override fun getPostsWithHashtag(text: String): Observable<PostsResponseDto> = retrofit.getPostsWithHashtag(text)

	/**
	 * limit is nullable and is forwarded as it is, leaving the meaning of a null limit to the
	 * Retrofit interface.
	 */
	override fun getRecentPostsByAuthor(userId: String, limit: Int?): Observable<PostsResponseDto> =
		retrofit.getRecentPostsByAuthor(userId, limit)

	override fun getWallPosts(wall: String, sortType: String, assetType: String): Observable<PostsResponseDto> =
		retrofit.getWallPosts(
			wall,
			sortType,
			assetType
		)

	override fun nextPage(url: String): Observable<PostsResponseDto> = retrofit.nextPage(url)

	override fun retrieveUploadParameters(): Observable<Either<BasicError, S3UploadParametersDto>> = retrofit
			.retrieveUploadParameters()
			.map(RetrieveUploadParametersOnSuccess).onErrorReturn(RetrieveUploadParametersOnError)

	/**
	 * Runs the upload through awsUploader, adapting onProgress with ProgressListenerAdapter, and
	 * returns the value of get() as EitherRight. Only RuntimeException is caught: its stack trace
	 * is printed and ErrorMapper turns it into the Failure. The first argument has the
	 * S3UploadParametersDto type that retrieveUploadParameters yields.
	 */
	override fun uploadMediaFile(uploadParametersDto: S3UploadParametersDto, uploadMediaFileDto: UploadMediaFileDto,
							onProgress: (Double) -> Unit): Either<BasicError, UploadMediaFileResultDto> = try {
		Either.EitherRight(awsUploader.upload(uploadParametersDto, uploadMediaFileDto, ProgressListenerAdapter(onProgress)).get())
	} catch (e: RuntimeException) {
		e.printStackTrace()
		Either.Failure(ErrorMapper.map(e))
	}

}
