/*
 * Static checks for registration input: email against Android's email pattern, password by minimum
 * length, name by an allowed-character pattern.
 */
package com.raldanor.ui.registration.fragments;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoValidator {

    public static boolean validateEmailAddress(String email) {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Matcher matcher = emailPattern.matcher(email);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    public static boolean validatePassword(String rawPassword) {
        // Needs at least 6 characters, so "abc12" fails and "abc123" passes.
        return !rawPassword.isEmpty() && rawPassword.length() >= 6;
    }

    public static boolean validateName(String name) {
        // Accepts 2 to 80 characters made of letters in any script, whitespace, comma, period,
        // apostrophe or hyphen. "O'Neil" passes and "J" fails.
        return name.matches("^[\\s,.'\\-\\p{L}]{2,80}$");
    }
}
