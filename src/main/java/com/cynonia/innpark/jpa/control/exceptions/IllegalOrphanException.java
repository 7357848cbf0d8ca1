/*
 * Checked exception whose message joins the given messages with "; "; a null or empty list gives a
 * null message.
 */
package com.cynonia.innpark.jpa.control.exceptions;

import java.util.List;

public class IllegalOrphanException extends Exception {

    public IllegalOrphanException(List<String> messages) {
        super(messages != null && !messages.isEmpty() ? String.join("; ", messages) : null);
    }
}
