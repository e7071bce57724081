/*
 * Provides file utilities built on a breadth-first walk with the Queue class: directory listings,
 * text reading and writing, tree copy and delete, extension renames, and splitting a large file
 * into numbered piece files and merging them back. The splitFile overloads compute inclusive byte
 * ranges, check them with FileSplit, and hand each range to cutFile. mergeFile finds pieces by the
 * name layout that splitFile writes, appends them in index order onto the lowest-numbered piece,
 * and then renames that piece to the original name or applies the conflict policy. The instance
 * fields encoding, delMergedFiles and conflictPolicy are shared settings that these methods read
 * on each call.
 */
package com.melnolor.assistantTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Assert;

public class FileUtils {

    /**
     * Chunk size in bytes for each read in cutFile and in the mergeFile append loop.
     */
    public final int READ_BYTES = 1024 * 10;
    /**
     * A piece name is SPLIT_BEGIN_FLAG, then the 1-based index, then SPLIT_END_FLAG, then the
     * original name, e.g. piece 2 of movie.avi is "__##BEGIN2__##ENDmovie.avi". Both mergeFile
     * overloads parse this layout, so pieces written under other flag values are not recognised.
     */
    public  final String SPLIT_BEGIN_FLAG = "__##BEGIN";
    public  final String SPLIT_END_FLAG = "__##END";

    /**
     * Charset name used by writeStrToFile and extractFileContent. replaceCharacter takes its own
     * charsets instead.
     */
    private String encoding = "utf-8";
    /**
     * Read by mergeFile: when true, each piece is deleted right after it has been fully appended.
     */
    private boolean delMergedFiles = true;


    public String getConflictPolicy() {
        return conflictPolicy;
    }

    public void setConflictPolicy(String conflictPolicy) {
        // Uses JUnit's Assert, so a name missing from OverWriteFilePolicy.POLICY_NAMES throws
        // AssertionError and leaves the current policy in place.
        Assert.assertTrue(Arrays.asList(OverWriteFilePolicy.POLICY_NAMES).indexOf(conflictPolicy) != -1);
        this.conflictPolicy = conflictPolicy;
    }

    /**
     * Passed to OverWriteFilePolicyFactory only when a merge's target name already exists.
     */
    private String conflictPolicy = "rename";



    public boolean isDelMergedFiles() {
        return delMergedFiles;
    }

    public void setDelMergedFiles(boolean delMergedFiles) {
        this.delMergedFiles = delMergedFiles;
    }


    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }


    protected void renameFileExtension(File rootFile,String extensionName){

        // Resolves to the getFiles(File) overload, so a plain-file root is renamed on its own and
        // directories themselves are never renamed.
        List<File> fileList = this.getFiles(rootFile);

        for(File file : fileList){
            String fileName = file.getName();

            // Only the text after the last dot is replaced, so "a.b.txt" with "md" becomes
            // "a.b.md". Names without a dot are skipped, and the result of renameTo is not
            // checked.
            int pointIndex = fileName.lastIndexOf(".");

            if(pointIndex == -1){
                continue;
            }

            file.renameTo(new File(file.getParentFile(),(fileName.substring(0,pointIndex)+"."+extensionName)));

        }

    }

    /**
     * Synchronized on this instance, so concurrent calls through one FileUtils write one at a
     * time.
     */
    public synchronized void writeStrToFile(String text, File file) throws IOException {

        if(file.isDirectory()){

            System.out.println("指定的文件应该是文件");

            return;

        }

        File parentFile = file.getParentFile();
        // Creates any missing parent directories first, because FileOutputStream cannot create
        // them.
        if(parentFile != null && !parentFile.exists()){

            parentFile.mkdirs();
        }



        // Opening the stream truncates existing content, so the file ends up holding exactly text
        // encoded with the current encoding.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file),encoding));

        try {
            writer.write(text);
        } finally {
            writer.close();
        }

    }


    public String getRelativePath(String path,String rootPath){

        // Both arguments are normalised the same way, so "./home/a/" and "home/a" count as the
        // same root.
        path = filterInsignificantCharacter(path);
        rootPath = filterInsignificantCharacter(rootPath);

        // The root may match anywhere in the path, not only at its start. For path "/home/a/b.txt"
        // and root "home/a/", both filter to "home/a/b.txt" and "home/a", the index is 0, and the
        // result is "/b.txt" with its leading separator kept.
        int index = path.indexOf(rootPath);

        if(index == -1){
            return null;
        }

        return path.substring(index+rootPath.length());

    }


    private String filterInsignificantCharacter(String path){


        path = path.trim();

        // Strips trailing dots and separators one character at a time, so "dir/./" becomes "dir".
        while (path.endsWith(".") || path.endsWith(File.separator) || path.endsWith("/")){

            path = path.substring(0,path.length()-1);

        }

        // Leading dots are stripped as well as separators, so both "./x" and ".x" become "x".
        while ( path.startsWith(".") || path.startsWith(File.separator) || path.startsWith("/") ){

            path = path.substring(1);

        }

        // Forward slashes become the platform separator, so input written with "/" still matches
        // on every platform.
        return  path.replace("/",File.separator);


    }

    /**
     * 删除指定文件夹下的数据
     * @param file 要删除的文件或文件夹
     * @return 全部删除成功时返回 true
     */
    public boolean fileDel(File file){
        ArrayList<File> fileList = getCompleteMenuList(file);

        // Walks the list backwards. getCompleteMenuList adds a directory before anything inside
        // it, so children are deleted before their parent. Deletion stops at the first failure and
        // returns false, leaving the rest in place.
        for(int i=fileList.size()-1;i>=0;i--){
            if(!fileList.get(i).delete()){
                return false;
            }
        }


        return true;

    }


    /**
     * Returns the root and every file and directory under it. An entry is added when it is
     * dequeued, and its children are enqueued only after that, so a parent always comes before its
     * contents.
     */
    public ArrayList<File> getCompleteMenuList(File file){
        ArrayList<File> fileList = null;
        if(file == null){
            throw new NullPointerException();
        }

        if(!file.exists()){
            throw new IllegalArgumentException("指定的文件不存在");
        }

        fileList = new ArrayList<File>();
        Queue<File> files = new Queue<File>();
        files.enQueue(file);


        File rootFile = null;
        File[] rootFileSubFiles = null;
        // The walk ends when deQueue yields null.
        while ( (rootFile=files.deQueue()) != null){
            fileList.add(rootFile);
            if(rootFile.isDirectory()){
                rootFileSubFiles = rootFile.listFiles();
                if(rootFileSubFiles != null && rootFileSubFiles.length > 0){
                    for(File file2 : rootFileSubFiles){
                        files.enQueue(file2);
                    }
                }
            }

        }

        return  fileList;


    }

    /**
     * Replaces oldStr with replaceStr in one file or in every file under a directory whose name
     * ends with one of extendName. Each file is read with the charset passed as newCharSet and
     * written back in place with oldCharSet.
     */
    public  void replaceCharacter(File root,String oldCharSet,String newCharSet,String oldStr,String replaceStr,String... extendName){
        BufferedWriter bw = null;
        BufferedReader br = null;
        ArrayList<File> htmlFiles = new ArrayList<File>();
        if(!root.isFile()){
            // With no extension names, isFileAccept rejects everything, so a directory root yields
            // no files.
            htmlFiles = this.getFiles(root, extendName);
            // 根目录不存在时没有可替换的文件
            if(htmlFiles == null){
                return;
            }
        } else {
            htmlFiles.add(root);
        }

        StringBuffer buffer = null;
        for(File htmlFile : htmlFiles){
            buffer = new StringBuffer();
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(htmlFile),newCharSet));
                String str = null;
                while((str=br.readLine()) != null){
                    // Replacement runs line by line, so an oldStr that spans a line break never
                    // matches. Every line, including the last, is rewritten with a CRLF ending.
                    buffer.append(str.replace(oldStr, replaceStr)).append('\r').append('\n');
                }
                br.close();

                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlFile),oldCharSet));
                bw.write(buffer.toString());
                bw.close();
                System.out.println(htmlFile.getAbsoluteFile()+"替换完成");
            } catch (IOException e) {
                // An IOException affects only the current file; the loop goes on to the next one.
                e.printStackTrace();
            }
        }


    }

    /**
     * Lists the non-directory files under rootFile, at any depth, whose names end with one of
     * extendNames. Directories themselves are never returned.
     */
    public ArrayList<File> getFiles(File rootFile,String...extendNames){
        ArrayList<File> fileList = new ArrayList<File>();
        File[] files = null;
        File file = null;
        Queue<File> queue = null;
        // Returns null rather than an empty list when the root is missing or is a plain file, so
        // callers must check for null.
        if(rootFile == null || !rootFile.exists() || rootFile.isFile()) {
            return null;
        }

        queue = new Queue<File>();
        queue.enQueue(rootFile);

        while (!queue.isEmpty()){
            file = queue.deQueue();
            files = file.listFiles();
            if(files != null && files.length > 0){
                for(File subFile : files){
                    if(subFile.isDirectory()){
                        queue.enQueue(subFile);
                    } else {
                        if(isFileAccept(subFile,extendNames)){
                            fileList.add(subFile);
                        }
                    }
                }

            }
        }

        return fileList;
    }

    /**
     * Returns null for a missing file or a directory. Read and close errors propagate to the
     * caller.
     */
    public String extractFileContent(File file,boolean... containsSplit) throws Exception{

        StringBuilder result = new StringBuilder();
        if(file.exists() && !file.isDirectory()) {
            BufferedReader reader = null;

                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),encoding));
                String str = null;

            try {
                while ((str = reader.readLine()) != null) {
                    result.append(str);
                    // Line breaks are kept as CRLF only when the first flag is true; otherwise
                    // lines are joined with nothing between them.
                    if (containsSplit.length > 0 && containsSplit[0]) {
                        result.append("\r\n");
                    }
                }
            } catch (IOException e) {

                throw e;
            }finally {
                if(reader != null) {
                    reader.close();
                }

            }

        } else {
            return null;
        }

        return result.toString();

    }

    public boolean isEmpty(CharSequence c){
        if(c == null){
            return true;
        }
        String s = c.toString();
        // Whitespace-only text also counts as empty.
        return s.trim().length() == 0;
    }
    public boolean isFileAccept(File file,String...extendNames){
        boolean result = false;
        for(String extType : extendNames) {
            // Plain case-insensitive suffix test with no dot added, so "mp4" accepts "clip.MP4"
            // and also "clipmp4".
            if (file.getName().toLowerCase().endsWith(extType.toLowerCase())) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Grows the file by length bytes past its old end and fills them with random values from 0 to
     * 127. Errors are printed, not thrown.
     */
    public void addExtraLengthBytes(File file,int length){
        RandomAccessFile raf = null;
        try{
            raf = new RandomAccessFile(file,"rw");
            raf.seek(0); //游标置于开头

            long preRafLength = raf.length();//获取文件长度
            // The old length is saved first, so the write starts exactly where the original
            // content ended.
            raf.setLength(raf.length()+length);

            raf.seek(preRafLength);
            byte[] extraBytes = new byte[length];
            Random random = new Random();
            for(int i=0;i<extraBytes.length;i++){

                extraBytes[i] = (byte)random.nextInt(128);
            }
            raf.write(extraBytes);

            raf.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }


    //把一个较大的文件拆分成指定数量的文件，先算出每个分割文件的起止位置，再逐个切割

    public void splitFile(File f,int splitFiles){
        // Adding 1 to the quotient makes splitFiles ranges always cover the whole file. For length
        // 10 and 3 pieces the interval is 4, giving ranges [0,3], [4,7] and [8,9]. A splitFiles of
        // 0 throws ArithmeticException. An empty file gives no ranges and no pieces.
        long intervalLength = f.length()/splitFiles+1;
        long cuPointer = 0;
        BeginEnd splitParam = null;
        ArrayList<BeginEnd> fileSplitParams = new ArrayList<BeginEnd>();
        for(;cuPointer<f.length();cuPointer+=intervalLength){
            // The last range is clamped to the final byte, so it can be shorter than the others.
            if(cuPointer+intervalLength>=f.length()){
                splitParam = new BeginEnd(cuPointer,f.length()-1);
            } else {
                splitParam = new BeginEnd(cuPointer,cuPointer+intervalLength-1);
            }
            fileSplitParams.add(splitParam);

        }

        this.splitFile(f,fileSplitParams);
    }


    /**
     * Writes one piece per range into f's directory. Pieces are numbered from 1 in list order, and
     * the original file is left unchanged.
     */
    public void splitFile(File f,final ArrayList<BeginEnd> fileSplitParam){
        //参数合理性校验
        FileSplit fileSplit = new FileSplit(f,fileSplitParam);

        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(f,"rw");



            for(int i=0;i<fileSplitParam.size();i++){
                cutFile(raf,fileSplitParam.get(i),new File(f.getParent(),SPLIT_BEGIN_FLAG+(i+1)+SPLIT_END_FLAG+f.getName()));
            }

            raf.close();

        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the inclusive range param.begin..param.end of raf into newFile, which is created or
     * resized to exactly that length.
     */
    public void cutFile(RandomAccessFile raf,BeginEnd param,File newFile){


        RandomAccessFile newFileRaf = null;
        try {
            newFileRaf = new RandomAccessFile(newFile,"rw");

            // Both bounds are inclusive, so range [4,7] gives a 4-byte piece.
            newFileRaf.setLength(param.end-param.begin+1);

            newFileRaf.seek(0);

            raf.seek(param.begin);

            byte[] bytes = new byte[READ_BYTES];

            int perReadLength = 0;

            long totalLength = 0;
            while (totalLength < newFileRaf.length()){

                perReadLength = raf.read(bytes);
                // Clamps the final read to the bytes still needed. For range [8,9] the first read
                // may return up to 10240 bytes, but only 2 are written.
                if((perReadLength+totalLength)>=newFileRaf.length()){
                    perReadLength = (int)(newFileRaf.length()-totalLength);
                }
                newFileRaf.write(bytes,0,perReadLength);

                totalLength += perReadLength;

            }


            newFileRaf.close();



        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inclusive byte range of one piece. The constructor rejects begin greater than end, and a
     * range with begin equal to end is a single byte.
     */
    private class BeginEnd{
        long begin;
        long end;
        BeginEnd(long begin,long end){
            this.begin = begin;
            this.end = end;

            if(begin > end){
                throw new IllegalArgumentException("unaccepted index file");
            }
        }

    }



    /**
     * Finds piece files anywhere under root and merges each distinct original once, inside the
     * directory that holds its pieces.
     */
    public void mergeFile(File root){
        // This Java assert is checked only when assertions are enabled, so normally a plain-file
        // root is not rejected here and is scanned as a single file.
        assert  root.isDirectory();

        List<File> fileList = this.getFiles(root);

        Map<String,File> fpMap = new HashMap<>();
        // The original name is everything after the first end flag. The map is keyed by the
        // original file's path, so one merge runs per directory for each original name.
        Pattern splitPattern = Pattern.compile("^"+SPLIT_BEGIN_FLAG+"\\d+"+SPLIT_END_FLAG);
        Matcher splitMatcher = null;
        int endIndex = 0;
        String fileName = null;
        String originFileName = null;
        for(File file : fileList){

            fileName = file.getName();

            splitMatcher = splitPattern.matcher(fileName);
            if(splitMatcher.find()){
                endIndex = fileName.indexOf(SPLIT_END_FLAG);
                endIndex += SPLIT_END_FLAG.length();
                originFileName = fileName.substring(endIndex);
                String originFilePath = new File(file.getParentFile(),originFileName).getPath();
                // Only the first piece seen for an original records the directory. Every piece of
                // that original shares the same parent, so the value is the same either way.
                if(!fpMap.containsKey(originFilePath)){
                    fpMap.put(originFilePath,file.getParentFile());
                }
            }
        }

        Iterator<String> originFileNameIte = fpMap.keySet().iterator();
        File originFileParentDir = null;
        while (originFileNameIte.hasNext()){
            String originFilePath = originFileNameIte.next();
            originFileParentDir = fpMap.get(originFilePath);


            this.mergeFile(new File(originFilePath).getName(),originFileParentDir);
        }


    }

    /**
     * Merges the pieces of originFileName that sit directly in dir. Pieces in subdirectories are
     * ignored.
     */
    public void mergeFile(String originFileName,File dir){

        //判断是否能够开始合并
        if(!dir.isDirectory()){
            return;
        }

        // TreeMap keeps the pieces sorted by numeric index, so piece 10 comes after piece 9, not
        // after piece 1.
        TreeMap<Integer,File> fileMap = new TreeMap<>();

        Pattern splitPattern = Pattern.compile("^"+SPLIT_BEGIN_FLAG+"(\\d+)"+SPLIT_END_FLAG);
        Matcher splitMatcher = null;

        File[] files = dir.listFiles();
        for(File f : files){
            if(!f.isDirectory()) {
                splitMatcher = splitPattern.matcher(f.getName());
                // 只收集属于当前原文件的分割文件
                if (splitMatcher.find() && f.getName().substring(splitMatcher.end()).equals(originFileName)) {
                    fileMap.put(Integer.valueOf(splitMatcher.group(1)), f);

                }
            }
        }

        // Nothing is done for fewer than two pieces, so a lone piece keeps its piece name.
        if(fileMap.size() < 2){
            return;
        }

        File file = fileMap.get(fileMap.firstKey());

        Set<Integer> keySet = fileMap.keySet();
        RandomAccessFile main = null;
        RandomAccessFile branch = null;

        Iterator<Integer> ite = keySet.iterator();

        // The indices must be consecutive, but need not start at 1. Missing pieces stop the merge
        // before any byte is touched.
        if(!this.checkValidate(keySet)){

            System.out.println(new File(dir,originFileName).getAbsolutePath()+"文件不完整");
            return;
        }


        // The lowest-indexed piece is the target and is not read. Every later piece is appended to
        // it in index order and then deleted if delMergedFiles is set. A piece that fails to
        // append is kept, and the merge stops there.
        ite.next();
        while (ite.hasNext()){
            File branchFile = fileMap.get(ite.next());
            boolean appended = false;
            long length = file.length();
            try {
                main = new RandomAccessFile(file,"rw");
                branch = new RandomAccessFile(branchFile,"r");
                byte[] bytes = new byte[READ_BYTES];
                int perReadBytes = 0;
                // The target is extended before copying; the finally block restores the old length
                // if the copy does not finish.
                main.setLength(length+branchFile.length());
                main.seek(length);

                // Reads until read returns -1 at end of file. A read never returns 0 here because
                // the buffer is never empty.
                while ((perReadBytes=branch.read(bytes)) > 0){
                    main.write(bytes,0,perReadBytes);
                }
                appended = true;

            } catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    if(branch != null) branch.close();
                    if(main != null){
                        // 追加失败时截去已追加的部分, 再次合并时从这一块继续
                        if(!appended) main.setLength(length);
                        main.close();
                    }
                    if(delMergedFiles && appended){
                        branchFile.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(!appended){
                System.out.println(new File(dir,originFileName).getAbsolutePath()+"文件合并失败");
                return;
            }
        }

        File originFile = new File(file.getParentFile(),originFileName);

        // The first piece now holds all the data. If the original name is free, that piece is
        // simply renamed to it; otherwise the configured policy decides.
        if(originFile.exists()){
            //如果之前文件已经存在，则要根据指定的覆盖文件策略来进行，默认为重新命名文件的方式
            OverWriteFilePolicy op =  new OverWriteFilePolicyFactory().getOverWriteFilePolicy(conflictPolicy,originFile,file);

            if(!op.overWrite()){
                System.out.println(originFile.getAbsolutePath()+"文件合并失败");
            }

        } else {
            file.renameTo(originFile);
        }


    }

    /**
     * Checks that the sorted indices rise by exactly one each step. Indices 1,2,4 fail at 4, where
     * 3 was expected. Callers must pass a set that is not empty, because the first next() has no
     * guard.
     */
    private boolean checkValidate(Set<Integer> set){
        Iterator<Integer> ite = set.iterator();
        int pre = ite.next();
        while (ite.hasNext()){
            if(ite.next()!=pre+1){
                return false;
            }
            pre++;
        }
        return true;
    }


    /**
     * Splits every file under root that is larger than maxSplitUnit, at any depth.
     */
    public void splitMaxFile(File root,final long maxSplitUnit){

        List<File> files = this.getFiles(root);

        for(File f : files){
            if(f.length() > maxSplitUnit){
                // The piece count is length / max + 1, which keeps each piece within the limit.
                // Length 250 with max 100 gives 3 pieces of 84, 84 and 82 bytes.
                this.splitFile(f,(int)(f.length()/maxSplitUnit+1));
            }
        }

    }

    public final static long DEFAULT_MAX_SPLIT_UNIT = 4284229877L;

    /**
     * Its constructor checks that the ranges are contiguous and in order, starting at byte 0 and
     * ending at the file's last byte. Otherwise it throws IllegalArgumentException. IOExceptions
     * are only printed.
     */
    private class FileSplit{
        File f;
        ArrayList<BeginEnd> fileSplit;
        FileSplit(File f,ArrayList<BeginEnd> fileSplit){
            this.f = f;
            boolean isvalidate = true;
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(f, "r");
                long size = raf.length();
                long cuIndex = -1l;
                Iterator<BeginEnd> iterator = fileSplit.iterator();
                BeginEnd be = null;
                while (iterator.hasNext()) {
                    be = iterator.next();
                    // Starting cuIndex at -1 makes the first range begin at 0, and each later
                    // range begin right after the previous end.
                    if(be.begin != cuIndex+1){
                        isvalidate = false;
                        break;
                    }
                    cuIndex = be.end;
                }

                raf.close();
                // A list that ends early, such as [0,3] for a 10-byte file, fails because cuIndex
                // is not size - 1.
                if (!isvalidate || cuIndex != size-1) {
                    throw new IllegalArgumentException("illegal file split params");
                }

            } catch (IOException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Renames files ending in ".hd2" to the same base name with ".mp4". Only direct children of
     * file are handled, not subdirectories.
     */
    public void operation(File file){
        File[] files = file.listFiles();
        File cuFile = null;
        String targetType = "mp4";
        for(int i=0;i<files.length;i++) {
            cuFile = files[i];
            if (cuFile.getName().toLowerCase().endsWith(".hd2")) {
                int index = cuFile.getName().lastIndexOf(".");
                cuFile.renameTo(new File(cuFile.getParent(), (cuFile.getName().substring(0, index) + "." + targetType)));
            }
        }
    }

    /**
     * newFile is the destination. It returns false without renaming when both paths resolve to the
     * same absolute path; otherwise it returns the result of renameTo.
     */
    public boolean fileRename(File newFile,File file) {
        if(newFile.getAbsolutePath().equals(file.getAbsolutePath())){
            return false;
        }
        return file.renameTo(newFile);
    }

    /**
     * Deletes empty directories under root, and root itself if it ends up empty.
     */
    public void deleteEmptyFileFolder(File root){
        ArrayList<File> files = getCompleteMenuList(root);
        File file = null;

        // Going backwards handles children before parents, so a directory that holds only empty
        // directories is emptied first and then deleted too. For a/b with b empty, b goes first
        // and then a.
        for(int i=files.size()-1;i>=0;i--){
            file = files.get(i);
            if(file.isDirectory() && (file.listFiles() == null || file.listFiles().length == 0)){
                file.delete();
            }

        }
    }

    /**
     * Unlike the filtered overloads, it throws on a null root and returns a one-element list for a
     * plain file. A root that does not exist gives an empty list, because listFiles returns null
     * for it.
     */
    public ArrayList<File> getFiles(File root) {

        ArrayList<File> files = new ArrayList<File>();
        File[] fileList = null;
        File dirFile = null;
        if (root == null) {
            throw new NullPointerException();
        }

        Queue<File> tempFiles = new Queue<File>();
        tempFiles.enQueue(root);

        if (root.isFile()) {
            files.add(root);
            return files;
        }

        while (!tempFiles.isEmpty()) {

            dirFile = tempFiles.deQueue();
            int subFileCounts = 0;


            //dirFile 不可能是文件，因为队列中的元素都是经过文件判断的
            fileList =dirFile.listFiles();

            if (fileList != null && (subFileCounts=fileList.length) > 0) {
                for (int i = 0; i < subFileCounts; i++) {

                    if (fileList[i].isDirectory()) {
                        tempFiles.enQueue(fileList[i]);


                    } else {
                        files.add(fileList[i]);

                    }

                }
            }
        }

        return files;
    }

    public CharSequence getFileBytes(File file){
        return getFileBytes(file,-1);
    }
    /**
     * Returns the file's bytes as unsigned decimal values, each followed by a space, so "AB" gives
     * "65 66 ". It reads all bytes for -1, or the last bytes bytes otherwise.
     */
    public CharSequence getFileBytes(File file,int bytes) {

        if (!file.exists()) {
            throw new NullPointerException();
        }

        if (file.isDirectory()) {
            return null;
        }

        StringBuilder temp = new StringBuilder();

        RandomAccessFile raf = null;

        int ch = 0;
        long fileLength = 0;
        try {
            raf = new RandomAccessFile(file, "r");
            fileLength = raf.length();

            // Requests above 20000 bytes return null without reading anything.
            if(bytes > 1000 * 20){
                raf.close();
                return null;
            }

            // Asking for more bytes than the file holds reads the whole file instead of failing.
            if(bytes > fileLength || bytes == -1){
                while ((ch = raf.read()) != -1) {
                    temp.append(ch+" ");
                }
            } else {
                // Seeks back from the end. For a 10-byte file and bytes = 3, bytes 7, 8 and 9 are
                // read.
                raf.seek(fileLength - bytes);
                for(int i=0; i<bytes;i++) {
                    ch = raf.read();
                    temp.append(ch +" ");
                }


            }
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp;


    }

    /**
     * 文件(文件夹)拷贝
     *
     * @param originalFile
     *            源文件
     * @param desFile
     *            目标目录
     */
    public boolean fileCopy(File originalFile, File desFile) {
        if(originalFile == null || desFile == null){
            throw new NullPointerException();
        }
        // desFile must be an existing directory. The source tree is recreated inside it under its
        // own name.
        if(!originalFile.exists() || !desFile.exists() || desFile.isFile()){
            return false;
        }


        boolean resInfo = false;
        final int BUFFER_BYTES = 10240;
        DataInputStream dis = null;
        DataOutputStream dos = null;

        ArrayList<File> originalFiles = null;
            File newFile = null;

            try {
                originalFiles = this.getCompleteMenuList(originalFile);

                for (File file : originalFiles) {

                    // The copy path is the path relative to the source's parent. For source
                    // /data/x, the file /data/x/y/z becomes desFile/x/y/z.
                    String prefix = originalFile.getAbsoluteFile().getParentFile().toPath()
                            .relativize(file.getAbsoluteFile().toPath()).toString();
                    newFile = new File(desFile, prefix);

                    // A directory always comes before its contents in the list, so it is created
                    // before any file inside it is copied.
                    if (file.isDirectory()) {
                        newFile.mkdirs();
                    } else {
                        dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
                        dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(newFile)));

                        byte[] bytes = new byte[BUFFER_BYTES];
                        int readCounts = 0;
                        while ((readCounts = dis.read(bytes)) != -1) {

                            dos.write(bytes, 0, readCounts);
                        }
                        dis.close();
                        dos.flush();
                        dos.close();
                    }

                }
                // True only when every entry was copied. The first exception stops the copy and
                // leaves what was written so far.
                resInfo = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return resInfo;

    }
    /**
     * Pairs a file with its depth, where the root is level 1 and its direct children are level 2.
     */
    private class FileWithLevel{
        File file;
        int level;
        FileWithLevel(File file,int level){
            this.file = file;
            this.level = level;
        }
        @Override
        public String toString(){
            return "file="+file.getAbsolutePath()+"  level="+level;
        }
    }


    /**
     * Like the suffix-filtered getFiles, but it stops at a given depth and throws
     * IllegalArgumentException instead of returning null for a bad root. levelRange 2 returns only
     * matching files directly inside root; levelRange 1 returns nothing.
     */
    public ArrayList<File> getFiles(File root,int levelRange,String...extendNames) {

        ArrayList<File> files = new ArrayList<File>();

        Queue<FileWithLevel> queue = new Queue<FileWithLevel>();
        if(root == null || !root.exists() || root.isFile()){
            throw  new IllegalArgumentException("illegal argument,bt must be a directory");
        }

        queue.enQueue(new FileWithLevel(root,1));



        while (!queue.isEmpty()){

            FileWithLevel cuFileWithLevel = queue.deQueue();

            // Dequeuing an entry deeper than the limit ends the whole walk, not just that branch.
            if(cuFileWithLevel.level > levelRange){
                break;
            }

            File cuFile = cuFileWithLevel.file;
            File[] curFileSubFiles = null;

            if(cuFile.isDirectory()){

                curFileSubFiles = cuFile.listFiles();
                if(curFileSubFiles != null && curFileSubFiles.length > 0){

                    for(File subFile : curFileSubFiles){



                        FileWithLevel fwl = new FileWithLevel(subFile,cuFileWithLevel.level+1);
                        if(subFile.isDirectory()){

                            queue.enQueue(fwl);

                        } else {

                            if(this.isFileAccept(subFile,extendNames)) {
                                // Files sit one level below the directory being listed, so a file
                                // past the limit is skipped even though its directory was within
                                // it.
                                if(fwl.level > levelRange){
                                    continue;
                                }
                                files.add(subFile);
                            }

                        }
                    }
                }
            }

        }

        return files;
    }


}
