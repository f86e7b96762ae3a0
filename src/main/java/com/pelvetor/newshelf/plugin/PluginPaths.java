/*
 * Holds the storage roots and plugin file locations shared by the plugin managers, plus file
 * helpers for copying streams, files and directory trees, deleting trees and reading a plugin.meta
 * version. The path getters all build on internalRootPath, so each plugin lives under the app's
 * internal files directory as plugins/<name>/, with a plugin.meta beside its library file. The
 * static fields are computed once at class load, which needs DocinApplication's instance to be
 * available by then.
 */
package com.pelvetor.newshelf.plugin;

import android.os.Environment;

import com.pelvetor.comtools.JsonUtils;
import com.pelvetor.comtools.Logger;
import com.pelvetor.docinreaderx3.DocinApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PluginPaths {
    /*
     * internal and external plugin dirs & paths
     */
	//外部存储SD卡的根路径
    public static String externalRootPath = Environment.getExternalStorageDirectory().getPath();
    //内部存储的根路径
    public static String internalRootPath = DocinApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
    //external root if the SD card is mounted, internal root otherwise
    public static String rootPath = "";
    
    static {
        // Static initializers run in text order, so both roots above are already set here; a
        // mounted SD card selects the external root.
        rootPath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? externalRootPath : internalRootPath;
    }
    public static String fileSeparator = File.separator;
    public static String lineSeparator = System.getProperty("line.separator");
    public static String pluginRootDirName = "pluginroot";
    public static String pluginsSubPath = fileSeparator + pluginRootDirName 
            + fileSeparator + "plugins" + fileSeparator;
    //path to docin plugins dir
    public static String internalPluginsPath = internalRootPath + pluginsSubPath;
    public static String externalPluginsPath = externalRootPath + pluginsSubPath;
    
    /**
     * Creates the target and its parent directories, copies the stream in 1024-byte chunks and, on
     * success, closes both the output and the passed stream, so the caller must not reuse that
     * stream. An IOException during the copy prints a trace and returns false.
     */
    public static boolean copyStreamToFile(String targetFilePath, InputStream in){
		FileOutputStream out;
		try {
			if (ensureFileExists(targetFilePath)) {// 保证存储路径的文件确保存在，若不存在，则创建
				out = new FileOutputStream(targetFilePath);
				int counts = 0;
				byte buffer[] = new byte[1024];

				while ((counts = in.read(buffer)) != -1) {
					out.write(buffer, 0, counts);
				}

				out.flush();

				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}

				return true;
			}else{
				return false;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	}
	
	public static boolean copyFileFromPath(String sourcePath,String targetPath){
		try {
			// A missing source is reported as false instead of an exception.
			return copyStreamToFile(targetPath, new FileInputStream(sourcePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static boolean ensureFileExists(String targetFilePath) {
		try {
			File file = new File(targetFilePath);
			if (!file.exists()) {// 不存在
				// Parent directories are made first because createNewFile cannot create them.
				if (!file.getParentFile().exists()) {// 父目录也不存在
					file.getParentFile().mkdirs();
				}
				file.createNewFile();// 创建文件;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}
	
    
    //docin plugin root path (internal files dir)
    public static String getRootDir(){
    	// Plugin paths are rooted in internal storage whatever rootPath holds; for example,
    	// getPdfDir gives the files directory followed by /plugins/pdf/.
    	return internalRootPath + fileSeparator;
    }
    // x86plugin folder
    public static String getX86ReaderDir(){
        return getRootDir() 
                + "plugins" 
                + fileSeparator
                + "reader"
                + fileSeparator
                + "x86"
                + fileSeparator;
    }
    public static String getLibCBookPath(){
        return getX86ReaderDir() + "libCBook.so";
    }
    public static String getX86MetaPath(){
        return getX86ReaderDir() + "plugin.meta";
    }
    //pdf plugin dir
    public static String getPdfDir(){
        return getRootDir()
                + "plugins"
                + fileSeparator
                + "pdf"
                + fileSeparator;
    }
    public static String getPdfSoPath(){
        return getPdfDir() + "";
    }
    public static String getPdfMetaPath(){
        return getPdfDir() + "plugin.meta";
    }
    
    public static String getTtsDir(){
    	return getRootDir() 
                + "plugins" 
                + fileSeparator
                + "tts"
                + fileSeparator;
    }
    public static String getTtsSoPath(){
    	return getTtsDir() + "";
    }
    public static String getTtsMetaPath(){
    	return getTtsDir() + "plugin.meta";
    }
    /**
     * 删除一个路径及其下所有的子文件
     * @param folder
     */
    public static void deleteRecursively(File folder){
	    if(folder.exists()){
		    // The folder is first renamed to its path with the current millisecond time appended,
		    // and everything below is deleted from that new path. If the rename fails, the new
		    // path does not exist and nothing is deleted.
		    File newName = new File(folder.getAbsolutePath()+System.currentTimeMillis());
		    folder.renameTo(newName);
		    if (newName.isDirectory()) {
				String[] children = newName.list();
				for (int i= 0; i<children.length; i++) {
					File subFile = new File(newName, children[i]);
					if(subFile.isDirectory()){
						// Each subdirectory recurses and gets its own timestamped rename before
						// its contents are removed.
						deleteRecursively(subFile);
					}
					else{
					  if (!subFile.delete()){
						Logger.log("deleteSDCardFolder","DELETE FAIL");
					  }
					}
				}
			}
		    // A directory is removed only after its children, since File.delete refuses a nonempty
		    // directory.
		    newName.delete();
	    }
    }
    /**
     * 读meta文件的version
     */
    public static String readVersionFromMeta(String metaPath){
    	StringBuffer sbuf = new StringBuffer();
    	BufferedReader bufferedReader = null;
    	try {
	    	bufferedReader = new BufferedReader(new FileReader(new File(metaPath)));
	    	String line = "";
	    	// Lines are joined without separators, so a JSON object spread over several lines
	    	// still parses.
	    	while((line=bufferedReader.readLine()) != null){
	    		sbuf.append(line);
	    	}
	    } catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    } catch (IOException e1) {
	    	e1.printStackTrace();
	    } finally {
	    	if (bufferedReader != null) {
	    		try {
	    			bufferedReader.close();
	    		} catch (IOException e2) {
	    			e2.printStackTrace();
	    		}
	    	}
	    }
	    String version = "";
	    try {
	    	JSONObject metaObject = new JSONObject(sbuf.toString());
	    	// A missing file, text that is not JSON or an absent key all yield an empty string;
	    	// for example, a meta of {"version":"1.0"} returns 1.0.
	    	version = JsonUtils.optString(metaObject, "version", "");
	    } catch (JSONException e) {
	    	e.printStackTrace(); 
	    }
	    return version;
    }

/**
 * Copies src over dst through buffered streams with a 5 KB buffer; dst is overwritten, and any
 * IOException propagates to the caller.
 */
public static void copyFile(File src, File dst) throws IOException {
    FileInputStream inputStream = new FileInputStream(src);
    BufferedInputStream inBuff = new BufferedInputStream(inputStream);
    FileOutputStream outputStream = new FileOutputStream(dst);
    BufferedOutputStream outBuff = new BufferedOutputStream(outputStream);
    // 缓冲数组
    byte[] b = new byte[1024 * 5];
    int len;
    while ((len = inBuff.read(b)) != -1) {
      outBuff.write(b, 0, len);
    }
    // 刷新此缓冲的输出流
    outBuff.flush();
    // 关闭流
    inBuff.close();
    outBuff.close();
    outputStream.close();
    inputStream.close();
}

/**
 * Recreates sourceDir's tree under targerDir: files are copied with copyFile and subdirectories
 * recurse, with their paths joined by a slash. The first IOException stops the copy and
 * propagates, leaving a partial tree.
 */
public static void copyDirectory(String sourceDir,String targerDir) throws IOException {
    // 新建目标目录
    (new File(targerDir)).mkdirs();
    // 获取源文件夹当前下的文件或目录
    File[] file = (new File(sourceDir)).listFiles();
    for (int i = 0; i < file.length; i++) {
      if (file[i].isFile()) {
        // 源文件
        File sourceFile=file[i];
        // 目标文件
        File targetFile=new File(new File(targerDir).getAbsolutePath()+File.separator+file[i].getName());
        copyFile(sourceFile,targetFile);
      }
      if (file[i].isDirectory()) {
        // 准备复制的源文件夹
        String dir1=sourceDir + "/" + file[i].getName();
        // 准备复制的目标文件夹
        String dir2=targerDir + "/"+ file[i].getName();
        copyDirectory(dir1, dir2);
      }
    }
}
}
