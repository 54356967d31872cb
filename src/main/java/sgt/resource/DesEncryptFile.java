/*
 * Collects the base names of .plist files and the relative paths of .png files, from the app's
 * assets when the path is empty or otherwise from a directory on disk. It passes them to the
 * native getAllDesNumAndPlist. All state is static: setContext must come first, readAllFile resets
 * the lists and the counter, and the recursive scanners fill them. The scan root flushes them
 * through processInBatches once its whole subtree is done.
 */
package sgt.resource;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DesEncryptFile {

	private static boolean enabled = true;
	private static AssetManager assets;
	private static Context context;
	private static String rootDir = "/data/data/sgt.test.fruitbar/files";
	private static String basePath = "";
	private static ArrayList<String> plistNames;
	private static ArrayList<String> pngPaths;
	private static int fileCount = 0;

	public static void setContext(Context c) {
		context = c;
	}

	public static native void getAllDesNumAndPlist(int DesNum,
			ArrayList<String> plistNames1, ArrayList<String> pngPaths);

	public static void readAllFile(String parentPath) {
		fileCount = 0;
		plistNames = null;
		plistNames = new ArrayList<String>();
		pngPaths = null;
		pngPaths = new ArrayList<String>();

		if (enabled) {
			if (parentPath.equals("")) {
				assets = context.getResources().getAssets();
				basePath = "";
				scanAssets(parentPath);
			} else {
				rootDir = context.getFilesDir().getAbsolutePath();
				basePath = parentPath;
				scanFiles(basePath);
			}
		} else {
			// With scanning off, native code receives the freshly emptied lists and a count of
			// zero.
			processInBatches(fileCount, plistNames, pngPaths);
		}
	}

	private static void scanFiles(String currentDir) {
		File file = new File(currentDir);
		if (file.isDirectory()) {
			String currentPath = currentDir;
			String[] files = file.list();
			for (String fileName : files) {
				if (currentPath.length() > 0) {
					// Appends the child name and strips it again after recursing, so currentPath
					// is back at this directory for the next child.
					currentPath = currentPath + "/" + fileName;
					scanFiles(currentPath);
					currentPath = currentPath.substring(0,
							currentPath.lastIndexOf('/'));
				} else
					scanFiles(fileName);
			}
			// The top-level call, whose path is basePath, flushes once the whole tree below it has
			// been scanned.
			if (currentPath.endsWith(basePath)) {
				processInBatches(fileCount, plistNames, pngPaths);
				fileCount = 0;
			}
		} else {
			if (file.exists()) {
				// Example: with basePath /x/res, /x/res/ui/a.png adds ui/a.png and
				// /x/res/ui/menu.plist adds menu; only .png files are counted here.
				if (currentDir.endsWith(".plist")) {
					plistNames.add(currentDir.substring(
							currentDir.lastIndexOf("/") + 1,
							currentDir.length() - 6));
				} else if (currentDir.endsWith(".png")) {
					fileCount++;
					pngPaths.add(currentDir.substring(basePath.length() + 1,
							currentDir.length()));
				}
			}
		}
	}

	private static void scanAssets(String path) {
		String currentPath = path;
		try {
			String[] currentFiles = assets.list(currentPath);
			// AssetManager.list returns no entries for a file, so an empty result is handled as a
			// leaf.
			if (currentFiles.length > 0) {
				for (String file : currentFiles) {
					if (currentPath.length() > 0) {
						currentPath = currentPath + "/" + file;
						scanAssets(currentPath);
						currentPath = currentPath.substring(0,
								currentPath.lastIndexOf('/'));
					} else {
						if (file.equals("images") || file.equals("sounds")
								|| file.equals("webkit") || file.equals("sound"))
							continue;
						scanAssets(file);
					}
				}
				if (currentPath.length() == 0) {
					processInBatches(fileCount, plistNames, pngPaths);
					fileCount = 0;
				}
			} else {
				// Every asset leaf is counted here, not only .png files; png paths keep their full
				// asset path because basePath is empty.
				fileCount++;
				if (path.endsWith(".plist")) {
					plistNames.add(path.substring(path.lastIndexOf("/") + 1,
							path.length() - 6));
				} else if (path.endsWith(".png")) {
					pngPaths.add(path.substring(basePath.length(), path.length()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// hands the png list to native code in chunks of at most 256 entries
	public static void processInBatches(int size,
			ArrayList<String> plistNames, ArrayList<String> pngPaths) {
		// Example: 600 paths give calls for 0–255, 256–511 and 512–599, with offSet cut to 88 for
		// the last call. size and the full plist list go with every call, and each batch is a
		// copied sublist.
		int offSet = 256;

		if (pngPaths.size() >= 256) {
			for (int i = 0; i < pngPaths.size(); i += offSet) {
				if (i + offSet > pngPaths.size())
					offSet = pngPaths.size() - i;
				ArrayList<String> sub_png = new ArrayList<String>(pngPaths
						.subList(i, i + offSet));
				getAllDesNumAndPlist(size, plistNames, sub_png);
				if (i + offSet >= pngPaths.size())
					return;
			}
		} else
			getAllDesNumAndPlist(size, plistNames, pngPaths);
	}
}
