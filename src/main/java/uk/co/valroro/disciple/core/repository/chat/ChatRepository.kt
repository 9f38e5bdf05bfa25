package uk.co.valroro.disciple.core.repository.chat

/** The live chat's messages. */
class ChatRepository<T>
