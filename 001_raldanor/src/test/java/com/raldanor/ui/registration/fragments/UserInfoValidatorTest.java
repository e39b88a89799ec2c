/*
 * Checks the static registration validators by passing each one accepted and rejected samples; the
 * Robolectric runner makes Android framework classes available to them.
 */
package com.raldanor.ui.registration.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoValidatorTest {

    @Test
    public void acceptsGoodAndRejectsBadInput() {
        assertTrue(UserInfoValidator.validateEmailAddress("ann@example.com"));
        // An address without an @, and one with a leading word and a space, must both be rejected.
        assertFalse(UserInfoValidator.validateEmailAddress("ann.example.com"));
        assertFalse(UserInfoValidator.validateEmailAddress(""));
        assertFalse(UserInfoValidator.validateEmailAddress("mail ann@example.com"));

        assertTrue(UserInfoValidator.validatePassword("secret"));
        // "secret" has six characters and passes, while "short" has five and fails, so six is the
        // shortest accepted password.
        assertFalse(UserInfoValidator.validatePassword("short"));
        assertFalse(UserInfoValidator.validatePassword(""));

        assertTrue(UserInfoValidator.validateName("Anne-Marie O'Neil"));
        // Accented letters, a hyphen and an apostrophe are accepted, but digits and a single
        // letter are not.
        assertTrue(UserInfoValidator.validateName("Ágnes Kovács"));
        assertFalse(UserInfoValidator.validateName("R2D2"));
        assertFalse(UserInfoValidator.validateName("A"));
        assertFalse(UserInfoValidator.validateName(""));
    }
}
