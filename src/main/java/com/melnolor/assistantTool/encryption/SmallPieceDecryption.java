/*
 * Decrypts a small file in place by running absEncryption's byte combiner over consecutive
 * key-sized blocks, then over the shorter tail. It walks the blocks the same way
 * SmallPieceEncryption does, so each byte meets the key byte at the same offset within its block,
 * which undoes an XOR applied that way.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SmallPieceDecryption extends Decryption {
    @Override
    boolean runDecryptionFile(File target, RandomAccessFile accessFile, long originFileLength)
    throws IOException{
        try {
            assert (originFileLength <= AbsEncryption.SMALL_FILE_LENGTH);
            //  未达到1024,针对小文件进行解密
            byte[] keyRoundComp = SmallPieceEncryption.keyRoundComp;
            int encodeKeyByteLength = keyRoundComp.length;
            // 解密轮数
            int decryptionRound = (int) (originFileLength / encodeKeyByteLength);
            accessFile.seek(0);
            // 依次解密
            byte[] originBytes = new byte[encodeKeyByteLength];
            for (int i = 0; i < decryptionRound; i++) {
                accessFile.read(originBytes);
                // Seeking back by the block length makes the write replace the block just read.
                accessFile.seek(accessFile.getFilePointer() - encodeKeyByteLength);
                accessFile.write(absEncryption.combineEncryptionBytes(originBytes));
            }
            // 剩余部分
            int remainBytesNum = (int) (originFileLength - accessFile.getFilePointer());
            if (remainBytesNum > 0) {
                byte[] remainBytes = new byte[remainBytesNum];
                accessFile.read(remainBytes);
                accessFile.seek(accessFile.getFilePointer() - remainBytesNum);
                accessFile.write(absEncryption.combineEncryptionBytes(remainBytes));
            }
            return true;
        } catch (Exception e) {
            // Any failure is printed and reported as false instead of being thrown.
            e.printStackTrace();
        }
        return false;
    }
}
