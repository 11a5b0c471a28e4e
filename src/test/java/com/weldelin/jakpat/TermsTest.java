/*
 * Walks the sign-up from its first step to the terms page, then accepting the terms moves it to
 * the phone-number page. Before launch, a signed-in 'tester' session whose token lasts 60 days is
 * already kept.
 */
package com.weldelin.jakpat;

import static com.weldelin.jakpat.support.Screens.clickOnPage;
import static com.weldelin.jakpat.support.Screens.launch;
import static com.weldelin.jakpat.support.Screens.page;
import static org.junit.Assert.assertTrue;

import com.weldelin.jakpat.fragments.PhoneInputFragment;
import com.weldelin.jakpat.fragments.TermsFragment;
import com.weldelin.jakpat.support.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void acceptingTheTermsOpensThePhonePage() throws Exception {
        server.signIn("tester", 60);
        RegistrationActivity registration = launch(RegistrationActivity.class, null);
        // Reports a finished page with no data, so no KEY_POSITION is given; the assertion below
        // expects the sign-up to step on to the terms page.
        registration.onFragmentInteraction(true, null);
        assertTrue(page(registration) instanceof TermsFragment);

        // clickOnPage idles the main looper after the click, so the page change has happened
        // before the check.
        clickOnPage(registration, R.id.btn_terms);
        assertTrue(page(registration) instanceof PhoneInputFragment);
    }
}
