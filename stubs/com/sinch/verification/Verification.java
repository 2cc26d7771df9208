// Stand-in for the Sinch Verification SDK (com.sinch.verification.Verification): one verification of
// one phone number.
package com.sinch.verification;

public interface Verification {

    /**
     * Sends a new code by SMS (or reports onInitiationFailed for an implausible number).
     */
    void initiate();

    /**
     * Checks a code the user typed: onVerified or onVerificationFailed.
     */
    void verify(String code);

    /**
     * Stops watching incoming SMS for the code.
     */
    void stop();
}
