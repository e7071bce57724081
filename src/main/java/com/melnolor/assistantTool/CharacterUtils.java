package com.melnolor.assistantTool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a summary or statistics of character
 * data
 */
public class CharacterUtils {

    public static final String  DEFAULT_CHARACTER_CODE = "UTF-8";
    public static final int     DEFAULT_RADIX     = 34;

    private String     encoding              = DEFAULT_CHARACTER_CODE;
    private boolean    isCaseInsensitive     = true;

    private FileUtils  fileUtils              = new FileUtils();

    /**
     * files extension names
     */
    private String[] fileNamesExtensions       = {"java","txt", "xml", "properties", "classpath", "idea"};

    public boolean isCaseInsensitive() {
        return isCaseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        isCaseInsensitive = caseInsensitive;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String[] getFileNamesExtensions() {
        return fileNamesExtensions;
    }

    public void setFileNamesExtensions(String[] fileNamesExtensions) {
        this.fileNamesExtensions = fileNamesExtensions;
    }
    /**
     * check if a character is chinese or not
     * @param ch character
     * @return true means is chinese, false means not is chinese
     */
    public boolean isChinese(int ch){
        // Accepts the inclusive range 0x4E00 to 0x9FA5; anything outside, including ASCII, returns
        // false.
        return (ch >= Integer.parseInt("4e00", 16)) && (ch <= Integer.parseInt("9fa5",16));
    }

    /**
     * check if a String is Entire chinese or not
     * @param str String
     * @return true means Entire is chinese, false means not is chinese
     */
    public boolean isChinese(String str){
        // An empty string passes the loop and returns true.
        for(int i =0; i < str.length(); i++){
            if(!isChinese(str.charAt(i))){
                return false;
            }
        }

        return true;
    }

    /**
     * check if a String is Entire english or not
     * @param str String
     * @return true means Entire is english, false means not is english
     */
    public boolean isEnglishContent(String str) {
        // Only the letters a to z pass after lowercasing, so digits, spaces and punctuation return
        // false; an empty string returns true.
        str = str.toLowerCase();
        for(int i = 0; i < str.length(); i++ ){
            if((str.charAt(i) < 'a') || (str.charAt(i) > 'z')){
                return false;
            }

        }
        return true;
    }
    /**
     * convert character to unicode
     * @param stringBuilder  StringBuilder
     * @return StringBuilder
     */
    public StringBuilder parseCharacterToUnicode(CharSequence stringBuilder){
        StringBuilder valueStr = new StringBuilder();
        for(int i = 0; i < stringBuilder.length(); i++){
            int ch = stringBuilder.charAt(i);
            valueStr.append(String.format("\\u%04x", ch));
        }
        return valueStr;
    }

    /**
     *
     * convert chinese unicode to chinese
     * @param chineseChar  StringBuilder
     * @return StringBuilder
     */
    public StringBuilder parseUnicodeToChinese(String chineseChar){
        StringBuilder valueStr = new StringBuilder();
        // A trailing piece shorter than six characters cannot be an escape and is skipped.
        for(int i = 0; i + 6 <= chineseChar.length(); i+=6){
            String  chinese = chineseChar.substring(i, i +  6);
            if(chinese.startsWith("\\u")){
                int unicode =   Integer.parseInt(chinese.substring(2), 16);
                if(isChinese(unicode)){
                    valueStr.append((char)unicode);
                }
            }
        }
        return valueStr;
    }

    /**
     * transform file name to specify radix byte-string
     * @param filename file name
     * @param radix radix range[1,65533]
     * @return the specify radix byte-string
     */
    public String transformFileNameToSpecifyRadixByteString(String filename, int radix){
        // Out-of-range radix returns null rather than throwing.
        if(radix <1 || radix > (1<<16) -3){
            return null;
        }
        // A name that already passes checkLegalBytes is returned unchanged, so encoding it twice
        // has no further effect.
        if(checkLegalBytes(filename)){
            return filename;
        }
        String radixStr         = "";
        // For radix 34 (DEFAULT_RADIX) the separator is "z" (35) and the negative flag is "y"
        // (34). Base-34 digits stop at 'x', so neither letter can appear inside an encoded byte.
        String byteSplit        = Integer.toString(radix+1,36);
        String negativeFlag     = Integer.toString(radix, 36);
        int index = filename.lastIndexOf(".");
        //suppose extension would short
        String extensionName    = "";

        byte[] bytes = null;
        try {
            // index > 0 keeps a leading-dot name such as ".classpath" whole. The extension, dot
            // included, stays as plain text.
            if(index > 0){
                extensionName = filename.substring(index);
                bytes = filename.substring(0, index).getBytes(DEFAULT_CHARACTER_CODE);
            }else{
                bytes = filename.getBytes(DEFAULT_CHARACTER_CODE);
            }
            for(byte b : bytes){
                // UTF-8 bytes of multibyte characters are negative and are written as flag plus
                // magnitude. In radix 34, byte -28 becomes "ys" followed by "z".
                if(b < 0){
                    radixStr += negativeFlag + Integer.toString(Math.abs(b), radix) + byteSplit;
                }else{
                    radixStr += Integer.toString(Math.abs(b), radix) + byteSplit;
                }
            }
            // Drops the trailing separator, which is longer than one character from radix 35 on.
            if(radixStr.endsWith(byteSplit)){
                radixStr = radixStr.substring(0, radixStr.length() - byteSplit.length());
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is guaranteed in Java, so this branch does not run for
            // DEFAULT_CHARACTER_CODE.
            e.printStackTrace();
        }

        radixStr += extensionName;

        return radixStr;
    }

    /**
     * check whether is legal byte string
     * @param bytes byte string
     * @return if byte string is legal return true, otherwise false
     */
    public static boolean checkLegalBytes(String bytes){

        // Unlike the transforms, any dot, including a leading one, cuts off the rest. ".x" leaves
        // an empty string, which returns false.
        int lastPointIndex = bytes.lastIndexOf(".");
        int i = 0;
        int zCount = 0;
        //suppose extension would short
        if(lastPointIndex !=  -1){
            bytes = bytes.substring(0, lastPointIndex);
        }
        for(; i < bytes.length();i++){
            int ch = bytes.charAt(i);
            if(ch == 'z'){
                zCount++;
            }
            if((ch >= '0' && ch <= '9') || (ch >= 'a' && ch <= 'z')){
            }else {
                break;
            }
        }

        // Everything before the last dot must be 0-9 or lowercase a-z, with more than three 'z'.
        // In radix 34 that means at least four separators, so it needs five or more bytes. Shorter
        // encodings are not recognised.
        return i == bytes.length() && zCount > 3;
    }

    /**
     * transform special radix-bytes string  to file name
     * @param radixBytesStr special radix-bytes string
     * @param radix radix
     * @return if radixBytesStr is  legal return file name, otherwise null
     */
    public static String transformSpecifyRadixBytesStringToFileName(String radixBytesStr, int radix){
        // The range 3 to 34 keeps both the separator and the flag to a single base-36 digit. Only
        // radix 34 uses 'z' as the separator that checkLegalBytes counts.
        if(radix < 3 || radix > 34){
            throw new IllegalArgumentException("radix" + "必须在2和34之间");
        }
        if(!checkLegalBytes(radixBytesStr)){
            return null;
        }

        String byteSplit        = Integer.toString(radix+1,36);
        String negativeFlag     = Integer.toString(radix, 36);
        //suppose extension would short
        String extensionName    = "";
        int index = radixBytesStr.lastIndexOf(".");

        if(index > 0){
            extensionName = radixBytesStr.substring(index);
            radixBytesStr = radixBytesStr.substring(0, index);
        }
        // String.split discards trailing empty strings.
        String[] transformBytestStr = radixBytesStr.split(byteSplit);
        if(transformBytestStr.length < 1){
            return null;
        }
        byte[] bytes = new byte[transformBytestStr.length];
        int i = 0;
        for(String byteStr : transformBytestStr){

            if(byteStr.startsWith(negativeFlag)){
                // substring(1) assumes the negative flag is one character.
                byteStr = byteStr.substring(1);
                bytes[i++] = (byte)-Integer.valueOf(byteStr, radix).intValue();
            } else {
                // byteValue keeps only the low 8 bits, so values above 127 wrap.
                bytes[i++] = Integer.valueOf(byteStr, radix).byteValue();
            }
        }

        try {

            // Byte sequences that are not valid UTF-8 come back as replacement characters instead
            // of throwing.
            return new String(bytes, DEFAULT_CHARACTER_CODE) + extensionName;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * query files with specify content;
     * default search folder recursively
     * @param rootFile file or directory
     * @param content specify content
     * @param destFileList   destFileList
     * @throws Exception
     * @see #queryFilesWithSpecifyContent(java.io.File, String, java.util.LinkedList, boolean)
     */
    public void queryFilesWithSpecifyContent(File rootFile, String content, LinkedList<File> destFileList) throws Exception {
        queryFilesWithSpecifyContent(rootFile, content, destFileList, true);
    }

    /**
     * query files with specify content
     * @param rootFile file or directory
     * @param content specify content
     * @param destFileList   destFileList
     * @param recursive search folder recursively
     * @throws Exception
     */

    public void queryFilesWithSpecifyContent(File rootFile, String content,
                                             LinkedList<File> destFileList,boolean recursive) throws Exception {
        if(!rootFile.exists()){
            return;
        }
        // When isCaseInsensitive is true the pattern is compiled with CASE_INSENSITIVE. content is
        // treated as a regex.
        Pattern pattern =   isCaseInsensitive ? Pattern.compile(content, Pattern.CASE_INSENSITIVE ) : Pattern.compile(content);
        Matcher matcher     =   null;
        BufferedReader reader = null;
        // Only files with an accepted extension are read. A file is added once, at its first
        // matching line. Without recursive, only the files directly in a folder are searched.
        if(rootFile.isFile() && fileUtils.isFileAccept(rootFile, fileNamesExtensions)){
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(rootFile), encoding));
            String readL = null;
            while((readL = reader.readLine()) != null){
                matcher = pattern.matcher(readL);
                if(matcher.find()){
                    destFileList.add(rootFile);
                    break;
                }
            }

        }else if(rootFile.isDirectory()){
            File[] files = rootFile.listFiles();
            if(files != null){
                for(File subFile : files){
                    if(recursive || subFile.isFile())
                        queryFilesWithSpecifyContent(subFile, content,destFileList,recursive);
                }
            }
        }

        if(reader != null){
            reader.close();
        }
    }

    /**
     * batch replace the specify-content in a file,
     * if some reader error occur, in runtime occur exception, may be don't receive any
     * information about replacement.
     * @param rootFile
     * @param regex          content to be replaced
     * @param replacement    replace content
     * @throws Exception
     */
    public void replaceBatchContent(File rootFile, String regex, String replacement) throws Exception {
        // Directories return at once, so the query below only ever examines this single file.
        if(!rootFile.exists() || rootFile.isDirectory()){
            return;
        }
        LinkedList<File> destFileList = new LinkedList<File>();
        this.queryFilesWithSpecifyContent(rootFile, regex, destFileList);
        BufferedWriter writer = null;
        fileUtils.setEncoding(encoding);
        for(File file : destFileList){
            String extractContent = fileUtils.extractFileContent(file, true);
            // The replacement honours isCaseInsensitive, as the query above does.
            String replacedContent = Pattern.compile(regex, isCaseInsensitive ? Pattern.CASE_INSENSITIVE : 0)
                    .matcher(extractContent).replaceAll(replacement);
            // The new content is written beside the original, which is replaced only once that
            // write is complete. If writing fails, the original is left as it was.
            File replacedFile = new File(file.getParent(), file.getName() + ".replaced");
            try{
                writer =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(replacedFile), encoding));
                writer.write(replacedContent);
            }finally {
                if(writer != null){
                    writer.close();
                }
            }
            if (!file.delete()) {
                throw new Exception(file.getAbsolutePath() + "无法删除");
            }
            if (!replacedFile.renameTo(file)) {
                throw new Exception(replacedFile.getAbsolutePath() + "无法重命名");
            }

        }
    }

    /**
     * remove useless characters
     * @param abandonSet  the set of abandon character
     * @return            filterd content
     */
    public String abandonUselessCharacter(String content, HashSet<String> abandonSet){
        StringBuilder sb = new StringBuilder();
        for(int i =0; i < content.length(); i++){
            // Compares one UTF-16 unit at a time, so a surrogate pair is checked as two halves.
            if(!abandonSet.contains(content.substring(i, i+1))){
                sb.append(content.substring(i, i + 1));
            }
        }
        return sb.toString();
    }

}
