/*
 * Per-image upload callback: one success URL or one failure message.
 */
package com.renbetro.renbetro.ImageUploaders;

public interface UploadHandler {
    void onSuccess(String url);
    void onFailed(String error);
}
