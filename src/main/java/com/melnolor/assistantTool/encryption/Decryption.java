/*
 * Reverses AbsEncryption in place. decryptFile reads the trailing record and checks it, then lets
 * the subclass chosen by its identifier restore the content. Finally it truncates the file to the
 * original length.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 文件解密基类, 由文件最后的加密记录决定解密方式
 */
public abstract class Decryption {
    AbsEncryption absEncryption;

    abstract boolean runDecryptionFile(File target, RandomAccessFile accessFile, long originFileLength) throws Exception;

    /**
     * 原地解密文件
     *
     * @return 文件没有已知的加密记录时不做改动并返回 false
     */
    public static boolean decryptFile(File target) throws Exception {
        RandomAccessFile accessFile = new RandomAccessFile(target, "rw");
        try {
            long length = accessFile.length();
            // Below 28 bytes the file cannot hold the reserved area plus the record.
            if (length < AbsEncryption.RESERVED_LENGTH + AbsEncryption.RECORD_LENGTH) return false;
            accessFile.seek(length - AbsEncryption.RECORD_LENGTH);
            EncryptionTypeEnum type = EncryptionTypeEnum.getByIdentifier(accessFile.readInt());
            long originFileLength = accessFile.readLong();
            // Example: a 1052-byte file may claim an original length of at most 1052 - 16 - 12 =
            // 1024.
            if (type == null || originFileLength < 0
                    || originFileLength > length - AbsEncryption.RESERVED_LENGTH - AbsEncryption.RECORD_LENGTH) {
                return false;
            }
            Decryption decryption = type.createDecryption();
            // The subclass undoes the scheme through combineEncryptionBytes of a new encryption
            // object of the same type.
            decryption.absEncryption = type.createEncryption();
            if (!decryption.runDecryptionFile(target, accessFile, originFileLength)) return false;
            // Truncation drops the reserved area, the scheme data and the record, and runs only
            // after runDecryptionFile reports success.
            accessFile.setLength(originFileLength);
            return true;
        } finally {
            accessFile.close();
        }
    }
}
