package uk.co.valroro.domain.settings

import androidx.appcompat.app.AppCompatActivity

/** The user's settings screen. */
class UserSettingsActivity2 : AppCompatActivity()
