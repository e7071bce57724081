/*
 * Encrypts files in place through a template. encryptFile grows the file by the reserved area and
 * lets the subclass's runEncryption scramble the content and append its data. It then appends a
 * 12-byte record of the type identifier and original length, which Decryption reads back.
 * getEncryption picks the subclass from the requested type and the file length.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * 文件加密基类: 加密后在原内容之后依次是预留区, 加密方案写入的数据, 以及加密记录(加密标识与原文件长度)
 */
public abstract class AbsEncryption {
    /**
     * 原文件末尾之后的预留字节, 随机加密会读写越过原文件末尾的long, 并从此处之后写入位置序列
     */
    static final int RESERVED_LENGTH = 16;

    /**
     * 文件最后的加密记录长度: int 标识 + long 原文件长度
     */
    static final int RECORD_LENGTH = 12;

    /**
     * 不超过此长度的文件总是使用小块加密
     */
    static final long SMALL_FILE_LENGTH = 1024;

    EncryptionTypeEnum encryptionType;
    long key;

    protected AbsEncryption(EncryptionTypeEnum encryptionType, long key) {
        this.encryptionType = encryptionType;
        this.key = key;
    }

    /**
     * 取得加密方案: 不超过1024字节的文件使用小块加密, 更大的文件请求小块加密时使用全加密
     */
    public static AbsEncryption getEncryption(EncryptionTypeEnum type, long fileLength) {
        // The test is less-or-equal, so a file of exactly 1024 bytes asking for whole encryption
        // still gets SmallPieceEncryption.
        if (fileLength <= SMALL_FILE_LENGTH) return new SmallPieceEncryption();
        if (type == EncryptionTypeEnum.SMALL_PIECE_ENCRYPTION_TYPE) return new WholeEncryption();
        return type.createEncryption();
    }

    /**
     * 原地加密文件, 并在最后记录加密标识与原文件长度
     */
    public boolean encryptFile(File target) throws Exception {
        RandomAccessFile accessFile = new RandomAccessFile(target, "rw");
        try {
            long originFileByteLength = accessFile.length();
            accessFile.setLength(originFileByteLength + RESERVED_LENGTH);
            if (!runEncryption(target, originFileByteLength, accessFile)) return false;
            // The record is written at the current end, after whatever runEncryption appended, so
            // on success it forms the file's last 12 bytes.
            accessFile.seek(accessFile.length());
            accessFile.writeInt(encryptionType.identifier);
            accessFile.writeLong(originFileByteLength);
            return true;
        } finally {
            accessFile.close();
        }
    }

    protected abstract boolean runEncryption(File target, long originFileByteLength, RandomAccessFile accessFile)
    throws Exception;

    /**
     * 加密字节, 再次调用即解密
     */
    abstract <T> T combineEncryptionBytes(T target);
}
