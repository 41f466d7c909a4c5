/*
 * Exercises ShopApp's static helpers: the session store's defaults and int parsing, whole-day date
 * differences and display formatting, rounded distances and mail and mobile checks. It ends with
 * an AESAlgorithm encrypt and decrypt round trip.
 */
package com.drarerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.drarerex.config.AESAlgorithm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ShopApp's session store, dates, distance and validation, and the AES round trip that uses its key. */
@RunWith(RobolectricTestRunner.class)
public class ShopAppTest {

    @Test
    public void sessionGivesEmptyAndZeroForUnsetKeys() {
        // An unset key reads back as the empty string rather than null, and as 0 when read as an
        // int.
        assertEquals("", ShopApp.get_session("never_set"));
        assertEquals(0, ShopApp.get_Intsession("never_set"));
        ShopApp.set_session(ShopApp.SESSION_NOTIFICATION_ID, "12");
        // get_Intsession parses the stored string, so "12" comes back as 12.
        assertEquals(12, ShopApp.get_Intsession(ShopApp.SESSION_NOTIFICATION_ID));
        ShopApp.set_session("session_current_tab", "x");
        // A stored value that is not a number, such as "x", reads as 0 instead of throwing.
        assertEquals(0, ShopApp.get_Intsession("session_current_tab"));
    }

    @Test
    public void compareDateCountsWholeDaysAndNeverThrows() {
        // The result is the first date minus the second, in days: 4 March minus 1 March is 3, and
        // 28 February against 1 March gives -1.
        assertEquals(3, ShopApp.compare_date("2026-03-04", "2026-03-01"));
        assertEquals(-1, ShopApp.compare_date("2026-02-28", "2026-03-01"));
        // A time after the date is ignored: 1 April 10:00 against 1 March counts March's 31 days.
        assertEquals(31, ShopApp.compare_date("2026-04-01 10:00:00", "2026-03-01"));
        assertEquals(0, ShopApp.compare_date(ShopApp.get_today_date(), ShopApp.get_today_date()));
        // Text that cannot be parsed, and null, give 0 instead of an exception, the same as equal
        // dates.
        assertEquals(0, ShopApp.compare_date("soon", ShopApp.get_today_date()));
        assertEquals(0, ShopApp.compare_date(null, ShopApp.get_today_date()));
        // A yyyy-MM-dd date is shown as "dd MMM yyyy", while text that cannot be parsed comes back
        // unchanged.
        assertEquals("05 Jan 2027", ShopApp.get_date_format("2027-01-05"));
        assertEquals("later", ShopApp.get_date_format("later"));
    }

    @Test
    public void distanceIsKilometresToOneDecimal() {
        assertEquals(0.0, ShopApp.get_Distance(18.52, 73.85, 18.52, 73.85), 0.0);
        // Pune to Mumbai is about 120 km as the crow flies.
        double d = ShopApp.get_Distance(18.5204, 73.8567, 19.0760, 72.8777);
        assertTrue(d > 115 && d < 125);
        // The value equals itself rounded to tenths, so get_Distance already rounds to one
        // decimal.
        assertEquals(d, Math.round(d * 10) / 10.0, 0.0);
    }

    @Test
    public void mailAndMobileValidation() {
        assertTrue(ShopApp.isValidMail("asha@example.com"));
        assertFalse(ShopApp.isValidMail("asha@"));
        assertFalse(ShopApp.isValidMail(""));
        assertTrue(ShopApp.isValidMobile("9876543210"));
        assertFalse(ShopApp.isValidMobile("98765"));
        assertFalse(ShopApp.isValidMobile("98765abcde"));
    }

    @Test
    public void aesRoundTrip() {
        AESAlgorithm aes = new AESAlgorithm();
        String secret = aes.Encrypt("user 7 at Pune");
        assertNotEquals("user 7 at Pune", secret);
        assertEquals("user 7 at Pune", aes.Decrypt(secret));
        // Two blocks of the same text: the same text never gives the same cipher text twice.
        String twice = "user 7 at Pune, user 7 at Pune, ";
        // "user 7 at Pune, " is 16 characters, so twice is two identical 16-byte AES blocks.
        // Identical cipher texts here would show that equal input always encrypts the same way.
        assertNotEquals(aes.Encrypt(twice), aes.Encrypt(twice));
        // Decryption must also restore a text longer than one block.
        assertEquals(twice, aes.Decrypt(aes.Encrypt(twice)));
    }
}
