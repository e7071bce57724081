/*
 * Undoes random encryption by applying combineEncryptionBytes first to the leading
 * FIRST_ENCODE_ROUND longs, then to the long at each position in the stored list.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 随机解密
 */
public class RandomDecryption extends Decryption {
    @Override
    boolean runDecryptionFile(File target, RandomAccessFile accessFile, long originFileLength) throws Exception {
        accessFile.seek(0);
        for (int i = 0; i < RandomEncryption.FIRST_ENCODE_ROUND; i++) {
            long originContent = accessFile.readLong();
            // Step back over the long just read, so that the result overwrites it in place.
            accessFile.seek(accessFile.getFilePointer() - 8);
            accessFile.writeLong(absEncryption.combineEncryptionBytes(originContent));
        }
        // 文件末尾之后的加密位置序列, 存储的是位置与秘钥异或的数值
        for (int i = 0; i < RandomEncryption.ENCODE_ROUND; i++) {
            // Entry i sits at originFileLength + 16 + 8i; for an original length of 2000, entry 1
            // is at 2024.
            accessFile.seek(originFileLength + AbsEncryption.RESERVED_LENGTH + 8L * i);
            long position = accessFile.readLong() ^ RandomEncryption.POSITION_KEY;
            accessFile.seek(position);
            long originContent = accessFile.readLong();
            accessFile.seek(position);
            accessFile.writeLong(absEncryption.combineEncryptionBytes(originContent));
        }
        return true;
    }
}
