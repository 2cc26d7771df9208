// Stand-in for the Sinch Verification SDK (com.sinch.verification.VerificationListener): the outcome
// of initiating and of verifying. Callbacks run on the main thread.
package com.sinch.verification;

public interface VerificationListener {

    void onInitiated();

    void onInitiationFailed(Exception e);

    void onVerified();

    void onVerificationFailed(Exception e);
}
