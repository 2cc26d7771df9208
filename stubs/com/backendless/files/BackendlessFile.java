/*
 * Stand-in for the Backendless Android SDK 3.x uploaded-file result: the file's download URL.
 */
package com.backendless.files;

public class BackendlessFile {
    private final String fileURL;

    public BackendlessFile(String fileURL) {
        this.fileURL = fileURL;
    }

    public String getFileURL() {
        return fileURL;
    }
}
