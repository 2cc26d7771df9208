// Stand-in for the Sinch Verification SDK (com.sinch.verification.SinchVerification): the entry point.
// There is no hosted SMS service: the "sent" SMS is written to the log (tag SinchVerification).
package com.sinch.verification;

public final class SinchVerification {

    private SinchVerification() {
    }

    public static ConfigBuilder config() {
        return new ConfigBuilder();
    }

    public static Verification createSmsVerification(Config config, String phoneNumber,
                                                     VerificationListener listener) {
        return new SmsVerification(config, phoneNumber, listener);
    }
}
