package uk.co.valroro.domain.livechat

import androidx.appcompat.app.AppCompatActivity

/** Where the artist broadcasts; its result is 2 when the stream was stopped for a poor connection. */
class ArtistBroadcastActivity : AppCompatActivity()
