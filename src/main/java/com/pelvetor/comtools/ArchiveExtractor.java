package com.pelvetor.comtools;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * 解压rar,zip工具类
 */
public class ArchiveExtractor {
	/**
	 * Synchronized per instance, so separate instances can unzip at the same time. Any failure is
	 * printed and rethrown.
	 */
	public synchronized void unzip(String zipFile ,String targetDir) throws Exception{   
        try{
        	// 生成解压目录
        	new File(targetDir).mkdirs();
        	File archiveFile = new File(zipFile);
    		ZipFile zip = new ZipFile(zipFile);
            String strEntry; //保存每个zip的条目名称   
     
            BufferedOutputStream dest = null; //缓冲输出流   
            if(!archiveFile.exists() && archiveFile.length()<=0){
            	throw new Exception("要解压的文件不存在!");
            }
            String strpath = new File(targetDir).getAbsolutePath();
    		// 取得Entries
    		Enumeration<?> e = zip.getEntries();
    		while (e.hasMoreElements()) {
    			ZipEntry entry = (ZipEntry) e.nextElement();
    			String entryName = entry.getName();
    			if (entry.isDirectory()) {
    				// 如果是文件夹,先创建
    				String name = strpath + File.separator + entryName;
    				File f = new File(name);
    				f.mkdirs();
    			}else{
    				InputStream in = zip.getInputStream(entry);
					BufferedInputStream bis = new BufferedInputStream(in);
					
					strEntry = entry.getName();
					
					String name = strpath + File.separator + strEntry;
					// 跳过指向解压目录之外的条目
					if (!isInsideDir(new File(name), new File(strpath))) {
						bis.close();
						continue;
					}
					
					// 条目名中含有目录时，先逐级建立目录
					int i = 0;
    				// Creates each parent level in turn: "a/b/c.txt" makes "a" and then "a/b".
    				// Only '/' is treated as a separator.
    				for(;i<strEntry.length();i++){
    					if( strEntry.substring(i, i+1).equalsIgnoreCase("/") ){
    						String dirName = strpath + File.separator + strEntry.substring(0, i);
    						File newDir = new File(dirName);
    						if(!newDir.exists()){
    							newDir.mkdir();
    						}
    					}
    					
					}
					
					FileOutputStream fos = new FileOutputStream(name);
					dest = new BufferedOutputStream(fos);
					int c;
					// Copies one byte at a time; the buffered streams keep this from hitting the
					// file on every byte.
					while((c= bis.read()) != -1){
						dest.write( (byte)c );
					}
					dest.close();
					fos.close();
				}
    		}

		}
        catch (Exception err){   
            err.printStackTrace();
            throw err;
        }   
    }	
	
	/**
	 * 判断字符串是否包含中文
	 */
	public static boolean containsChinese(String content) {
		// Matches any character in the common CJK ideograph range; one such character is enough.
		Pattern pattern =  Pattern.compile("[\\u4e00-\\u9fa5]");
	    Matcher matcher = pattern.matcher(content);
	    return matcher.find();
	}

	/** 判断目标文件是否位于解压目录之内 */
	private static boolean isInsideDir(File target, File dir) throws IOException {
		// The appended separator keeps a sibling such as "/x/out2" from passing as inside
		// "/x/out". Both paths are canonical, so ".." in a name is resolved first.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return target.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * 解压rar文件 将rar文件解压到target文件夹下
	 * 
	 * @param rarName
	 *            rar文件路径
	 * @param reUnpackRarName
	 *            rar文件解压目的路径
	 */
	public static void unrar(String rarName, String reUnpackRarName)
			throws RarException, IOException {
		Archive archive = null;
		FileOutputStream fos = null;
		FileHeader fileHeader = null;
		try {
			archive = new Archive(new File(rarName));
			fileHeader = archive.nextFileHeader();

			while (fileHeader != null) {
				if (!fileHeader.isDirectory()){
					// The wide name is kept when it holds Chinese; otherwise the plain string name
					// is used.
					String fileName = fileHeader.getFileNameW().trim();
					if(!containsChinese(fileName)) fileName = fileHeader.getFileNameString().trim();
					 String filePath = null;
					 String dirPath = null;
					 if(File.separator.equals("/")){//在Linux系统上，要把windows的\转换为Linux的/
						 // reUnpackRarName is joined with no separator, so it must end with one:
						 // "/sd/out/" + "a\b.txt" gives "/sd/out/a/b.txt".
						 filePath = reUnpackRarName + fileName.replaceAll("\\\\", "/");
						 dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
					 }else{ //在Windows上，要把Linux上的/转换为Windows上的\
						 filePath = reUnpackRarName + fileName.replaceAll("/", "\\\\");
						 dirPath = filePath.substring(0, filePath.lastIndexOf("\\"));
					 }
					 // 跳过指向解压目录之外的条目
					 if (isInsideDir(new File(filePath), new File(reUnpackRarName))) {
						 File tmpdir = new File(dirPath);
						 if (!tmpdir.exists() || !tmpdir.isDirectory()) {
							 tmpdir.mkdirs();
						 }
						 fos = new FileOutputStream(new File(filePath));
						 archive.extractFile(fileHeader, fos);
						 // fos is nulled after each close so the finally block only closes a
						 // stream left open by an exception.
						 fos.close();
						 fos = null;
					 }
				}
				fileHeader = archive.nextFileHeader();
			}
			// Nulled after closing so the finally block does not close it a second time.
			archive.close();
			archive = null;
		} finally {
			if (fos != null){
				try{
					fos.close();
				}catch (Exception err){
					err.printStackTrace();
				}
			}
			if (archive != null){
				try{
					archive.close();
				}catch (Exception err){
					err.printStackTrace();
				}
			}
		}
	}
}
