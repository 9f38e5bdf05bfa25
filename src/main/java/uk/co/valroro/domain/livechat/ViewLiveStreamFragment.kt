package uk.co.valroro.domain.livechat

import androidx.fragment.app.Fragment

/** The live stream screen, where the stream plays. */
class ViewLiveStreamFragment : Fragment()
