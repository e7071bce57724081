/*
 * Finds files with identical content under a directory, then reports or deletes the copies.
 * getUniqueFileMapSet lists the files and groups them by length. It calls isFileSame only on files
 * of equal length and builds a map from one kept file to the set of its copies; excludeUniqueFile
 * then drops the files that have no copies. The chosen action, taken from the argument or read
 * from standard input, either writes the map to result.txt, deletes every copy and keeps the key,
 * or keeps the most deeply nested file of each group. setExtentionNameList must be called before
 * the search for the listed extensions to be passed to fileUtils.getFiles.
 */
package com.melnolor.assistantTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindRepeatFiles
{
	/**
	 * Stays null until set; while null, the search calls getFiles without an extension list.
	 */
	private ArrayList<String> extentionNameList;
	/**
	 * Static, so it is shared by all instances; it supplies the file listing and the deletion used
	 * by saveFirstItemToDisk.
	 */
	private static FileUtils fileUtils = new FileUtils();

	public void setExtentionNameList(ArrayList<String> extentionNameList)
	{
		this.extentionNameList = extentionNameList;
	}

	/**
	 * 按照一定步长分块读取文件进行文件内容比较, 当两文件长度相等且内容相同时返回true, 否则返回false
	 * 
	 * @param file1
	 *            文件1
	 * @param file2
	 *            文件2
	 * @param step
	 *            步长, 即每次比较的块长
	 * @return 文件内容是否相同
	 */
	private boolean isFileSame(File file1, File file2, long... step)
	{
		// Files of different length are never the same. The files are compared in blocks of
		// stepSize bytes, so a true result means every byte matches. A read error gives false.
		if (file1.exists() && file2.exists())
		{
			RandomAccessFile randomFile1 = null;
			RandomAccessFile randomFile2 = null;
			// Used unless exactly one step is passed; with two or more steps only this default
			// applies.
			long stepSize = 1000;// 默认步长
			try
			{
				randomFile1 = new RandomAccessFile(file1, "r");
				randomFile2 = new RandomAccessFile(file2, "r");
				long file1Length = randomFile1.length();
				long file2Length = randomFile2.length();
				if (file1Length != file2Length)
				{
					return false;
				}
				if (step.length == 1)
					stepSize = step[0];
				// When the step is longer than the file, it becomes 1. Length 250000 with step
				// 100000 compares the blocks at offsets 0, 100000 and 200000.
				if (stepSize > file1Length)
					stepSize = 1;

				// The buffers are reused for every block, and only the first blockLength bytes are
				// compared, so bytes left from an earlier block never count.
				byte[] block1 = new byte[(int) stepSize];
				byte[] block2 = new byte[(int) stepSize];
				// For two empty files, stepSize drops to 1, the loop never runs, and the method
				// returns true.
				for (long i = 0; i < file1Length; i += stepSize)
				{
					// The last block can be shorter: with length 250000 and step 100000, 50000
					// bytes are read at offset 200000.
					int blockLength = (int) Math.min(stepSize, file1Length - i);
					randomFile1.seek(i);
					randomFile2.seek(i);
					// readFully throws EOFException if a file got shorter after its length was
					// read; that is an IOException, so the result is false.
					randomFile1.readFully(block1, 0, blockLength);
					randomFile2.readFully(block2, 0, blockLength);
					if (!Arrays.equals(block1, 0, blockLength, block2, 0, blockLength))
					{
						return false;
					}
				}
			} catch (IOException e)
			{
				e.printStackTrace();
				return false;
			} finally
			{
				// Also runs after the early returns, so the open files are closed on those paths
				// too.
				if (randomFile1 != null)
				{
					try
					{
						randomFile1.close();
						if (randomFile2 != null)
						{
							randomFile2.close();
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		} else
		{
			return false;
		}
		// Reached only when every block matched.
		return true;
	}






	/**
	 * 其使用一定步长分块读取文件进行文件内容比较来验证文件内容是否相等
	 * 
	 * @param rootFile
	 *            需要进行文件的寻找的目标目录
	 * @param choiceArray
	 *            不重复文件保存选项 <br/>
	 *            1: 只保存重复文件中的第一项 <br/>
	 *            2: 结果保存到result.txt <br/>
	 *            3: 保存最深路径的文件，在同一指定目录下，如果层级都相同则任意保存一个 <br/>
	 *            4:退出程序 <br/>
	 * @return 以唯一文件为key, 重复文件的{@link File}对象的集合为value的<br>
	 *         查询结果的{@link HashMap}对象
	 * 
	 */
	public HashMap<File, HashSet<File>> getUniqueFileMapSet(File rootFile, int... choiceArray)
	{
		// 存放查询返回结果的hashmap对
		HashMap<File, HashSet<File>> uniqueFileMap = new HashMap<File, HashSet<File>>();
		// 查找目录是否存在
		if (!rootFile.exists())
			return uniqueFileMap;
		// 获取root下的所有文件
		ArrayList<File> totalFiles = extentionNameList != null
				? fileUtils.getFiles(rootFile, extentionNameList.toArray(new String[0]))
				: fileUtils.getFiles(rootFile);
		// 创建按照文件长度分类存放的hashmap对
		HashMap<Long, HashSet<File>> fileLengthMap = new HashMap<Long, HashSet<File>>();
		HashSet<File> fileSet = null;
		// 将所有文件按照长度分类
		for (File file : totalFiles)
		{
			// 排除目录
			if (file.isDirectory())
				continue;
			// Grouping by length means only files of equal length are compared byte by byte: with
			// lengths 10, 10 and 20, only the two 10-byte files are compared.
			long fileLength = file.length();
			if (fileLengthMap.containsKey(fileLength))
			{
				fileSet = fileLengthMap.get(fileLength);
				fileSet.add(file);
			} else
			{
				fileSet = new HashSet<File>();
				fileSet.add(file);
				fileLengthMap.put(fileLength, fileSet);
			}
		}

		// 查找每一长度下文件内容均不相同的文件
		Iterator<Long> fileLengthIterator = fileLengthMap.keySet().iterator();
		int i = 0;
		int j = 0;
		while (fileLengthIterator.hasNext())
		{
			fileSet = fileLengthMap.get(fileLengthIterator.next());
			// 初始化文件对象使用的数组
			File[] lengthFiles = new File[fileSet.size()];
			// 将set集合中的元素导入到数组中
			fileSet.toArray(lengthFiles);
			// 将数组对象转换为列表对象
			List<File> lengthFileList = Arrays.asList(lengthFiles);
			// 创建和列表长度相同的布尔数组来保存每一项的访问状态
			boolean[] isFileVisitedArray = new boolean[lengthFileList.size()];

			// 初始化布尔数组
			for (i = 0; i < isFileVisitedArray.length; i++)
			{
				isFileVisitedArray[i] = false;
			}

			// Each unvisited file becomes a key and collects the later unvisited files equal to
			// it; matched files are marked visited so they never become keys or get compared
			// again. With files A, B and C where A equals C, A maps to {C} and B maps to {}.
			for (i = 0; i < isFileVisitedArray.length; i++)
			{
				if (!isFileVisitedArray[i])
				{
					// 保持已访问状态
					isFileVisitedArray[i] = true;
					File currentFile = lengthFileList.get(i);
					// The key is whichever file comes first in the HashSet's iteration order, not
					// by path or name.
					uniqueFileMap.put(currentFile, new HashSet<File>());
					for (j = i + 1; j < isFileVisitedArray.length; j++)
					{
						if (!isFileVisitedArray[j] && isFileSame(currentFile, lengthFileList.get(j), 100000))
						{
							uniqueFileMap.get(currentFile).add(lengthFileList.get(j));
							// 保持已访问状态
							isFileVisitedArray[j] = true;
						}
					}
				}
			}
		}
		// Removes the keys with empty sets, so in the example only A→{C} remains and the returned
		// map holds only files that have at least one copy.
		excludeUniqueFile(uniqueFileMap);

		// Only choiceArray[0] is used. Without a choice, the menu is printed and the next token
		// from standard input is parsed; a non-numeric token throws NumberFormatException.
		int choice = 2;
		if (choiceArray.length == 0)
		{
			System.out.println("你的选择:\r\n1.只保存第一项\r\n2.结果保存到E盘result.txt\r\n3.保留目录最长的文件\r\n4.退出程序");
			choice = Integer.parseInt(new Scanner(System.in).next());
		} else
		{
			choice = choiceArray[0];
		}
		switch (choice)
		{
		case 1:
			saveFirstItemToDisk(uniqueFileMap);
			break;
		case 2:
			// The relative name is resolved against the working directory.
			saveFileResultToDisk(uniqueFileMap, new File("result.txt"));
			break;
		case 3:
			saveLongPathToDisk(uniqueFileMap);
			break;
		case 4:
			// Ends the JVM, so for choice 4 the method never returns.
			System.exit(0);
			break;
		// Any other number leaves the files untouched and only returns the map.
		default:
			break;
		}

		return uniqueFileMap;
	}

	/**
	 * Counts non-overlapping regex matches of subS in s. The platform separator is quoted because
	 * a lone backslash is not a valid regex; any other subS is used as a pattern as it is. For
	 * "/a/b/c.txt" and "/", the count is 3.
	 */
	public static int containsStrCount(String s, String subS)
	{
		if (subS.equals(File.separator))
			subS = Pattern.quote(File.separator);
		Pattern pattern = Pattern.compile(subS);
		int count = 0;
		Matcher matcher = pattern.matcher(s);
		while (matcher.find())
		{
			count++;
		}
		return count;
	}

	/**
	 * For each group of identical files, keeps the one whose absolute path has the most separators
	 * and deletes all the others, printing the path of each deletion that fails.
	 */
	private void saveLongPathToDisk(HashMap<File, HashSet<File>> uniqueFileMap)
	{
		Iterator<File> fileIte = uniqueFileMap.keySet().iterator();
		while (fileIte.hasNext())
		{
			File keyFile = fileIte.next();
			HashSet<File> fileValueSet = uniqueFileMap.get(keyFile);
			File[] fileArray = new File[fileValueSet.size() + 1];
			fileValueSet.toArray(fileArray);// 将fileValueSet中的元素添加到fileArray中
			// The key goes in the last slot after its copies, so the whole group is weighed and
			// deleted from one array.
			fileArray[fileValueSet.size()] = keyFile;// 将keyFile添加到fileArray末尾
			// 找出fileArray中目录层级最深的文件
			File deeperTempFile = keyFile;
			int maxDepth = containsStrCount(deeperTempFile.getAbsolutePath(), File.separator);// 默认以keyFile的目录深度为最大深度
			int tempDepth = 0;
			for (int i = 0; i < fileArray.length; i++)
			{
				tempDepth = containsStrCount(fileArray[i].getAbsolutePath(), File.separator);
				// Strictly greater, so on a tie the earlier holder stays, starting with the key.
				// Key /x/a.mp3 (2 separators) and copy /x/y/a.mp3 (3) keep the copy and delete the
				// key.
				if (tempDepth > maxDepth)
				{
					maxDepth = tempDepth;
					deeperTempFile = fileArray[i];
				}
			}

			for (File file : fileArray)// 删除相同文件
			{
				if (!file.equals(deeperTempFile))
				{
					if (!file.delete())
					{
						System.out.println(file.getAbsolutePath() + "删除失败");
					}
				}
			}
		}
	}

	/**
	 * Keeps every key file and deletes all of its copies through fileUtils.fileDel.
	 */
	private void saveFirstItemToDisk(HashMap<File, HashSet<File>> uniqueFileMap)
	{
		File[] keyFiles = new File[uniqueFileMap.size()];
		uniqueFileMap.keySet().toArray(keyFiles);
		List<File> keyList = Arrays.asList(keyFiles);
		for (int i = 0; i < keyList.size(); i++)
		{
			Iterator<File> innerFileSetIterator = uniqueFileMap.get(keyList.get(i)).iterator();
			while (innerFileSetIterator.hasNext())
			{
				fileUtils.fileDel(innerFileSetIterator.next());
			}
		}
	}

	private void excludeUniqueFile(HashMap<File, HashSet<File>> uniqueFileMap)
	{
		// Keys are copied to an array first, so removing entries inside the loop avoids the
		// ConcurrentModificationException that iterating the key set directly would throw.
		File[] keyFiles = new File[uniqueFileMap.size()];
		uniqueFileMap.keySet().toArray(keyFiles);
		List<File> keyList = Arrays.asList(keyFiles);
		for (int i = 0; i < keyList.size(); i++)
		{
			File outerKey = keyList.get(i);
			if (uniqueFileMap.get(outerKey).size() == 0)
			{
				uniqueFileMap.remove(outerKey);
			}
		}
	}

	/**
	 * 将查询集合结果保存到硬盘
	 * 
	 * @param uniqueFileMap
	 *            结果集合
	 * @param saveFilePath
	 *            保存文件的路径
	 */
	private void saveFileResultToDisk(HashMap<File, HashSet<File>> uniqueFileMap, File saveFilePath)
	{
		BufferedWriter writer = null;
		StringBuilder builder = null;// 使用线程不安全,但单线程执行快的StringBuilder存放文件信息
		File key = null;
		Iterator<File> uniqueMapIterator = null, innerIterator = null;
		try
		{
			// Without append mode, FileOutputStream replaces any existing content. Each group is
			// written as the key's absolute path, then each copy indented by two tabs, then a
			// blank line, all with CRLF line ends.
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(saveFilePath), "UTF-8"));
			uniqueMapIterator = uniqueFileMap.keySet().iterator();
			while (uniqueMapIterator.hasNext())
			{
				key = uniqueMapIterator.next();
				builder = new StringBuilder();
				builder.append(key.getAbsolutePath() + "\r\n");
				innerIterator = uniqueFileMap.get(key).iterator();
				while (innerIterator.hasNext())
				{
					builder.append("\t\t" + innerIterator.next().getAbsolutePath() + "\r\n");
				}
				builder.append("\r\n");
				writer.write(builder.toString());
			}
		} catch (IOException e)
		{
			// Write errors are only printed, so the file may then hold only some of the groups.
			e.printStackTrace();
		} finally
		{
			// Closing also flushes the buffer; the last groups reach the file only through this
			// call.
			if (writer != null)
			{
				try
				{
					writer.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Searches args[0], or the default directory when no argument is given, with a fixed extension
	 * list. It passes choice 2, so the results go to result.txt without a prompt.
	 */
	public static void main(String[] args)
	{
		FindRepeatFiles instance = new FindRepeatFiles();
		ArrayList<String> extentionNameList = new ArrayList<String>();
		extentionNameList.add("rar");// 压缩包
		extentionNameList.add("exe");// 可执行文件
		extentionNameList.add("pdf");// pdf文档
		extentionNameList.add("doc");// word
		extentionNameList.add("mkv");// 视频
		extentionNameList.add("mp4");// 视频
		extentionNameList.add("avi");// 视频
		extentionNameList.add("mp3");// 音频
		instance.setExtentionNameList(extentionNameList);
		instance.getUniqueFileMapSet(new File(args.length > 0 ? args[0] : "F:\\web视频资料"),2);
	}

	/**
	 * Times only the seeks at 100000-byte steps across one file, with no reads, and prints the
	 * elapsed milliseconds.
	 */
	private static void randomSeekCost()
	{
		long benchmark = System.currentTimeMillis();
		try
		{
			RandomAccessFile accessFile = new RandomAccessFile(
					new File("F:\\programming software sets\\优秀IDE\\visual studio2013\\vs2013.5_ult_chs.iso"), "r");
			long step = 100000;
			for (long i = 0; i < accessFile.length(); i += step)
			{
				accessFile.seek(i);
			}
			System.out.println("cost time:" + (System.currentTimeMillis() - benchmark) + "MS");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
