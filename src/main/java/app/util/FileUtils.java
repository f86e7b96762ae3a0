/*
 * Empties and deletes directory trees. deleteFolderContents deletes files directly, and for each
 * subdirectory it calls itself and then deleteFolder, which removes the emptied directory. Its
 * result is false for a missing path or a non-directory, and true only if a subdirectory was met,
 * so a folder holding only files returns false.
 */
package app.util;

import java.io.File;

public class FileUtils {
	/**
	 * 删除文件夹下所有文件
	 */
	public static boolean deleteFolderContents(String path) {
		boolean flag = false;
		// 如果path不以路径分隔符(/或者\)结尾，那么手动加上对应系统的路径分隔符
		File dir = new File(path);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dir.exists()) {
			return false;
		}
		if (!dir.isDirectory()) {
			return false;
		}
		// 删除文件夹下所有文件和目录
		String[] fileList = dir.list();
		for (int i = 0; i < fileList.length; i++) {
			// Adds a separator only when the path lacks a trailing one, avoiding a doubled
			// separator.
			File contentFile = new File(path.endsWith(File.separator) ? (path
					+ fileList[i])
					: (path + File.separator + fileList[i]));
			if (contentFile.isFile()) {
				contentFile.delete();// 删除文件
			}
			if (contentFile.isDirectory()) {// 如果是子目录，则递归调用删除该子目录的内容
				deleteFolderContents(path + "/" + fileList[i]);
				deleteFolder(path + "/" + fileList[i]);// 删除子目录
				flag = true;
			}
		}
		return flag;
	}

	public static void deleteFolder(String path) {
		try {
			FileUtils.deleteFolderContents(path);// 删除文件夹里面内容
			String filePath = path.toString();
			java.io.File myFilePath = new java.io.File(filePath);
			// This only succeeds once the folder is empty; the boolean result is ignored.
			myFilePath.delete(); // 删除空文件夹
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
