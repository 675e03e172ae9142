/*
 * Encrypts and decrypts strings with AES under a key derived from a password, and passes
 * ciphertext around as uppercase hexadecimal text. Both encrypt and decrypt build a new Cipher
 * through createCipher, which gets its key bytes from deriveKey. The seeded flag is fixed at
 * construction and selects the derivation, so a string can only be decrypted by an instance with
 * the same flag and password as the one that encrypted it. Text is turned into bytes with the
 * platform default charset on both sides.
 */
package com.zalsavo.gojira.crypto;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.gojira.profile.ProfileManager;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    // ~ Static fields/initializers
    // -----------------------------------------------------------

	private static final Logger log = AppUtils.newLogger(ProfileManager.class.getName());
	
    /**
     * Key length in bits: the digest branch keeps keySize / 8 = 16 bytes, and PBKDF2 is asked for
     * 128 bits.
     */
    private static int keySize = 128;
    /**
     * Holds no mode or padding, so Cipher.getInstance applies the provider's default
     * transformation for AES.
     */
    private static String algorithm = "AES";

    // ~ Instance fields
    // --------------------------------------------------------

    private boolean seeded;

    // ~ Constructors
    // -----------------------------------------------------------

    public AesCipher(boolean seeded) {
        // Cannot change after construction, so one instance always derives keys the same way.
        this.seeded = seeded;
    }

    @SuppressWarnings("boxing")
	public final String encrypt(String key, String data) throws Exception {
        // getBytes uses the default charset, which decrypt's new String also relies on.
        byte[] bytes = createCipher(key, Cipher.ENCRYPT_MODE).doFinal(data.getBytes());
        if (bytes == null) return "";
        StringBuffer buffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // High nibble: for byte 0xA7 (-89), the sign-extending shift gives 0xFFFFFFFA, and the
            // mask leaves 10, which is 'A'.
            buffer.append("0123456789ABCDEF".charAt((bytes[i] >> 4) & 0x0F));
            // Low nibble: 0xA7 masked gives 7, so the byte is written as "A7", two characters per
            // byte.
            buffer.append("0123456789ABCDEF".charAt((bytes[i]) & 0x0F));

        }
        return buffer.toString();
    }

    private Cipher createCipher(String key, int opMode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException {
        // If deriveKey returned null, the SecretKeySpec constructor throws
        // IllegalArgumentException, so a derivation failure shows up here.
        final SecretKeySpec secretKeySpec = new SecretKeySpec(deriveKey(key), algorithm);
        final Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(opMode, secretKeySpec);
        return cipher;
    }

    @SuppressWarnings("boxing")
	public final String decrypt(String key, String data) throws Exception {
        Cipher instance = createCipher(key, Cipher.DECRYPT_MODE);
        // Reads two hex characters per byte, and an odd trailing character is dropped (length 5
        // gives 2 bytes).
        int resultLength = data.length() / 2;
        byte[] dataBuffer = new byte[resultLength];
        for (int i = 0; i < resultLength; i++) {
            // "A7" parses to 167, and byteValue wraps it to -89, the byte the encoder wrote.
            // Lowercase digits are accepted, and a non-hex pair throws NumberFormatException.
            dataBuffer[i] = Integer.valueOf(data.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        // Errors from a wrong key or corrupted ciphertext propagate as exceptions from doFinal.
        final byte[] result = instance.doFinal(dataBuffer);
        return new String(result);
    }

    // Derives the key either from a password-seeded PRNG or from PBKDF2; returns null on failure
    private byte[] deriveKey(String password) {
        byte[] result = null;
        try {
            if (seeded) {
                // The key a freshly seeded SHA1PRNG gives: SHA-1 of SHA-1 of the seed. Computed
                // directly, since newer Android providers don't make a seeded SHA1PRNG repeatable.
                final MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
                // Keeps the first 16 of the 20 SHA-1 bytes.
                result = Arrays.copyOf(sha1.digest(sha1.digest(password.getBytes())), keySize / 8);
            } else {
                final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            	byte[] salt = new byte[8];
                // The key length argument is in bits, so keySize yields a 16-byte key.
                final SecretKey secretKey = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1, keySize));
                final SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey.getEncoded(), "AES");
                result = secretKeySpec.getEncoded();
            }
        } catch (Exception e) {
            // Logs the exception only, so the method returns null in this case.
            log.error("processing failed", e);
        }
        return result;
    }

}
