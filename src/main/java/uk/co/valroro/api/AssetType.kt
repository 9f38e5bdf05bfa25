package uk.co.valroro.api

/** Where a screen's uploaded media go on the server. */
enum class AssetType { files, images, videos }
