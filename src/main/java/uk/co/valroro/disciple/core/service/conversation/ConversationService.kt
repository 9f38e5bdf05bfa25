package uk.co.valroro.disciple.core.service.conversation

import app.api.conversation.ConversationApi

/** The conversation server's calls: the same interface as ConversationApi. */
typealias ConversationService = ConversationApi
