/*
 * Tells whether a string matches Android's e-mail address pattern; null is never valid.
 */
package com.cylenix.validation;

import android.util.Patterns;

public class EmailValidation {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
