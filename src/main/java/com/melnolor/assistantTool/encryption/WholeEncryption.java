/*
 * Encrypts a file in place by XORing every whole 8-byte long from offset 0 with a fixed key. For
 * example, a 20-byte file has 2 longs rewritten and its last 4 bytes left as they are, and
 * applying the same XOR again restores the data.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

public class WholeEncryption extends AbsEncryption {
    final static int WHOLE_ENCRYPTION_IDENTIFIER = 7853213;  // 全加密标示
    final static long wholeEncryptionKey = (long) Math.pow(5, 25);

    protected WholeEncryption(){
        super(EncryptionTypeEnum.WHOLE_ENCRYPTION_TYPE, wholeEncryptionKey);
    }

    @Override
    protected boolean runEncryption(File target, long originFileByteLength, RandomAccessFile accessFile)
    throws Exception{
        long encodeRound = originFileByteLength / 8L;
        accessFile.seek(0);
        for (long i = 0; i < encodeRound; i++) {
            long originContent = accessFile.readLong();
            accessFile.seek(accessFile.getFilePointer() - 8);
            accessFile.writeLong(combineEncryptionBytes(originContent));
        }
        return true;
    }

    @Override
    <T> T combineEncryptionBytes(T target) {
        Long originContents = (Long) target;
        // The Long is unboxed for the XOR and boxed again, so the caller's T must be Long.
        Long encryptContent = originContents ^ wholeEncryptionKey;
        return (T) encryptContent;
    }
}
