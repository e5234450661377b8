/*
 * Produces 4-byte big-endian integer encodings through DataOutputStream: either a random value in
 * a fixed range or zero.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class RandomIdBytes {

	private Random random;

	/**
	 * Generate random 6 digit numbers from 123 456 to 999 999
	 */
	final public byte[] randomBytes() throws IOException {
        random = new Random();
        int randomNumber;
        int max = 999999;
        // Adding one makes max exclusive, so 999999 itself can be produced.
        max = max + 1;
        int min = 123456;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // The unsigned shift drops the sign bit, so the remainder is never negative. The span
            // is 1000000 - 123456 = 876544, giving results from 123456 to 999999. Example: 1000000
            // % 876544 = 123456, and adding min gives 246912.
            randomNumber = ((random.nextInt() >>> 1) % (max - min)) + min;
            dos.writeInt(randomNumber);
            data = baos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }

            if (baos != null) {
                baos.close();
            }
        }
        return data;
    }

	/**
	 * Generate zerroId
	 */
	public static byte[] zeroBytes() throws IOException {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // writeInt always emits four bytes, so the zero id has the same length as the random
            // id.
            dos.writeInt(0);
            data = baos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }

            if (baos != null) {
                baos.close();
            }
        }
        return data;
    }
}
