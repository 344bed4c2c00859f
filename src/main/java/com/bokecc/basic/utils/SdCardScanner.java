/*
 * Lists writable storage directories. The primary external storage directory comes first, when it
 * is mounted, is a directory and is writable. Mount points read from the output of the mount
 * command follow. An IOException while running or reading the command is printed, and the paths
 * found so far are returned.
 */
package com.bokecc.basic.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SdCardScanner {

	public static List<String> findStoragePaths() {
		List<String> ret = new ArrayList<String>();
		String state = Environment.getExternalStorageState();
		File internal_storage_path = Environment.getExternalStorageDirectory();
		if (state.equals(Environment.MEDIA_MOUNTED) && internal_storage_path.exists() && internal_storage_path.isDirectory() && internal_storage_path.canWrite()) {
			Log.i("SDCardScanner", "Internal_storage_path:+"+internal_storage_path.getAbsolutePath());
			ret.add(internal_storage_path.getAbsolutePath());
			String pathInner=internal_storage_path.getAbsolutePath();	
		}
		
		
		Process p = null;
		BufferedReader br = null;
		try {
			p = Runtime.getRuntime().exec("mount");
			InputStream is = p.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String line = null;
			while((line = br.readLine())!=null){	
				Log.i("SDCardScanner", "line:+"+line );
				// Only lines naming fat, fuse or storage are considered, and lines containing any
				// of the words checked below are skipped.
				if(line.contains("fat") || line.contains("fuse")||line.contains("storage") ) {
					// /dev/block/vold/179:97 /mnt/external_sd vfat
					// rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro
					// 0 0
					if(line.contains("secure"))
					continue;
					if(line.contains("asec"))
					continue;
					if(line.contains("firmware"))
					continue;
					if(line.contains("shell"))
					continue;
					if(line.contains("obb"))
					continue;
					if(line.contains("legacy"))
					continue;
					if(line.contains("data"))                          
					continue;
					
					
					// The second space-separated field is taken as the mount point, as in the
					// example line above. A line without a space yields a single field and is
					// skipped.
					String[] lineElements = line.split(" ");
					int l = 1;
					if (l < lineElements.length) {
						String path = lineElements[l];
						// we check if path state that it from storage and exist
						if (path.contains("/") ) {
							
							if(path.contains("data")||path.contains("Data"))        
							continue;
							
							File file = new File(path);
					
							
							// A candidate must be an existing writable directory. It must also
							// differ from the primary path added earlier and must not contain
							// /blinkfeed.
							if (file!=null && file.exists() && file.isDirectory() && file.canWrite()) {
								if (!path.equals(internal_storage_path.getAbsolutePath()) && !path.contains("/blinkfeed")) {
									if(StorageUtil.getAvailableSpace(path)>=-2147483648L){
										Log.i("SDCardScanner", "External_storage_path:+"+path);
										ret.add(path);
									}
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the process destroyed even after a failure.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (p != null) {
				p.destroy();
			}
		}
		
		return ret;
	}
}
