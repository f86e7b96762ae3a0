/*
 * Holds storage paths that are resolved once at class load, plus the file helpers used by the
 * plugin code. These copy files and directory trees, write a stream to a file, delete folders by
 * renaming them first, read a plugin's version from its meta JSON and build plugin paths under the
 * app's private files directory. The static block needs DocinApplication's instance to exist when
 * the class is first used.
 */
package app.plugin;

import android.os.Environment;

import com.pelvetor.docinreaderx3.DocinApplication;

import app.cloud.CloudSettings;

import app.util.IoUtils;
import app.util.JsonUtils;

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
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import util.Logger2;

public final class PluginFileUtils {

	// 本地根目录路径
	public static String externalStoragePath;

	// 获取私有文件存放路径
	public static String internalRootPath;

	// 外部存储可用时为其根目录，否则为私有文件目录
	public static String storageRoot;

	public static String fileSeparator;
	public static String lineSeparator;

	public static String pluginRootDir;

	static 
	{
		// These values are read only once, when the class loads, so a later change in storage
		// state does not update them.
		externalStoragePath = Environment.getExternalStorageDirectory().getPath();
		internalRootPath = DocinApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
		
		storageRoot = "";
		// storageRoot is the external storage root only when the state is MEDIA_MOUNTED, and the
		// private files directory otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			storageRoot = externalStoragePath;
		} else {
			storageRoot = internalRootPath;
		}

		fileSeparator = File.separator;
		lineSeparator = System.getProperty("line.separator");

		pluginRootDir = "pluginroot";
	}
	
	/**
	 * Plain files are never deleted; a subdirectory is removed only when it is empty after its own
	 * pass, and the given directory only when it listed no entries to begin with.
	 */
	public static void deleteDirectoryContents(File hiddenPluginFile) {
		if(hiddenPluginFile!=null&&hiddenPluginFile.exists()){
			try {
				if(hiddenPluginFile.isDirectory()){
					File[] listFiles = hiddenPluginFile.listFiles();
					if(listFiles!=null&&listFiles.length>0){
						for (File file : listFiles) {
							if(file.isDirectory()){
								deleteDirectoryContents(file);
								if(file.listFiles()!=null&&file.listFiles().length==0){
									file.delete();
								}
							}
						}
					}
					if(listFiles!=null&&listFiles.length==0){
						hiddenPluginFile.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * 将原文件目录中的所有文件拷贝到目标文件目录
	 * 
	 * @param src
	 *            原文件目录,<b>输入</b>
	 * @param dest
	 *            目标文件目录,<b>输出</b>
	 * @throws IOException
	 */
	public static void copyDirectory(String src, String dest)
			throws IOException {

		// src must be a readable directory, because listFiles returns null otherwise and the loop
		// then throws NullPointerException.
		new File(dest).mkdirs();

		File[] files = new File(src).listFiles();

		for (int i = 0; i < files.length; i++) {

			if (files[i].isFile()) {
				File destPath = new File(new File(dest).getAbsolutePath() + File.separator + files[i].getName());
				copyFile(files[i], destPath);
			}

			if (files[i].isDirectory()) {
				// Subdirectories are copied recursively, so the whole tree is mirrored under dest.
				copyDirectory(src + "/" + files[i].getName(), dest + "/"
						+ files[i].getName());
			}
		}
	}

	/**
	 * Copy file from <b>src</b> path to <b>dst</b> path. <br>
	 * NOTE: Binary Support
	 * 
	 * @param src
	 *            The source path.
	 * @param dst
	 *            The destination path.
	 * @throws IOException
	 */
	public static void copyFile(File src, File dst) throws IOException {
		FileInputStream inStream = new FileInputStream(src);
		try {
			BufferedInputStream bufIS = new BufferedInputStream(inStream);

			FileOutputStream osStream = new FileOutputStream(dst);
			try {
				BufferedOutputStream bufOS = new BufferedOutputStream(osStream);

				// Copies in 5 KB chunks; the buffered streams are closed here, and the finally
				// blocks close the raw streams again whatever the outcome.
				byte[] buffer = new byte[5 * 1024];
				int len = -1;
				while ((len = bufIS.read(buffer)) != -1) {
					bufOS.write(buffer, 0, len);
				}
				bufOS.flush();

				bufIS.close();
				bufOS.close();
			} finally {
				osStream.close();
			}
		} finally {
			inStream.close();
		}
	}

	/**
	 * Returns null when the source is missing; otherwise CloudSettings.tmpDir is wiped and
	 * recreated and the copy inside it is returned, or the source itself if any step throws.
	 */
	public static File copyToTempDir(String tcgwlP4gPath, String fileName) {
		File tcgwlPlugin4GFile = new File(tcgwlP4gPath);
		if (!tcgwlPlugin4GFile.exists())
			return null;
		try {
			String tmpDirPath = CloudSettings.tmpDir;
			File tmpDir = new File(tmpDirPath);
			if (tmpDir.exists()) {
				PluginFileUtils.deleteRecursively(tmpDir);
			}
			tmpDir.mkdirs();
			File copyedFileEntityFile = new File(tmpDirPath + "/" + fileName);
			copyFile(tcgwlPlugin4GFile, copyedFileEntityFile);
			return copyedFileEntityFile;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tcgwlPlugin4GFile;
	}

	public static boolean copyFileToPath(String filePath, String targetPath) {
		try {
			// Returns false only when the source cannot be opened; write errors are handled inside
			// writeStreamToFile and still yield true.
			FileInputStream fileInputStream = new FileInputStream(filePath);
			writeStreamToFile(targetPath, fileInputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Creates missing parent directories and an empty file; an IOException is only printed, and
	 * the method returns true unless some other exception is thrown.
	 */
	public static boolean createFileIfMissing(String file) {
		try {
			File tempFile = new File(file);
			if (!tempFile.exists()) {
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}
				tempFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean deleteFolderQuietly(File folderToDel){
		if(folderToDel == null)
			return false;
		if (folderToDel.exists()) {
			// Example: /x/plugin is renamed to /x/plugin12345, using the current millisecond time,
			// and then deleted; deleting a directory succeeds only when it is empty, so the result
			// tells whether that delete worked.
			File tempFile = new File(folderToDel.getAbsolutePath()
					+ System.currentTimeMillis());
			folderToDel.renameTo(tempFile);
			return tempFile.delete();
		}
		return false;
	}
	
	public static void deleteRecursively(File folderToDel) {
		if (folderToDel != null && folderToDel.exists()) {
			// Renaming first frees the original path at once; if the rename fails, tempFile does
			// not exist and nothing is removed.
			File tempFile = new File(folderToDel.getAbsolutePath()
					+ System.currentTimeMillis());
			folderToDel.renameTo(tempFile);
			if (tempFile.isDirectory()) {
				String[] children = tempFile.list();
				for (int i = 0; i < children.length; i++) {
					File temp = new File(tempFile, children[i]);
					if (temp.isDirectory()) {
						// Child directories go through the same rename-and-delete pass.
						deleteRecursively(temp);
					} else {
						boolean b = temp.delete();
						if (b == false) {
							Logger2.log("deleteSDCardFolder", "DELETE FAIL");
						}
					}
				}
			}
			tempFile.delete();
		}
	}

	public static void deleteFolder(String dirPath) {
		deleteRecursively(new File(dirPath));
	}

	/**
	 * 解析pluginMeta文件，读取插件版本号
	 * 
	 * @param fileLocalPath
	 * @return
	 */
	public static String readPluginVersion(String fileLocalPath) {
		String version = "";
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(new File(
					fileLocalPath)));
			String tempString = null;
			// Lines are concatenated without separators before the text is parsed as JSON.
			while ((tempString = bufferedReader.readLine()) != null) {
				stringBuffer.append(tempString);
			}
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		try {
			// Example: a meta file holding {"version":"1.0"} yields "1.0", while an unreadable
			// file, invalid JSON or a missing key yields "".
			JSONObject jsonObject = new JSONObject(stringBuffer.toString());
			version = JsonUtils.optString(jsonObject, "version", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getPluginRootPath() {
		// Plugin paths are built on the private files directory, not on storageRoot;
		// getTtsMetaPath, for example, gives internalRootPath followed by the separator and
		// plugins/tts/plugin.meta.
		return internalRootPath + fileSeparator;
	}

	public static String getPdfPluginPath() {
		return getPluginRootPath() + "plugins/pdf/";
	}

	public static String getTtsSoPath() {
		return getTtsPluginPath() + "libhwTTS.so";
	}

	public static String getTtsPluginPath() {
		return getPluginRootPath() + "plugins/tts/";
	}
	
	public static String getTtsMetaPath() {
		return getTtsPluginPath() + "plugin.meta";
	}

	public static String getReaderSoPath() {
		return getReaderPluginPath() + "libCBook.so";
	}

	public static String getReaderPluginPath() {
		return getPluginRootPath() + "plugins/reader/x86/";
	}
	
	/**
	 * Overwrites outFile and closes ins when done, whether or not the copy succeeds.
	 */
	public static void writeStreamToFile(String outFile, InputStream ins) {
		OutputStream os = null;
		try {
			if (!createFileIfMissing(outFile)) {
				return;
			}
			os = new FileOutputStream(outFile);
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// Copies in 1 KB chunks; on success the streams are closed here and closed quietly
			// again in finally.
			while ((bytesRead = ins.read(buffer)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			os.close();
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(os);
			IoUtils.closeQuietly(ins);
		}
	}
}
