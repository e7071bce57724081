/*
 * Checks CharacterUtils' string helpers on literals and its file helpers on files written into a
 * JUnit temporary folder. Each test gets a new CharacterUtils, so setters such as
 * setCaseInsensitive and setEncoding affect only the test that calls them.
 */
package com.melnolor.assistantTool;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CharacterUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CharacterUtils characterUtils = new CharacterUtils();

    /**
     * Creates the parent folders first, so names like sub/deep.java can be written.
     */
    private File write(String name, String text, String charset) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(charset));
        return file;
    }

    @Test
    public void checksChineseAndEnglish() {
        // Every character must qualify: one ASCII letter fails the Chinese check, one space fails
        // the English check, and the empty string passes the Chinese one.
        assertTrue(characterUtils.isChinese("中文"));
        assertFalse(characterUtils.isChinese("中a"));
        assertTrue(characterUtils.isChinese(""));
        assertTrue(characterUtils.isEnglishContent("AbC"));
        assertFalse(characterUtils.isEnglishContent("ab c"));
    }

    @Test
    public void escapesToUnicodeAndBack() {
        String escaped = characterUtils.parseCharacterToUnicode("中a文").toString();
        assertEquals("\\u4e2d\\u0061\\u6587", escaped);
        // only Chinese characters come back
        assertEquals("中文", characterUtils.parseUnicodeToChinese(escaped).toString());
        // a trailing piece shorter than an escape is skipped
        assertEquals("中", characterUtils.parseUnicodeToChinese("\\u4e2d\\u4e").toString());
    }

    @Test
    public void fileNamesRoundTripThroughRadixBytes() {
        for (String name : new String[]{"测试文件.txt", "readme.md", ".classpath"}) {
            // The names cover Chinese, plain and dot-leading cases. Each encoded form must pass
            // checkLegalBytes, encode to itself again and decode back to the exact name.
            String encoded = characterUtils.transformFileNameToSpecifyRadixByteString(name, CharacterUtils.DEFAULT_RADIX);
            assertTrue(encoded, CharacterUtils.checkLegalBytes(encoded));
            assertEquals(encoded, characterUtils.transformFileNameToSpecifyRadixByteString(encoded, CharacterUtils.DEFAULT_RADIX));
            assertEquals(name, CharacterUtils.transformSpecifyRadixBytesStringToFileName(encoded, CharacterUtils.DEFAULT_RADIX));
        }
        // two bytes make only one separator: too short to be recognised
        String shortName = characterUtils.transformFileNameToSpecifyRadixByteString("ab.txt", CharacterUtils.DEFAULT_RADIX);
        assertFalse(CharacterUtils.checkLegalBytes(shortName));
        assertNull(CharacterUtils.transformSpecifyRadixBytesStringToFileName(shortName, CharacterUtils.DEFAULT_RADIX));
        // Radix 0 yields null when encoding, while radix 35 in the decode call below throws
        // IllegalArgumentException.
        assertNull(characterUtils.transformFileNameToSpecifyRadixByteString("a", 0));
        try {
            CharacterUtils.transformSpecifyRadixBytesStringToFileName(shortName, 35);
            fail("radix 35 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void queriesFilesByContent() throws Exception {
        // top.txt has Hello only on its second line and deep.java lies in a subfolder, yet both
        // must be found. other.bin is never reported although its text matches.
        File top = write("top.txt", "x\nHello world", "UTF-8");
        File deep = write("sub/deep.java", "hello", "UTF-8");
        write("other.bin", "hello", "UTF-8");

        // case insensitive by default
        LinkedList<File> found = new LinkedList<>();
        characterUtils.queryFilesWithSpecifyContent(folder.getRoot(), "hello", found);
        assertEquals(new HashSet<>(Arrays.asList(top, deep)), new HashSet<>(found));

        found.clear();
        // With false as the fourth argument, deep.java in the subfolder drops out. top.txt,
        // matched only by ignoring case, is still found.
        characterUtils.queryFilesWithSpecifyContent(folder.getRoot(), "hello", found, false);
        assertEquals(Arrays.asList(top), found);

        // Exact-case matching now finds only deep.java, since top.txt spells Hello with a capital.
        characterUtils.setCaseInsensitive(false);
        found.clear();
        characterUtils.queryFilesWithSpecifyContent(folder.getRoot(), "hello", found);
        assertEquals(Arrays.asList(deep), found);
    }

    @Test
    public void replacesContentKeepingLinesAndEncoding() throws Exception {
        File file = write("a.txt", "foo line1\nsecond FOO\nthird\n", "UTF-8");
        // Matching ignores case, so FOO is replaced too, and every line is written back ending in
        // CRLF, the last one included.
        characterUtils.replaceBatchContent(file, "foo", "bar");
        assertEquals("bar line1\r\nsecond bar\r\nthird\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

        File gbk = write("gbk.txt", "旧的文字\n", "GBK");
        characterUtils.setEncoding("GBK");
        characterUtils.replaceBatchContent(gbk, "旧", "新");
        assertEquals("新的文字\r\n", new String(Files.readAllBytes(gbk.toPath()), Charset.forName("GBK")));

        // a charset that only decodes: the write fails and the original stays
        File kept = write("kept.txt", "foo\n", "UTF-8");
        // The exception must reach the caller, and the file must still hold its UTF-8 text with
        // its original LF ending.
        characterUtils.setEncoding("ISO-2022-CN");
        try {
            characterUtils.replaceBatchContent(kept, "foo", "bar");
            fail("written in a charset that cannot encode");
        } catch (UnsupportedOperationException expected) {
        }
        assertEquals("foo\n", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
    }

    @Test
    public void abandonsUselessCharacters() {
        HashSet<String> abandon = new HashSet<>(Arrays.asList(" ", ","));
        assertEquals("a中b", characterUtils.abandonUselessCharacter("a, 中 ,b", abandon));
    }
}
