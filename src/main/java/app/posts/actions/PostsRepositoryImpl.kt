package app.posts.actions

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import v.a.b.l.d.a.Either
import v.a.b.l.d.a.i.a.Report
import v.a.b.l.d.a.i.b.BasicError
import v.a.b.l.d.a.map
import v.a.b.l.d.b.n.e.PostMapper
import v.a.b.l.d.b.n.f.a.Post
import v.a.b.l.d.b.n.f.a.PostDetails

class PostsRepositoryImpl(
    private val postDataSource: PostDataSource,
    private val uploadDataSource: UploadDataSource) {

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
        // The post is created only after the upload observable emits its list of responses. Each
        // emitted list triggers its own createPost call.
        return uploadDataSource.uploadAttachments(uploadParams.attachments, attachments)
                .flatMap(PostCreationStep(options, text, tags, inReplyTo, uploadParams, attachments))
    }

    /**
     * Discards the throwable and its message. Callers receive only an empty BasicError.
     */
    object EmptyOnErrorMapper : Function<Throwable, Either<BasicError, Post>> {
        override fun apply(t: Throwable): Either<BasicError, Post> {
            return Either.Failure(BasicError())
        }
    }

    object UploadErrorLeftWrapper : Function1<BasicError, Observable<Either<BasicError, Post>>> {
        override fun invoke(basicError: BasicError): Observable<Either<BasicError, Post>> {
            return Observable.just(Either.Failure(basicError))
        }
    }

    inner class PostUploadStep(private val options: PostRequestOptionsDto,
                               private val text: String,
                               private val tags: List<String>,
                               private val inReplyTo: String,
                               private val attachments: List<AttachmentDto>,
                               private val uploadListener: UploadListener)
        : Function<Either<BasicError, S3UploadParametersDto>, Observable<Either<BasicError, Post>>> {
        /**
         * A failed upload-parameters response becomes a single Failure emission, so nothing is
         * uploaded and no post is created. Only a success continues to the upload step.
         */
        override fun apply(uploadParamsResponse: Either<BasicError, S3UploadParametersDto>) =
                uploadParamsResponse.fold(UploadErrorLeftWrapper, UploadParamsStep())

        /**
         * This is an inner class so it can read the enclosing step's fields and call the
         * repository's private createPostWithUploads.
         */
        inner class UploadParamsStep : Function1<S3UploadParametersDto, Observable<Either<BasicError, Post>>> {
            override fun invoke(uploadParams: S3UploadParametersDto) =
                    createPostWithUploads(uploadParams, options, text, tags, inReplyTo, attachments, uploadListener)
        }
    }

    inner class PostCreationStep(private val options: PostRequestOptionsDto,
                                 private val text: String,
                                 private val tags: List<String>,
                                 private val inReplyTo: String,
                                 private val uploadParams: S3UploadParametersDto,
                                 private val attachments: List<AttachmentDto>
    )
        : Function<List<S3UploadResponseDto>, ObservableSource<out Either<BasicError, Post>>> {

        override fun apply(uploadResponses: List<S3UploadResponseDto>): ObservableSource<out Either<BasicError, Post>> {
            // Each attachment is paired with the upload response at the same index, so responses
            // must come back in attachment order and be at least as many as the attachments. A
            // shorter list throws IndexOutOfBoundsException. The response key and url replace
            // whatever the input attachment carried.
            return postDataSource.createPost(PostRequestDto(text, tags, inReplyTo), options,
                    PostAttachmentsDto(
                            attachments.mapIndexed { index, attachment -> AttachmentDto(attachment.type, uploadResponses[index].key, attachment.width, attachment.height, attachment.duration, attachment.size,uploadResponses[index].url) },
                            uploadParams.encodings.map {
                                // One encoding request is built per encoding in the upload
                                // parameters. The properties are re-wrapped while type and limits
                                // pass through unchanged.
                                EncodingRequestDto(it.type, EncodingRequestPropertiesDto(dto = it.properties), it.limits)
                            }
                    ))
                    .flatMap(PostResponseFlatMapper())
        }

    }

    object ShareLinkMapper2 : Function<Either<BasicError, PostShareLinkResponseDto>, Either<BasicError, PostDetails>> {
        override fun apply(it: Either<BasicError, PostShareLinkResponseDto>): Either<BasicError, PostDetails> {
            return it.map(ShareLinkResultMapper)

        }
    }

    class ReportMapper() : Function<Either<BasicError, ReportResponseDto>, Either<BasicError, Report>> {
        override fun apply(it: Either<BasicError, ReportResponseDto>): Either<BasicError, Report> {
            return it.map(ReportConverter())
        }

        /**
         * Wraps the mapped report in Success, so this conversion itself never produces a Failure.
         */
        class ReportConverter() : Function1<ReportResponseDto, Either.Success<Report>> {
            override fun invoke(it: ReportResponseDto): Either.Success<Report> {
                return Either.Success(PostMapper.mapReport(it.report))
            }
        }
    }

    class PostResponseFlatMapper() : Function<Either<BasicError, PostResponseDto>, Observable<out Either<BasicError, Post>>> {
        object PostErrorLeftWrapper : Function1<BasicError, Observable<Either.Failure<BasicError>>> {
            override fun invoke(basicError: BasicError): Observable<Either.Failure<BasicError>> {
                return Observable.just(Either.Failure(basicError))
            }
        }

        object PostResponseConverter : Function1<PostResponseDto, Observable<Either.Success<Post>>> {
            override fun invoke(dto: PostResponseDto): Observable<Either.Success<Post>> {
                return Observable.just(Either.Success(PostMapper.mapPost(dto.post)))
            }
        }

        /**
         * Either branch yields an Observable that emits exactly one item. A service error stays a
         * Failure rather than becoming an onError signal.
         */
        override fun apply(response: Either<BasicError, PostResponseDto>): Observable<out Either<BasicError, Post>> {
            return response.fold(
                    PostErrorLeftWrapper,
                    PostResponseConverter)
        }
    }

    class ErrorLeftWrapper(): Function1<BasicError, Observable<Either.Failure<BasicError>>>{
        override fun invoke(basicError: BasicError): Observable<Either.Failure<BasicError>> {
            return Observable.just(Either.Failure(basicError))
        }
    }
}
