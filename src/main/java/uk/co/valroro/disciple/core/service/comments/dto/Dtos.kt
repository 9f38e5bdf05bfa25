/*
 * Empty comment request and response types; CommentsRepositoryImpl declares its own nested DTOs
 * and does not use these.
 */
package uk.co.valroro.disciple.core.service.comments.dto

// Types of the app/api contracts, which only name them.

class CommentRepliesResponseDto
class CommentResponseDto
class CommentsLikesResponseDto
class CommentsResponseDto
class CreateCommentRequestDto
class CreateCommentResponseDto
class ReportCommentRequestDto
class ReportCommentResponseDto
