package uk.co.valroro.api

/** The API that confirms the user's email. */
class EmailConfirmationApi
