/*
 * Static file helpers: a move done as copy then delete, recursive delete, a check on external
 * storage, and reading a text file into a string. copyToDirectory builds on copyFile and
 * deleteRecursive.
 */
package sgt.utils.filehelper;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * [類別功能]: FileUtils
 *
 */
public class FileUtils {

	public static void deleteFile(File file) {
		deleteRecursive(file);
	}

	/**
	 * @category 把檔案移動到指定目錄下
	 */
	public static boolean copyToDirectory(File fileToMove, File outputDir) {
		return copyToDirectory(fileToMove, outputDir, fileToMove.getName());
	}

	/**
	 * @category 把檔案移動到指定目錄下
	 */
	public static boolean copyToDirectory(File fileToMove, File outputDir, String dstname) {
		try {
			// The source is deleted only after copyFile returns; any exception from the copy
			// leaves the source in place and returns false.
			copyFile(fileToMove, new File(outputDir, dstname));
			deleteFile(fileToMove);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @category 複製檔案
	 */
	static void copyFile(File src, File dst) throws Exception {
		InputStream in = null;
		FileOutputStream out = null;

		// The source must be a regular file; an existing destination file is replaced, but a
		// directory at the destination path makes it throw.
		if (src.isFile()) {
			if (dst.exists()) {
				if (dst.isFile()) {
					dst.delete();
				} else {
					throw new Exception();
				}
			}
			dst.createNewFile();
		} else {
			throw new Exception();
		}
		if (src.exists()) {
			try {
				in = new FileInputStream(src);
				out = new FileOutputStream(dst);
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} catch (FileNotFoundException ex) {
				throw ex;
			} catch (IOException e) {
				in.close();
				out.close();
				throw e;
			}
			in.close();
			out.close();
		}
	}

	/**
	 * @category 遞迴刪除檔案
	 */
	static void deleteRecursive(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				// Children are deleted first because File.delete fails on a directory that is not
				// empty.
				for (File child : file.listFiles()) {
					deleteRecursive(child);
				}
			}
			file.delete();
		}
	}

	/**
	 * 
	 * @category 回傳外部記憶體狀態
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// True when storage is mounted, or when it is built in rather than removable, whatever its
		// state.
		return Environment.MEDIA_MOUNTED.equals(state) || !Environment.isExternalStorageRemovable();
	}

	public static String readFileToString(File file) {
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line = null; // 使用字串變數儲存資料
			StringBuilder stringBuilder = new StringBuilder();
			// 不斷讀取檔案內容
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append("\n");
			}

			reader.close();
			inputStream.close();
			return stringBuilder.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
			}
		}
		// Null means the file could not be opened or read.
		return null;
	}

}
