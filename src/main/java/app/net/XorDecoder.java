/*
 * Decodes Base64 text and XORs it with a repeating key to recover strings; decodedText is produced
 * this way at class load, and any exception yields null. VerifyAndDeleteTask reads a whole file
 * into memory, signs its text with Verifier.signKey, and deletes the file only when Verifier.check
 * matches the given signature.
 */
package app.net;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;

public class XorDecoder {
    public static String decodedText = decodeXor("");

    public static String decodeXor(String encodedText) {
        try {
            // Base64-decode, then XOR with the repeating key bytes
            byte[] encodeData = Base64.decode(encodedText, Base64.DEFAULT);
            int dataLen = encodeData.length;
            byte[] keyBytes = "".getBytes();
            int keyLen = keyBytes.length;
            for (int i = 0; i < dataLen; i++) {
                // The modulo cycles the key. With a 4-byte key, data byte 5 is XORed with key byte
                // 1, since 5 % 4 = 1.
                encodeData[i] ^= keyBytes[i % keyLen];
            }
            return new String(encodeData, "");
        } catch (Exception e) {
            return null;
        }
    }

    public static class VerifyAndDeleteTask implements Runnable {
        public File file;
        public String sign;

        public VerifyAndDeleteTask(File file, String sign) {
            this.file = file;
            this.sign = sign;
        }

        @Override
        public void run() {
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            FileInputStream fileStream = null;
            BufferedInputStream bufferedStream = null;
            try {
                fileStream = new FileInputStream(this.file);
                bufferedStream = new BufferedInputStream(fileStream);
                byte[] buffer = new byte[1024];
                int read;
                // Read errors are swallowed, so a partly read file is still signed with whatever
                // bytes were collected.
                while ((read = bufferedStream.read(buffer)) != -1) {
                    builder.write(buffer, 0, read);
                }
            } catch (Throwable ignored) {
            } finally {
                IoUtils.closeQuietly(fileStream);
                IoUtils.closeQuietly(bufferedStream);
            }
            // The bytes are turned into text with the platform default charset before signing.
            String content = builder.toString();
            boolean verify = false;
            try {
                verify = Verifier.check(this.sign, Verifier.sign(content, Verifier.signKey));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The file stays when the signature does not match or when signing throws, and the
            // result of delete is ignored.
            if (verify) {
                this.file.delete();
            }
        }
    }
}
