/*
 * Encrypts a small file in place by XORing each byte with the keyRoundComp entry at the same
 * offset inside its block, block after block from offset 0. A final partial block uses only the
 * leading key bytes. Because XOR is its own inverse, SmallPieceDecryption restores the file with
 * the same combiner.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;

public class SmallPieceEncryption extends AbsEncryption {
    final static int SMALL_PIECE_ENCRYPTION_IDENTIFIER = 715123;    // 文件加密标识
    private static final long smallPieceEncryptionKey = (long) Math.pow(3, 31);
    // 密钥占位值
    final static byte[] keyRoundComp = {0b00000001, 0b00000010, 0b00000011, 0b00000100, 0b00000101};

    public SmallPieceEncryption() {
        super(EncryptionTypeEnum.SMALL_PIECE_ENCRYPTION_TYPE, smallPieceEncryptionKey);
    }


    @Override
    protected boolean runEncryption(File target, long originFileByteLength, RandomAccessFile accessFile
    ) throws Exception {
        long encryptionRound = originFileByteLength / keyRoundComp.length;  // 由于文件大小未达到1024 所以必定小于系统int范畴
        accessFile.seek(0);
        // 依次加密
        byte[] originBytes = new byte[keyRoundComp.length];
        // Each round reads a key-length block, steps back and overwrites it, which leaves the
        // pointer at the next block.
        for (int i = 0; i < encryptionRound; i++) {
            accessFile.read(originBytes);
            accessFile.seek(accessFile.getFilePointer() - originBytes.length);
            accessFile.write(combineEncryptionBytes(originBytes));
        }
        // 剩余部分
        int remainBytesNum = (int) (originFileByteLength - accessFile.getFilePointer());
        if (remainBytesNum > 0) {
            byte[] remainBytes = new byte[remainBytesNum];
            accessFile.read(remainBytes);
            accessFile.seek(accessFile.getFilePointer() - remainBytesNum);
            accessFile.write(combineEncryptionBytes(remainBytes));
        }
        return true;
    }

    /**
     * 进行组合加密字节
     *
     * @return 加密字节
     */
    @Override
    <T> T combineEncryptionBytes(T originBytes) {
        // Returns a new array of the input's length. Index i uses keyRoundComp[i], so the input
        // must be no longer than the key array.
        byte[] encryptionBytes = new byte[((byte[]) originBytes).length];
        for (int i = 0; i < ((byte[]) originBytes).length; i++) {
            encryptionBytes[i] = (byte) (((byte[]) originBytes)[i] ^ keyRoundComp[i]);
        }
        return (T) encryptionBytes;
    }
}
