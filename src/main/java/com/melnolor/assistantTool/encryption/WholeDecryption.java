/*
 * Decrypts a file in place by passing each whole 8-byte long from offset 0 through absEncryption's
 * long combiner. Trailing bytes past the last full long are left unchanged, as in WholeEncryption.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

public class WholeDecryption extends Decryption {
    @Override
    boolean runDecryptionFile(File target, RandomAccessFile accessFile, long originFileByteLength) throws Exception {
        accessFile.seek(0);
        long decodeRound = originFileByteLength / 8L;
        for (long i = 0; i < decodeRound; i++) {
            long originContent = accessFile.readLong();
            accessFile.seek(accessFile.getFilePointer() - 8);
            accessFile.writeLong(absEncryption.combineEncryptionBytes(originContent));
        }
        return true;
    }
}
