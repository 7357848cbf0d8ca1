/*
 * Checked exception with message and cause, thrown when a vehicle to remove is missing.
 */
package com.cynonia.innpark.jpa.control.exceptions;

public class NonexistentEntityException extends Exception {

    public NonexistentEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
