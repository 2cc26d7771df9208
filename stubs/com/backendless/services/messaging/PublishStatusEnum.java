/*
 * Stand-in for the Backendless Android SDK 3.x publish status, used by the project's own
 * MessageStatus in this package.
 */
package com.backendless.services.messaging;

public enum PublishStatusEnum {
    FAILED, PUBLISHED, SCHEDULED, CANCELLED, UNKNOWN
}
