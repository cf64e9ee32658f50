/*
 * Provides the crypto and encoding helpers for the network layer: two string decoders, an
 * encryption routine that Base64-encodes its output by hand, a signed-token builder, and hex and
 * digest helpers. The constants at the top are computed by decodeXor and decodeHex when the class
 * initialises, so both decoders must work without reading any of those constants. aesEncryptBase64
 * depends on CHAR_SET, KEY_ALGORITHM and CIPHER_ALGORITHM, so a null constant makes it throw.
 * buildSignedToken relies on toHexString for its random suffix.
 */
package app.net;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {
    public static final String KEY_ALGORITHM = decodeXor("");
    public static final String CHAR_SET = decodeHex("", 14);
    public static final String CIPHER_ALGORITHM = decodeXor("");
    public static final String SESSIONID_HEADER = decodeHex("", 13);
    
    /**
     * Like every constant here, this is produced at class load; both decoders catch every
     * exception and return null, so a failed decode leaves the field null instead of failing class
     * initialisation.
     */
    public static final String SIGN_KEY = decodeHex("", 114);
    public static final String DEFAULT_KEY_SHA1 = decodeXor("");

    /**
     * Decodes a Base64 string and XORs its bytes with a fixed key.
     */
    public static String decodeXor(String encoded) {
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into a null result.
            byte[] bytes = Base64.decode(encoded, 0);
            int length = bytes.length;
            byte[] keyBytes = "".getBytes();
            int keyLength = keyBytes.length;
            for (int i = 0; i < length; i++) {
                // Key bytes repeat cyclically: byte i is XORed with key byte i mod keyLength, so
                // with a 3-byte key, byte 4 uses key byte 1.
                bytes[i] ^= keyBytes[i % keyLength];
            }
            return new String(bytes, "");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decodes a hex string whose bytes are chained by XOR with the previous byte and the given seed.
     */
    public static String decodeHex(String encoded, int seed) {
        try {
            // Two hex characters make one byte, and an odd trailing character is ignored, so a
            // 7-character input yields 3 bytes.
            int length = encoded.length() / 2;
            char[] chars = encoded.toCharArray();
            byte[] bytes = new byte[length];
            for (int i = 0; i < length; i++) {
                // Each character's position in the digit alphabet gives its nibble; the first
                // character of each pair supplies the high nibble.
                int high = "".indexOf(chars[i * 2]) << 4;
                bytes[i] = (byte) ("".indexOf(chars[i * 2 + 1]) | high);
            }
            // Only the low 8 bits of seed ^ 8 are kept, so seeds 13 and 269 give the same key byte
            // 0x05.
            byte keyByte = (byte) (seed ^ 8);
            // Input shorter than two characters leaves an empty array, so this line throws and the
            // method prints the stack trace and returns null; the first byte itself is only XORed
            // with a fixed mask, not chained.
            bytes[0] ^= 0x7c;
            byte prevByte = bytes[0];
            for (int i = 1; i < length; i++) {
                byte currByte = bytes[i];
                // Each later byte is XORed with the previous still-encoded byte, which currByte
                // keeps before the overwrite, so decoding can run front to back in place.
                bytes[i] = (byte) (prevByte ^ bytes[i] ^ keyByte);
                prevByte = currByte;
            }
            return new String(bytes, "");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Encrypts plainText with encryptKey as key and sessionId as IV, both converted with CHAR_SET,
     * then Base64-encodes the ciphertext inline. A null plainText or key returns an empty string;
     * sessionId is not checked, so null throws NullPointerException.
     */
    public static String aesEncryptBase64(byte[] plainText, String encryptKey, String sessionId)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (plainText == null || encryptKey == null) {
            return "";
        }
        
        SecretKeySpec keySpec = new SecretKeySpec(encryptKey.getBytes(CHAR_SET), KEY_ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(sessionId.getBytes(CHAR_SET));
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        byte[] encrypted = cipher.doFinal(plainText);

        // Base64 encoding with a line separator after every 76 output characters
        byte[] separator = Base64Codec.lineSeparator();
        // Worked example: 20 encrypted bytes give 160 bits, 6 full 3-byte groups and 16 tail bits,
        // so 7 four-character groups make 28 characters.
        int bitCount = encrypted.length * 8;
        int tailBits = bitCount % 24;
        int groupCount = bitCount / 24;
        int encodedLength = tailBits != 0 ? (groupCount + 1) * 4 : groupCount * 4;
        // One separator per started 76-character line, including the last partial one: 28
        // characters give 1 line, so the buffer holds 28 characters plus one separator; an empty
        // separator turns line breaking off.
        int lineCount = separator.length == 0 ? 0 : (int) Math.ceil(encodedLength / 76.0F);
        int outputLength = separator.length * lineCount + encodedLength;
        byte[] output = new byte[outputLength];
        int group = 0;
        int pos = 0;
        int linesDone = 0;
        int nextLineEnd = 76;
        for (; group < groupCount; group++) {
            int offset = group * 3;
            int b1 = encrypted[offset] & 0xff;
            int b2 = encrypted[offset + 1] & 0xff;
            int b3 = encrypted[offset + 2] & 0xff;
            output[pos] = Base64Codec.ENCODE_TABLE[b1 >> 2];
            output[pos + 1] = Base64Codec.ENCODE_TABLE[(b1 & 3) << 4 | b2 >> 4];
            output[pos + 2] = Base64Codec.ENCODE_TABLE[(b2 & 0xf) << 2 | b3 >> 6];
            output[pos + 3] = Base64Codec.ENCODE_TABLE[b3 & 0x3f];
            pos += 4;
            // Since 76 is a multiple of 4, pos lands exactly on each line end; nextLineEnd then
            // counts the separators already written, e.g. with a 1-byte separator it becomes 1 + 2
            // * 76 = 153 after the first line.
            if (pos == nextLineEnd) {
                System.arraycopy(separator, 0, output, pos, separator.length);
                linesDone++;
                nextLineEnd = separator.length * linesDone + (linesDone + 1) * 76;
                pos += separator.length;
            }
        }
        int offset = group * 3;
        // tailBits can only be 0, 8 or 16: one leftover byte gives two characters and two '='
        // pads, two leftover bytes give three characters and one pad, and zero writes nothing.
        if (tailBits == 8) {
            int b1 = encrypted[offset] & 0xff;
            output[pos] = Base64Codec.ENCODE_TABLE[b1 >> 2];
            output[pos + 1] = Base64Codec.ENCODE_TABLE[(b1 & 3) << 4];
            output[pos + 2] = '=';
            output[pos + 3] = '=';
        } else if (tailBits == 16) {
            int b1 = encrypted[offset] & 0xff;
            int b2 = encrypted[offset + 1] & 0xff;
            output[pos] = Base64Codec.ENCODE_TABLE[b1 >> 2];
            output[pos + 1] = Base64Codec.ENCODE_TABLE[(b1 & 3) << 4 | b2 >> 4];
            output[pos + 2] = Base64Codec.ENCODE_TABLE[(b2 & 0xf) << 2];
            output[pos + 3] = '=';
        }
        // The loop writes a separator only when a line fills exactly, so a shorter final line gets
        // its separator at the very end of the buffer; 76 characters exactly make linesDone equal
        // lineCount and skip this.
        if (linesDone < lineCount) {
            System.arraycopy(separator, 0, output, outputLength - separator.length, separator.length);
        }

        String en = new String(output, CHAR_SET);
        String k = decodeXor("");
        // Every occurrence of a decoded substring is removed from the encoded text, so the
        // returned string can be shorter than outputLength.
        en = en.replace(k, "");
        return en;
    }

    /**
     * Returns token (with every occurrence of a decoded substring removed), a decoded part, the
     * current time in milliseconds, another decoded part and toHexString of 7 SecureRandom bytes;
     * a null or empty token yields an empty string.
     */
    public static String buildSignedToken(String token) {
        String signedToken = "";
        if (!TextUtils.isEmpty(token)) {
            Random random = new SecureRandom();
            byte[] bs = new byte[7];
            random.nextBytes(bs);
            signedToken = new StringBuilder(token.replace(decodeHex("", 102), "")).append(decodeXor("")).append(System.currentTimeMillis())
                    .append(decodeXor("")).append(toHexString(bs)).toString();
        }
        return signedToken;
    }

    /**
     * Masks each byte to 0–255 before conversion, so byte -1 yields FF instead of a negative
     * value; a null array throws NullPointerException.
     */
    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; ++i) {
            String hex = Integer.toHexString(b[i] & 255);
            if (hex.length() == 1) {
                hex = "" + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * Digests the bytes with an algorithm whose name is decoded at call time and returns the
     * digest as lower-case hex. Signum 1 keeps BigInteger non-negative, and the loop prefixes a
     * decoded string until the text is 32 characters long. Null input or an unavailable algorithm
     * returns an empty string.
     */
    public static String md5Hex(byte[] instr) {
        String s = "";
        if (instr == null) {
            return s;
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance(decodeXor(""));
                md.reset();
                md.update(instr);
                byte[] digest = md.digest();
                BigInteger bigInt = new BigInteger(1, digest);
                String md5hex = bigInt.toString(16).toLowerCase();
                if (md5hex == null) {
                    return s;
                } else {
                    while (md5hex.length() < 32) {
                        md5hex = decodeXor("") + md5hex;
                    }

                    return md5hex;
                }
            } catch (NoSuchAlgorithmException ignored) {
                return s;
            }
        }
    }
}
