/*
 * Checked exception that carries a message and its underlying cause.
 */
package com.cynonia.innpark.jpa.control.exceptions;

public class PreexistingEntityException extends Exception {

    public PreexistingEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
