/*
 * Declares archive browsing calls, each returning an Observable of Either with BasicError on the
 * left. Folder listing, tag lookup and single-folder calls yield folder DTOs. Search, per-folder
 * file listing and next-page calls all share ArchiveFilesResponseDto, so their results have one
 * type.
 */
package app.api.archive

import io.reactivex.Observable

import uk.co.valroro.disciple.core.service.archive.dto.ArchiveFilesResponseDto
import uk.co.valroro.disciple.core.service.archive.dto.ArchiveFolderResponseDto
import uk.co.valroro.disciple.core.service.archive.dto.ArchiveFoldersResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface ArchiveApi {
    fun getArchiveFolders(parentId: String): Observable<Either<BasicError, ArchiveFoldersResponseDto>>
    fun getTaggedArchiveFolder(tag: String): Observable<Either<BasicError, ArchiveFolderResponseDto>>
    fun getArchiveFolder(folderId: String): Observable<Either<BasicError, ArchiveFolderResponseDto>>
    fun archiveSearch(query: String): Observable<Either<BasicError, ArchiveFilesResponseDto>>
    /**
     * The page is passed as a String, not a number.
     */
    fun getArchiveFiles(folderId: String, page: String): Observable<Either<BasicError, ArchiveFilesResponseDto>>
    /**
     * Takes only a cursor string, with no folder id or query, in place of the first-page
     * arguments.
     */
    fun getNextPage(cursor: String): Observable<Either<BasicError, ArchiveFilesResponseDto>>
}
