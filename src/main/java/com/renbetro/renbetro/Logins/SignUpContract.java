package com.renbetro.renbetro.Logins;

interface SignUpContract{
    /**
     * Reports the sign-up result, with success and confirmation passed as separate flags.
     */
    void onSignUpRequestRespond(String message, boolean success, boolean isConfirmed);
}
