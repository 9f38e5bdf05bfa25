/*
 * Holds the S3 policy and credentials as received and converts them into the core service's DTO;
 * both may be null and pass through unchanged.
 */
package uk.co.valroro.model.s3

import uk.co.valroro.disciple.core.service.posts.dto.S3CredentialsDto
import uk.co.valroro.disciple.core.service.posts.dto.S3PolicyDto
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto

/** Where and with what credentials the app may upload to S3. */
class S3UploadParameters(val policy: S3PolicyDto? = null, val credentials: S3CredentialsDto? = null) {
    fun toDto() = S3UploadParametersDto(policy, credentials)
}
