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
        assertNull(good.getError());
        assertTrue(FormValidator.isValidEmail("fan@example.com"));
        assertFalse(FormValidator.isValidEmail("fan@"));
    }

    @Test
    public void passwordRules() {
        EditText shortOne = field("1234567");
        assertFalse(FormValidator.validatePassword(shortOne));
        assertEquals(app.getString(R.string.error_message_validate_password), shortOne.getError().toString());

        assertTrue(FormValidator.validatePassword(field("12345678")));

        for (String special : new String[]{"abcd\tefgh", "abcd\nefgh\nijkl"}) {
            EditText field = field(special);
            assertFalse(FormValidator.validatePassword(field));
            assertEquals(app.getString(R.string.error_message_validate_password_special_characters),
                    field.getError().toString());
        }
    }
}
