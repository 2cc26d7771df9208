/*
 * Unit tests that pin MessageStatus's value behaviour. equals, hashCode and compareTo depend only
 * on the message id and the PublishStatusEnum status. Ordering sorts by status before id, and a
 * null status or id sorts ahead of any value.
 */
package com.backendless.services.messaging;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.backendless.services.messaging.PublishStatusEnum.FAILED;
import static com.backendless.services.messaging.PublishStatusEnum.PUBLISHED;
import static com.backendless.services.messaging.PublishStatusEnum.SCHEDULED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MessageStatusTest {

    @Test
    public void equalityAndHashingUseIdAndStatusOnly() {
        MessageStatus a = new MessageStatus("m1", PUBLISHED);
        MessageStatus b = new MessageStatus("m1", PUBLISHED);
        // Only a carries an error message, yet the asserts below expect equality, so the error
        // message plays no part in equals, hashCode or compareTo.
        a.setErrorMessage("timeout");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertEquals(0, a.compareTo(b));
        // Default-constructed instances have null fields and must still compare equal and hash
        // alike.
        assertEquals(new MessageStatus(), new MessageStatus());
        assertEquals(new MessageStatus().hashCode(), new MessageStatus().hashCode());
        assertNotEquals(a, new MessageStatus("m2", PUBLISHED));
        assertNotEquals(a, new MessageStatus("m1", FAILED));
        assertNotEquals(a, new MessageStatus(null, PUBLISHED));
        assertNotEquals(a, "m1");
    }

    @Test
    public void orderIsByStatusThenIdWithNullsFirst() {
        List<MessageStatus> list = new ArrayList<>(Arrays.asList(new MessageStatus("b", SCHEDULED),
                new MessageStatus("z", FAILED), new MessageStatus("a", SCHEDULED)));
        Collections.sort(list);
        // FAILED comes before SCHEDULED, and within SCHEDULED, "a" comes before "b".
        assertEquals(Arrays.asList(new MessageStatus("z", FAILED), new MessageStatus("a", SCHEDULED),
                new MessageStatus("b", SCHEDULED)), list);
        // A null status sorts first even when its id is larger, so status is compared before id.
        assertTrue(new MessageStatus("z", null).compareTo(new MessageStatus("a", FAILED)) < 0);
        assertTrue(new MessageStatus(null, FAILED).compareTo(new MessageStatus("a", FAILED)) < 0);
        assertTrue(new MessageStatus("a", FAILED).compareTo(new MessageStatus("z", null)) > 0);
        assertTrue(new MessageStatus("a", FAILED).compareTo(new MessageStatus(null, FAILED)) > 0);
        // Two all-null instances compare as equal rather than failing.
        assertEquals(0, new MessageStatus(null, null).compareTo(new MessageStatus(null, null)));
    }
}
