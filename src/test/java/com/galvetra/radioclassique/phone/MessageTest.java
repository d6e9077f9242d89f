/*
 * Drives the form for writing to the presenter, opened from home. An empty field is refused with a
 * toast before any request is made. An invalid address comes back as the server's refusal, shown
 * as a toast while the form stays open. A valid message closes the form, returns to home and shows
 * a thank-you toast. Finally, a server reply that arrives after the user has left the form must
 * show no toast.
 */
package com.galvetra.radioclassique.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galvetra.radioclassique.phone.acivities.MainActivity;
import com.galvetra.radioclassique.phone.fragments.HomeFragment;
import com.galvetra.radioclassique.phone.fragments.WriteMessageFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Writing to the presenter on air. */
public class MessageTest extends AppTest {

    private static void fill(MainActivity main, String email, String message) {
        // Views are looked up under the form fragment's view because the activity also holds
        // home's views, and R.id.message there is the button, not the text field.
        android.view.View form = NavigationTest.front(main).requireView();
        ((EditText) form.findViewById(R.id.name)).setText("Martin");
        ((EditText) form.findViewById(R.id.firstName)).setText("Léa");
        ((EditText) form.findViewById(R.id.city)).setText("Lyon");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.message)).setText(message);
        form.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void messageNeedsEveryFieldShowsARefusalAndClosesOnSuccess() throws Exception {
        MainActivity main = launchMain(new Intent()).get();
        waitFor("the current transmission", () -> ((TextView) main.findViewById(R.id.show_name)).getText().length() > 0);
        main.findViewById(R.id.message).performClick();
        idle();
        assertTrue(NavigationTest.front(main) instanceof WriteMessageFragment);
        assertEquals(main.getString(R.string.messageTitle), ((TextView) main.findViewById(R.id.title_page)).getText().toString());

        // An empty message is refused locally. An address without "@" is expected to pass that
        // check and be refused by the server, which is why the refusal is waited for.
        fill(main, "lea@example.fr", "");
        assertEquals(main.getString(R.string.all_fields_are_mandatory), ShadowToast.getTextOfLatestToast());

        fill(main, "lea", "Merci pour Ravel");
        waitFor("the refusal", () -> "Adresse e-mail invalide".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NavigationTest.front(main) instanceof WriteMessageFragment);

        fill(main, "lea@example.fr", "Merci pour Ravel");
        waitFor("the form to close", () -> NavigationTest.front(main) instanceof HomeFragment);
        assertEquals("Merci Léa, votre message a été transmis", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.message).performClick();
        idle();
        // A single space passes the local check but the server treats it as blank. The test goes
        // Back before the reply, then waits one second of real time and idles. That lets the reply
        // reach a fragment with no view, where no toast may appear.
        fill(main, "lea@example.fr", " "); // blank for the server, which says so
        main.onBackPressed(); // the answer comes after the form is gone
        Thread.sleep(1000);
        idle();
        assertFalse(ShadowToast.showedToast("Le champ message est obligatoire"));
    }
}
