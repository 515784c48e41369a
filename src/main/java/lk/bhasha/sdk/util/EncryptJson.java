/*
 * Encrypts text with AES in CBC mode using a fixed key and IV taken from string fields, and
 * decrypts hex strings back to raw bytes. The cipher runs without padding, so encrypt first
 * extends the text with spaces to a multiple of 16 bytes, and decrypt returns those spaces with
 * the plaintext. encrypt returns bytes while decrypt takes hex, so bytesToHex and hexToBytes
 * convert between the two.
 */
package lk.bhasha.sdk.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptJson {

    private String iv = "fedcba9876543210";
    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;

    private String SecretKey = "PLACEHOLDER_KEY!";

    /**
     * Key and IV are the strings' bytes in the platform default charset; AES needs a 16, 24 or 32
     * byte key and a 16 byte IV. A missing algorithm or padding is only logged.
     */
    public EncryptJson() {

        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(SecretKey.getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted = null;

        try {
            // The single cipher is re-initialised on every call, which sets its mode, key and IV
            // afresh each time.
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            encrypted = cipher.doFinal(padString(text).getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }

        return encrypted;
    }

    public byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);

            // The input is hex text, for example "0aff" becomes the bytes 0x0a and 0xff before
            // decryption.
            decrypted = cipher.doFinal(hexToBytes(code));
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("[decrypt] " + e.getMessage());
        }
        return decrypted;
    }

    /**
     * Masking with 0xFF makes negative bytes print as two digits, and values under 16 get a
     * leading zero: byte -1 gives "ff", byte 10 gives "0a". The output is lowercase, and an empty
     * array gives "".
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        }

        int len = data.length;
        String str = "";
        for (int i = 0; i < len; i++) {
            if ((data[i] & 0xFF) < 16)
                str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
            else
                str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
        }
        return str;
    }

    /**
     * Returns null for null or fewer than two characters. Otherwise each pair of characters
     * becomes one byte, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String str) {
        if (str == null)
            return null;
        else if (str.length() < 2)
            return null;
        else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(
                        str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    /**
     * Appends 16 − (byte length mod 16) spaces. "abc" (3 bytes) gets 13 spaces to reach 16, and a
     * 16-byte text gets a full 16 more, reaching 32.
     */
    private static String padString(String source) {
        int paddingChar = ' ';
        int size = 16;
        int remainder = source.getBytes().length % size;
        int padLength = size - remainder;

        for (int i = 0; i < padLength; i++) {
            source += (char) paddingChar;
        }
        return source;
    }

}
