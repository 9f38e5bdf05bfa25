/*
 * Archive file and folder response types, each with no members.
 */
package uk.co.valroro.disciple.core.service.archive.dto

// Types of the app/api contracts, which only name them.

class ArchiveFilesResponseDto
class ArchiveFolderResponseDto
class ArchiveFoldersResponseDto
