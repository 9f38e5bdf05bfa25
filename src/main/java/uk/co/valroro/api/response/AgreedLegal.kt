package uk.co.valroro.api.response

/** The legal versions a user agreed to. */
class AgreedLegal(val privacyPolicyVersion: Int = 0, val termsConditionsVersion: Int = 0)
