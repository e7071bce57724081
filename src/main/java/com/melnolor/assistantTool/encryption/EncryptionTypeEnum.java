/*
 * Ties each encryption scheme to the identifier stored in encrypted files and to factory methods
 * for its encryption and decryption objects. Decryption.decryptFile looks a type up by the stored
 * identifier and asks it for both objects. AbsEncryption.getEncryption asks it only for the
 * encryption object.
 */
package com.melnolor.assistantTool.encryption;

/**
 * 加密类型, 每种类型对应其加密标识; 加密后的文件记录该标识, 解密时据此选择解密方式
 */
public enum EncryptionTypeEnum {
    RANDOM_ENCRYPTION_TYPE(RandomEncryption.RANDOM_ENCRYPTION_IDENTIFIER) {
        AbsEncryption createEncryption() {
            return new RandomEncryption();
        }

        Decryption createDecryption() {
            return new RandomDecryption();
        }
    },
    SMALL_PIECE_ENCRYPTION_TYPE(SmallPieceEncryption.SMALL_PIECE_ENCRYPTION_IDENTIFIER) {
        AbsEncryption createEncryption() {
            return new SmallPieceEncryption();
        }

        Decryption createDecryption() {
            return new SmallPieceDecryption();
        }
    },
    WHOLE_ENCRYPTION_TYPE(WholeEncryption.WHOLE_ENCRYPTION_IDENTIFIER) {
        AbsEncryption createEncryption() {
            return new WholeEncryption();
        }

        Decryption createDecryption() {
            return new WholeDecryption();
        }
    };

    final int identifier;

    EncryptionTypeEnum(int identifier) {
        this.identifier = identifier;
    }

    abstract AbsEncryption createEncryption();

    abstract Decryption createDecryption();

    /**
     * @return 标识对应的加密类型, 未知标识返回 null
     */
    static EncryptionTypeEnum getByIdentifier(int identifier) {
        // This is a linear scan in declaration order, so if two constants shared an identifier,
        // the first one declared would win.
        for (EncryptionTypeEnum type : values()) {
            if (type.identifier == identifier) return type;
        }
        return null;
    }
}
