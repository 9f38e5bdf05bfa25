/*
 * Checks FormValidator's static checks on EditText fields under Robolectric. Each returns whether
 * the text passes and, when it does not, sets the field's error to a string resource, which the
 * tests compare through getString.
 */
package v.a.b.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.valroro.tomiarayomi1.R;

@RunWith(RobolectricTestRunner.class)
public class FormValidatorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EditText field(String text) {
        EditText field = new EditText(app);
        field.setText(text);
        return field;
    }

    @Test
    public void emailErrorIsShownOnBadInputOnly() {
        EditText bad = field("not-an-address");
        assertFalse(FormValidator.validateEmail(bad));
        assertEquals(app.getString(R.string.error_message_validate_email), bad.getError().toString());

        EditText good = field("fan@example.com");
        assertTrue(FormValidator.validateEmail(good));
        // A valid address leaves the new field with no error.
        assertNull(good.getError());
    }

    @Test
    public void passwordRules() {
        // 7 characters fail and 8 pass, so the expected minimum length is 8.
        EditText shortOne = field("1234567");
        assertFalse(FormValidator.validatePassword(shortOne));
        assertEquals(app.getString(R.string.error_message_validate_password), shortOne.getError().toString());

        assertTrue(FormValidator.validatePassword(field("12345678")));

        // 14 characters pass the length rule, so this failure comes from the line breaks, which
        // get their own message.
        EditText special = field("abcd\nefgh\nijkl");
        assertFalse(FormValidator.validatePassword(special));
        assertEquals(app.getString(R.string.error_message_validate_password_special_characters),
                special.getError().toString());
    }
}
