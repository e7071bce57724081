/*
 * Encrypts one file in place, prints how its size and content changed, then decrypts it and checks
 * that the bytes match those read before encryption. The encrypted length adds the reserved area,
 * any scheme data and the trailing record to the original length.
 */
import com.melnolor.assistantTool.encryption.AbsEncryption;
import com.melnolor.assistantTool.encryption.Decryption;
import com.melnolor.assistantTool.encryption.EncryptionTypeEnum;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * 加密并解密命令行指定的文件:
 * java -cp target/classes examples/EncryptFile.java FILE [RANDOM_ENCRYPTION_TYPE|SMALL_PIECE_ENCRYPTION_TYPE|WHOLE_ENCRYPTION_TYPE]
 */
public class EncryptFile {
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        // An unknown type name makes valueOf throw IllegalArgumentException before the file is
        // touched.
        EncryptionTypeEnum type = EncryptionTypeEnum.valueOf(args.length > 1 ? args[1] : "RANDOM_ENCRYPTION_TYPE");
        byte[] origin = Files.readAllBytes(file.toPath());

        AbsEncryption.getEncryption(type, file.length()).encryptFile(file);
        byte[] encrypted = Files.readAllBytes(file.toPath());
        System.out.println("encrypted, " + origin.length + " -> " + encrypted.length + " bytes, changed: "
                + !Arrays.equals(origin, encrypted));

        System.out.println("decrypted: " + Decryption.decryptFile(file)
                + ", same as the original: " + Arrays.equals(origin, Files.readAllBytes(file.toPath())));
    }
}
