/*
 * Checked exception that carries a message and the cause of the failure.
 */
package com.cynonia.innpark.jpa.control.exceptions;

public class RollbackFailureException extends Exception {

    public RollbackFailureException(String message, Throwable cause) {
        super(message, cause);
    }
}
