/*
 * Checks that a password has at least one digit and one letter and contains only ASCII letters and
 * digits.
 */
package com.dorbetor.tool;

public class PwdCheckUtil {
    /**
     * The loop also counts non-ASCII letters and digits, but the final regex rejects them.
     * "abc123" passes, "abcdef" fails for lack of a digit, and "abc 123" fails on the space.
     */
    public static boolean isValidPassword(String password) {
        boolean hasDigit = false;
        boolean hasLetter = false;

        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isDigit(c)) {
                hasDigit = true;
            } else if (Character.isLetter(c)) {
                hasLetter = true;
            }
        }

        return hasDigit && hasLetter && password.matches("^[a-zA-Z0-9]+$");
    }
}
