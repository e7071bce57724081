/*
 * Checks that each encryption type scrambles a temporary file in place and that
 * Decryption.decryptFile restores it exactly, that decrypting a file never encrypted returns false
 * and leaves it as it was, and that RandomEncryption.main prints ten numbers in [0, 1).
 */
package com.melnolor.assistantTool.encryption;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncryptionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void assertRoundTrip(EncryptionTypeEnum type) throws Exception {
        // Seeding with the ordinal gives each type the same inputs on every run; the lengths cover
        // empty, tiny, around 1024, and one MiB.
        Random random = new Random(type.ordinal());
        for (int length : new int[]{0, 7, 1024, 1025, 1060, 5000, 1024 * 1024}) {
            byte[] origin = new byte[length];
            random.nextBytes(origin);
            File file = folder.newFile();
            Files.write(file.toPath(), origin);

            // The file is written before getEncryption is called because the call receives the
            // current file length.
            assertTrue(AbsEncryption.getEncryption(type, file.length()).encryptFile(file));
            byte[] encrypted = Files.readAllBytes(file.toPath());
            // Only the first length bytes are compared, since the encrypted file may differ in
            // size; an empty file has nothing to hide and is skipped.
            assertTrue(type + " left " + length + " bytes readable",
                    length == 0 || !Arrays.equals(origin, Arrays.copyOf(encrypted, length)));

            // Decryption works on the same file and must bring back the original byte for byte.
            assertTrue(Decryption.decryptFile(file));
            assertArrayEquals(type + " " + length, origin, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void randomEncryptionRoundTrips() throws Exception {
        assertRoundTrip(EncryptionTypeEnum.RANDOM_ENCRYPTION_TYPE);
    }

    @Test
    public void smallPieceEncryptionRoundTrips() throws Exception {
        assertRoundTrip(EncryptionTypeEnum.SMALL_PIECE_ENCRYPTION_TYPE);
    }

    @Test
    public void wholeEncryptionRoundTrips() throws Exception {
        assertRoundTrip(EncryptionTypeEnum.WHOLE_ENCRYPTION_TYPE);
    }

    @Test
    public void fileNeverEncryptedIsLeftAlone() throws Exception {
        // A short and a longer plain file must both be rejected with false and left unchanged.
        for (int length : new int[]{5, 5000}) {
            byte[] origin = new byte[length];
            new Random(length).nextBytes(origin);
            File file = folder.newFile();
            Files.write(file.toPath(), origin);
            assertFalse(Decryption.decryptFile(file));
            assertArrayEquals(origin, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void randomEncryptionMainPrintsTenRandomNumbers() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            RandomEncryption.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // "\\R" matches any line break, so both Unix and Windows line endings split into ten
        // lines.
        String[] lines = printed.toString().trim().split("\\R");
        assertEquals(10, lines.length);
        for (String line : lines) {
            double number = Double.parseDouble(line);
            assertTrue(number >= 0 && number < 1);
        }
    }
}
