package com.cynonia.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncrypterTest {

    /** The login compares the typed password with the stored one through this round trip. */
    @Test
    public void storedPasswordReadsBackAndBadTextGivesEmpty() throws Exception {
        String stored = Encrypter.encrypt("cajero123");
        assertNotEquals(stored, Encrypter.encrypt("cajero123"));
        assertEquals("cajero123", Encrypter.decrypt(stored));
        assertEquals("", Encrypter.decrypt("no-es-base64"));
    }
}
