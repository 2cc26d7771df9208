/*
 * Declares one callback that delivers a boolean result.
 */
package com.renbetro.renbetro.Logins;

public interface EmailExistsCheck {
    void onEmailExistCheck(boolean response);
}
