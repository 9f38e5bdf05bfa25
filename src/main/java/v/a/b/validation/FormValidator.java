package v.a.b.validation;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import uk.co.valroro.tomiarayomi1.R;

public class FormValidator {

    /**
     * Returns true for a well-formed address; otherwise shows the email error on the field,
     * focuses it and returns false.
     */
    public static boolean validateEmail(EditText componentEmail) {
        return setErrorIf(componentEmail, R.string.error_message_validate_email, TextUtils.isEmpty(componentEmail.getText()) || !Patterns.EMAIL_ADDRESS.matcher(componentEmail.getText()).matches());
    }

    public static boolean validatePassword(EditText componentPassword) {
        // Line breaks and tabs get their own error message
        if (componentPassword.getText().toString().matches("(?s).*[\n\t\r].*"))
            return setErrorIf(componentPassword, R.string.error_message_validate_password_special_characters, true);

        // Empty input and anything under 8 characters share one error; exactly 8 characters
        // passes.
        return setErrorIf(componentPassword, R.string.error_message_validate_password, TextUtils.isEmpty(componentPassword.getText()) || componentPassword.getText().toString().length() < 8);
    }

    /**
     * Unlike validateEmail, this only checks the string and touches no view.
     */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Shows the error on the view and focuses it when {@code error} is set.
     *
     * @return true when there is no error
     */
    public static boolean setErrorIf(TextView view, int resId, boolean error) {
        if (error) {
            view.setError(view.getResources().getString(resId));
            view.requestFocus();
            return false;
        }
        return true;
    }

}
