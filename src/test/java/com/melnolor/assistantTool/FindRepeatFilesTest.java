/*
 * Builds a tree of duplicate and near-duplicate files before each test and checks
 * FindRepeatFiles.getUniqueFileMapSet. The checks cover the map it returns, the result.txt it
 * writes, and which copies survive under the mode given or the choice typed on standard input.
 */
package com.melnolor.assistantTool;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindRepeatFilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File a, aCopy, aDeep, b, bCopy, unique;

    private File write(String name, String text) throws Exception {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    @Before
    public void makeFiles() throws Exception {
        a = write("a.pdf", "same content A");
        aCopy = write("x/a2.pdf", "same content A");
        aDeep = write("x/y/z/a3.pdf", "same content A");
        b = write("b.mp3", "bb");
        bCopy = write("x/b2.mp3", "bb");
        // u.pdf has the same length as the A files and differs only in its last character, so it
        // must be told apart by content.
        unique = write("u.pdf", "same content B");
    }

    /**
     * Merges each key with its set and returns the group holding member, so the checks do not
     * depend on which copy became the key. When no group holds member, an empty set comes back.
     */
    private static HashSet<File> group(HashMap<File, HashSet<File>> result, File member) {
        for (File key : result.keySet()) {
            HashSet<File> group = new HashSet<>(result.get(key));
            group.add(key);
            if (group.contains(member)) return group;
        }
        return new HashSet<>();
    }

    @Test
    public void writesDuplicateGroupsToResultFile() throws Exception {
        // result.txt is written to the working folder, so it is deleted afterwards.
        File resultFile = new File("result.txt");
        try {
            HashMap<File, HashSet<File>> result = new FindRepeatFiles().getUniqueFileMapSet(folder.getRoot(), 2);
            // There are two groups, the three A copies and the two mp3 copies. Every path in them
            // appears in result.txt, and u.pdf's does not.
            assertEquals(2, result.size());
            assertEquals(new HashSet<>(Arrays.asList(a, aCopy, aDeep)), group(result, a));
            assertEquals(new HashSet<>(Arrays.asList(b, bCopy)), group(result, b));
            String text = new String(Files.readAllBytes(resultFile.toPath()), "UTF-8");
            for (File file : Arrays.asList(a, aCopy, aDeep, b, bCopy)) {
                assertTrue(text.contains(file.getAbsolutePath()));
            }
            assertFalse(text.contains(unique.getAbsolutePath()));
        } finally {
            resultFile.delete();
        }
    }

    private int remaining(File... files) {
        int count = 0;
        for (File file : files) if (file.exists()) count++;
        return count;
    }

    @Test
    public void keepsFirstOfEachGroupWithChoiceTypedOnStandardInput() throws Exception {
        // equal length, different only at a byte between the offsets 100000 apart
        byte[] bytes = new byte[200000];
        File big = new File(folder.getRoot(), "big.mkv"), other = new File(folder.getRoot(), "other.mkv");
        Files.write(big.toPath(), bytes);
        bytes[1] = 1;
        Files.write(other.toPath(), bytes);
        InputStream in = System.in;
        // With no mode, a choice is read from standard input, here 1. The real stream is restored
        // afterwards so that later tests are unaffected.
        System.setIn(new ByteArrayInputStream("1\n".getBytes()));
        try {
            new FindRepeatFiles().getUniqueFileMapSet(folder.getRoot());
        } finally {
            System.setIn(in);
        }
        assertEquals(1, remaining(a, aCopy, aDeep));
        assertEquals(1, remaining(b, bCopy));
        // u.pdf and both .mkv files must all remain.
        assertEquals(3, remaining(unique, big, other));
    }

    @Test
    public void keepsDeepestFileOfFilteredGroups() throws Exception {
        FindRepeatFiles findRepeatFiles = new FindRepeatFiles();
        // Only pdf files are considered, so the mp3 pair is neither reported nor touched, and mode
        // 3 keeps aDeep, the deepest copy.
        findRepeatFiles.setExtentionNameList(new ArrayList<>(Arrays.asList("pdf")));
        HashMap<File, HashSet<File>> result = findRepeatFiles.getUniqueFileMapSet(folder.getRoot(), 3);
        assertEquals(1, result.size());
        assertEquals(1, remaining(a, aCopy, aDeep));
        assertTrue(aDeep.exists());
        assertEquals(3, remaining(b, bCopy, unique));
    }
}
