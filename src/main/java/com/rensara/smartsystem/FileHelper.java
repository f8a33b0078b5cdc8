/*
 * Reads or overwrites a whole file identified by a directory string and a file name. The two are
 * joined with plain string concatenation, so the directory must end with a separator. readFile
 * returns "" when the path is empty or the directory or file is missing. Otherwise it returns the
 * trimmed content.
 */
package com.rensara.smartsystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class FileHelper {
	public static String readFile(String path, String filename) {
		String res = "";
		if (path.equals(""))
			return res;
		File path_ = new File(path);
		if (!path_.exists())
			return res;
		File file = new File(path + filename);
		if (!file.exists())
			return res;
		StringBuffer sb = new StringBuffer();
		try {
			FileInputStream in = new FileInputStream(file);
			while (true) {
				int b = in.read();
				if (b == -1) {
					break;
				}
				// Each byte is appended as one char, without charset decoding.
				sb.append((char) b);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// whatever was read before a failure is still returned
		res = sb.toString().trim();
		return res;
	}

	public static boolean editFile(String path, String filename, String content) {
		boolean res = false;
		if (path.equals(""))
			return res;
		File path_ = new File(path);
		if (!path_.exists()) {
			// editFile creates missing directories before writing. FileOutputStream replaces any
			// existing content, and getBytes uses the platform default charset.
			path_.mkdirs();
		}
		File file = new File(path + filename);
		byte[] buf = content.getBytes();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(buf);
			out.close();
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
