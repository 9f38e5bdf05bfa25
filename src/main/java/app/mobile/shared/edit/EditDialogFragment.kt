package app.mobile.shared.edit

import androidx.fragment.app.DialogFragment

/** A dialog that edits one value of the user's. */
abstract class EditDialogFragment<T> : DialogFragment()
