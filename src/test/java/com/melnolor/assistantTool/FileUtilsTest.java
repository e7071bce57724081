/*
 * Exercises FileUtils on real files in a JUnit temporary folder. Each test gets a new FileUtils,
 * so a conflict policy set in one test does not carry into another. piece rebuilds the names that
 * splitFile gives its pieces, numbered from 1.
 */
package com.melnolor.assistantTool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final FileUtils fileUtils = new FileUtils();

    /**
     * writeStrToFile creates missing parent folders, which the new/dir path below relies on.
     */
    private File write(File file, String text) throws Exception {
        fileUtils.writeStrToFile(text, file);
        return file;
    }

    private static HashSet<String> names(List<File> files) {
        HashSet<String> names = new HashSet<>();
        for (File file : files) names.add(file.getName());
        return names;
    }

    private static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void writesAndReadsText() throws Exception {
        File file = write(new File(folder.getRoot(), "new/dir/a.txt"), "line1\nline2");
        // Without the flag the lines are joined with no separator; with true, each line ends in
        // CRLF, the last one included. A missing file gives null.
        assertEquals("line1line2", fileUtils.extractFileContent(file));
        assertEquals("line1\r\nline2\r\n", fileUtils.extractFileContent(file, true));
        assertNull(fileUtils.extractFileContent(new File(folder.getRoot(), "missing.txt")));

        // a bare file name lands in the working folder
        File bare = new File("writeStrToFile-" + System.nanoTime() + ".txt");
        try {
            write(bare, "x");
            assertEquals("x", fileUtils.extractFileContent(bare));
        } finally {
            bare.delete();
        }
    }

    @Test
    public void listsFiles() throws Exception {
        File root = folder.getRoot();
        write(new File(root, "a.txt"), "a");
        write(new File(root, "b.log"), "b");
        File sub = write(new File(root, "sub/c.txt"), "c").getParentFile();
        write(new File(root, "sub/deep/d.TXT"), "d");

        ArrayList<File> menu = fileUtils.getCompleteMenuList(root);
        // There are seven entries: the root, a.txt, b.log, sub, sub/c.txt, sub/deep and
        // sub/deep/d.TXT. The root comes first, a folder comes before its files, and a.txt comes
        // before sub/c.txt.
        assertEquals(7, menu.size());
        assertEquals(root, menu.get(0));
        assertTrue(menu.indexOf(sub) < menu.indexOf(new File(sub, "c.txt")));
        assertTrue(menu.indexOf(new File(root, "a.txt")) < menu.indexOf(new File(sub, "c.txt")));

        assertEquals(set("a.txt", "b.log", "c.txt", "d.TXT"), names(fileUtils.getFiles(root)));
        assertEquals(set("a.txt", "c.txt", "d.TXT"), names(fileUtils.getFiles(root, "txt")));
        // Extension matching ignores case. A depth of 2 keeps only root's a.txt, 3 adds sub/c.txt,
        // and d.TXT, a level deeper still, is in neither.
        assertEquals(set("a.txt"), names(fileUtils.getFiles(root, 2, "txt")));
        assertEquals(set("a.txt", "c.txt"), names(fileUtils.getFiles(root, 3, "txt")));
        // Given a file, the extension filter gives null, while the plain call returns a
        // one-element list.
        assertNull(fileUtils.getFiles(new File(root, "a.txt"), "txt"));
        assertEquals(1, fileUtils.getFiles(new File(root, "a.txt")).size());

        // Any listed extension may match, ignoring case, and with none listed nothing is accepted.
        // isEmpty treats null and whitespace-only text as empty.
        assertTrue(fileUtils.isFileAccept(new File("x.TXT"), "log", "txt"));
        assertFalse(fileUtils.isFileAccept(new File("x.txt")));
        assertTrue(fileUtils.isEmpty(" \t"));
        assertTrue(fileUtils.isEmpty(null));
        assertFalse(fileUtils.isEmpty(" a "));
    }

    @Test
    public void deletesTreesAndEmptyFolders() throws Exception {
        File tree = write(new File(folder.getRoot(), "tree/sub/a.txt"), "a").getParentFile().getParentFile();
        assertTrue(fileUtils.fileDel(tree));
        assertFalse(tree.exists());

        File root = folder.newFolder("root");
        // A chain of folders holding nothing but folders is removed entirely, while the folder
        // holding a file stays.
        new File(root, "empty/nested/empty").mkdirs();
        File kept = write(new File(root, "full/a.txt"), "a");
        fileUtils.deleteEmptyFileFolder(root);
        assertFalse(new File(root, "empty").exists());
        assertTrue(kept.exists());
    }

    @Test
    public void copiesFolderUnderItsOwnName() throws Exception {
        // "a" also occurs earlier in the path, in "scratch" and "data"
        File source = write(new File(folder.getRoot(), "scratch/data/a/b/x.txt"), "x").getParentFile().getParentFile();
        File dest = folder.newFolder("dest");
        // The copy lands as dest/a/b/x.txt and dest holds nothing but a, so only the source's own
        // name is kept from its path.
        assertTrue(fileUtils.fileCopy(source, dest));
        assertEquals("x", fileUtils.extractFileContent(new File(dest, "a/b/x.txt")));
        assertEquals(set("a"), set(dest.list()));

        // A single file named like its own folder is copied straight into dest, and a file given
        // as the destination makes fileCopy return false.
        File single = write(new File(folder.getRoot(), "data/data"), "d");
        assertTrue(fileUtils.fileCopy(single, dest));
        assertEquals("d", fileUtils.extractFileContent(new File(dest, "data")));
        assertFalse(fileUtils.fileCopy(source, single));
    }

    @Test
    public void renamesFilesAndExtensions() throws Exception {
        File root = folder.getRoot();
        File a = write(new File(root, "a.txt"), "a");
        // The first argument is the new name and the second the existing file: renaming a file to
        // itself fails, and a.txt becomes b.txt.
        assertFalse(fileUtils.fileRename(a, a));
        assertTrue(fileUtils.fileRename(new File(root, "b.txt"), a));

        write(new File(root, "sub/c.tar.gz"), "c");
        write(new File(root, "sub/noext"), "n");
        // Renaming covers the whole tree and replaces only the last extension: c.tar.gz becomes
        // c.tar.zip, and noext stays as it is.
        fileUtils.renameFileExtension(root, "zip");
        assertEquals(set("b.zip", "sub"), set(root.list()));
        assertEquals(set("c.tar.zip", "noext"), set(new File(root, "sub").list()));

        write(new File(root, "v.HD2"), "v");
        write(new File(root, "sub/w.hd2"), "w");
        fileUtils.operation(root);
        assertTrue(new File(root, "v.mp4").exists());
        assertTrue(new File(root, "sub/w.hd2").exists());
    }

    @Test
    public void reEncodesAndReplacesText() throws Exception {
        File file = new File(folder.getRoot(), "page.html");
        Files.write(file.toPath(), "旧 title\nline2".getBytes("UTF-8"));
        write(new File(folder.getRoot(), "skip.txt"), "旧");
        // The second charset is the one read and the first the one written. The UTF-8 text comes
        // back as GBK with CRLF line ends, and only html files are touched.
        fileUtils.replaceCharacter(folder.getRoot(), "GBK", "UTF-8", "旧", "新", "html");
        assertEquals("新 title\r\nline2\r\n", new String(Files.readAllBytes(file.toPath()), Charset.forName("GBK")));
        assertEquals("旧", fileUtils.extractFileContent(new File(folder.getRoot(), "skip.txt")));
    }

    private File randomFile(File dir, String name, int length) throws Exception {
        byte[] bytes = new byte[length];
        new Random(length).nextBytes(bytes);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void splitsAndMergesBack() throws Exception {
        File root = folder.getRoot();
        File file = randomFile(root, "big.bin", 10000);
        byte[] origin = Files.readAllBytes(file.toPath());
        fileUtils.splitFile(file, 12);
        // splitFile keeps the original, so it is deleted to leave exactly the 12 pieces. Merging
        // must then rebuild big.bin and remove them.
        assertTrue(file.delete());
        assertEquals(12, root.list().length);
        assertTrue(new File(root, piece(12, "big.bin")).exists());
        fileUtils.mergeFile(root);
        assertEquals(set("big.bin"), set(root.list()));
        assertArrayEquals(origin, Files.readAllBytes(file.toPath()));

        File dir = folder.newFolder("max");
        randomFile(dir, "ten.bin", 10);
        randomFile(dir, "four.bin", 4);
        File sub = folder.newFolder("max", "sub");
        randomFile(sub, "ten.bin", 11);
        // Files over 4 bytes, in subfolders too, are split into 4-byte pieces and also kept.
        // ten.bin gives pieces of 4, 4 and 2 bytes, and four.bin stays whole. So dir holds 3
        // pieces, ten.bin, four.bin and sub.
        fileUtils.splitMaxFile(dir, 4);
        assertEquals(6, dir.list().length);
        assertEquals(2, new File(dir, piece(3, "ten.bin")).length());
        // pieces of the same name in two folders are merged in each
        fileUtils.mergeFile(dir);
        // Each merged ten.bin meets its kept original and is written as copy (1)ten.bin.
        assertEquals(set("ten.bin", "copy (1)ten.bin", "four.bin", "sub"), set(dir.list()));
        assertEquals(set("ten.bin", "copy (1)ten.bin"), set(sub.list()));
        assertArrayEquals(Files.readAllBytes(new File(sub, "ten.bin").toPath()),
                Files.readAllBytes(new File(sub, "copy (1)ten.bin").toPath()));
    }

    private String piece(int index, String name) {
        return fileUtils.SPLIT_BEGIN_FLAG + index + fileUtils.SPLIT_END_FLAG + name;
    }

    @Test
    public void mergeFollowsConflictPolicyAndNeedsEveryPiece() throws Exception {
        File root = folder.getRoot();
        File file = randomFile(root, "p.bin", 100);
        byte[] origin = Files.readAllBytes(file.toPath());
        fileUtils.splitFile(file, 2);
        // The original p.bin is still there, so under the default policy the merge writes copy
        // (1)p.bin, and a second round gives copy (2)p.bin.
        fileUtils.mergeFile(root);
        assertArrayEquals(origin, Files.readAllBytes(new File(root, "copy (1)p.bin").toPath()));
        fileUtils.splitFile(file, 2);
        fileUtils.mergeFile(root);
        assertEquals(set("p.bin", "copy (1)p.bin", "copy (2)p.bin"), set(root.list()));

        // Under replace, the merged content overwrites p.bin, which is set to old first so the
        // overwrite shows.
        fileUtils.setConflictPolicy("replace");
        fileUtils.splitFile(file, 2);
        write(file, "old");
        fileUtils.mergeFile(root);
        assertArrayEquals(origin, Files.readAllBytes(file.toPath()));

        File dir = folder.newFolder("gap");
        fileUtils.splitFile(randomFile(dir, "g.bin", 100), 3);
        assertTrue(new File(dir, piece(2, "g.bin")).delete());
        // With piece 2 gone nothing is merged, and pieces 1 and 3 stay in place.
        fileUtils.mergeFile(dir);
        assertEquals(set("g.bin", piece(1, "g.bin"), piece(3, "g.bin")), set(dir.list()));

        // fail throws AssertionError too, so if keep were accepted the catch would still run. The
        // check that the policy is still replace is then what fails the test.
        try {
            fileUtils.setConflictPolicy("keep");
            fail("unknown policy accepted");
        } catch (AssertionError expected) {
            assertEquals("replace", fileUtils.getConflictPolicy());
        }
    }

    @Test
    public void mergeKeepsThePiecesItCannotAppend() throws Exception {
        // the first piece fails to grow, or cannot be opened at all
        for (String target : new String[]{"/dev/full", "/missing/piece"}) {
            File dir = folder.newFolder();
            fileUtils.splitFile(randomFile(dir, "m.bin", 100), 2);
            File first = new File(dir, piece(1, "m.bin"));
            assertTrue(first.delete());
            // /dev/full fails every write for lack of space, and the other target does not exist.
            // Either way the original and both pieces must stay, so this test needs a system with
            // /dev/full and symbolic links.
            Files.createSymbolicLink(first.toPath(), new File(target).toPath());
            fileUtils.mergeFile(dir);
            assertEquals(set("m.bin", piece(1, "m.bin"), piece(2, "m.bin")), set(dir.list()));
        }
    }

    @Test
    public void appendsAndListsBytes() throws Exception {
        File file = new File(folder.getRoot(), "b.bin");
        Files.write(file.toPath(), new byte[]{1, 2, (byte) 255});
        // Each byte is printed unsigned and followed by a space, so (byte) 255 prints as 255. With
        // 2, only the bytes 2 and 255 are listed, and 20001 gives null for this 3-byte file.
        assertEquals("1 2 255 ", fileUtils.getFileBytes(file).toString());
        assertEquals("2 255 ", fileUtils.getFileBytes(file, 2).toString());
        assertNull(fileUtils.getFileBytes(file, 20001));

        // Fifty bytes are appended, the original three are kept, and every added byte is
        // non-negative as a signed byte.
        fileUtils.addExtraLengthBytes(file, 50);
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(53, bytes.length);
        assertEquals((byte) 255, bytes[2]);
        for (int i = 3; i < bytes.length; i++) assertTrue(bytes[i] >= 0);
    }

    @Test
    public void givesRelativePath() {
        // A leading slash or ./ and a trailing slash do not matter, and the result starts with the
        // platform separator. A base that is not a folder prefix of the path gives null.
        assertEquals(File.separator + "c.txt", fileUtils.getRelativePath("/a/b/c.txt", "a/b/"));
        assertEquals(File.separator + "c.txt", fileUtils.getRelativePath("./a/b/c.txt", "/a/b"));
        assertNull(fileUtils.getRelativePath("/a/b/c.txt", "a/c"));
    }
}
