/*
 * Encrypts a file in place by XORing 8-byte longs with a constant key: first a fixed run of longs
 * at the start, then longs at random, spread-out positions further in. Each chosen position is
 * kept XORed with POSITION_KEY. These values are appended after the original length plus
 * RESERVED_LENGTH so the positions can be found again.
 */
package com.melnolor.assistantTool.encryption;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * 随机加密
 */
public class RandomEncryption extends AbsEncryption {
    final static long randomEncryptionKey = (long) Math.pow(17, 11);
    final static int RANDOM_ENCRYPTION_IDENTIFIER = 5775512;  // 随机加密标识
    final static int ENCODE_ROUND = 100;  // 默认加密轮数
    final static int FIRST_ENCODE_ROUND = 20;   // 默认首部加密次数
    /**
     * Stored positions are XORed with this value when they are created and again before seeking,
     * so the trailer never holds raw offsets.
     */
    final static long POSITION_KEY = (long) Math.pow(9.9, 23);  // 位置与秘钥异或的数值

    protected RandomEncryption() {
        super(EncryptionTypeEnum.RANDOM_ENCRYPTION_TYPE, randomEncryptionKey);
    }

    /**
     * 驱动 文件的随机加密
     * 1. 文件大小需要超过1kb
     */
    @Override
    protected boolean runEncryption(File target, long originFileByteLength, RandomAccessFile accessFile
    ) throws Exception {
        assert (originFileByteLength > SMALL_FILE_LENGTH);
        int i = 0;
        long originContent = 0;
        accessFile.seek(0);
        // Each round reads one long and rewrites it. After the header pass the pointer sits at
        // FIRST_ENCODE_ROUND * 8 = 160, which becomes the lower bound for the random positions.
        for (; i < FIRST_ENCODE_ROUND; i++) {
            originContent = accessFile.readLong();
            // Stepping back 8 bytes after readLong makes writeLong overwrite the long that was
            // just read.
            accessFile.seek(accessFile.getFilePointer() - 8);
            accessFile.writeLong(combineEncryptionBytes(originContent));
        }
        // A minimum interval of 8 keeps two chosen longs from overlapping, so no byte is XORed
        // twice.
        long[] encrypPositions = createUniqueRandomNum(
                accessFile.getFilePointer(), originFileByteLength, ENCODE_ROUND, 8L
        );
        for (i = 0; i < encrypPositions.length; i++) {
            long position = encrypPositions[i] ^ POSITION_KEY;
            accessFile.seek(position);
            originContent = accessFile.readLong();
            accessFile.seek(accessFile.getFilePointer() - 8);
            accessFile.writeLong(combineEncryptionBytes(originContent));
        }
        // 在文件末尾之后写入加密位置序列
        accessFile.seek(originFileByteLength + RESERVED_LENGTH);
        // The values written are still XORed with POSITION_KEY, 8 bytes each, so the trailer takes
        // ENCODE_ROUND * 8 = 800 bytes.
        for (i = 0; i < encrypPositions.length; i++) {
            accessFile.writeLong(encrypPositions[i]);
        }
        return true;
    }

    /**
     * 为加密操作创建随机且不同的位置序列(可以指定序列中两两之间的最小间隔)
     *
     * @param minValue      最小值
     * @param maxValue      最大值
     * @param count         序列个数
     * @param minInterval   两两之间的最小间隔
     * @return long[]
     */
    private long[] createUniqueRandomNum(
            long minValue, long maxValue, int count, long... minInterval
    ) {
        // 边界检查
        if (maxValue - minValue <= 8 * count) return null;
        long[] positions = new long[count];
        long interval = (minInterval.length == 0 ? 1 : minInterval[0]);
        long pointer = minValue;
        // The range is cut into count equal slices and each position is drawn inside its own
        // slice, so positions rise. For example, minValue 160, maxValue 2160 and count 100 give
        // 20-byte slices, and the third position is drawn from [200, 220).
        long intervalWidth = (maxValue - minValue) / count;
        Random random = new Random();
        for (int i = 0; i < count; i++) {
            long seed = (long) (pointer + random.nextDouble() * intervalWidth);
            if (i == 0) {
                // 存储异或秘钥 并非原始数值
                positions[i] = (seed ^ POSITION_KEY);
            } else {
                long previousPos = positions[i - 1] ^ POSITION_KEY;
                // A draw closer than interval to the previous decoded position is redrawn within
                // the same slice.
                while (seed - previousPos < interval) {
                    // 重新生成种子
                    seed = (long) (pointer + random.nextDouble() * intervalWidth);
                }
                // 存储异或秘钥 并非原始数值
                positions[i] = (seed ^ POSITION_KEY);
            }
            pointer += intervalWidth;
        }
        return positions;
    }

    /**
     * 组合加密位置字节
     */
    @Override
    <T> T combineEncryptionBytes(T target) {
        Long originContent = (Long) target;
        // XOR with the same key is its own inverse, so this one call both encrypts and decrypts a
        // long.
        Long encryptContent = originContent ^ randomEncryptionKey;
        return (T)encryptContent;
    }

    /**
     * Prints ten random doubles to standard output and touches no file.
     */
    public static void main(String[] args) {
        Random random = new Random();
        for (int i = 0; i < 10; i++) {
            System.out.println(random.nextDouble());
        }
    }
}
