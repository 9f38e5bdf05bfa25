package uk.co.valroro.disciple.core.service.upload

interface AWSUploadListener {
    /** The share of the file sent so far, from 0 to 1. */
    fun onProgress(percentage: Double)
}
