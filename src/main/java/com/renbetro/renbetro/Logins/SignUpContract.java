package com.renbetro.renbetro.Logins;

interface SignUpContract{
    /**
     * Reports the result of a sign-up or sign-in request; isSigningIn tells which.
     */
    void onSignUpRequestRespond(String message, boolean success, boolean isSigningIn);
}
