/*
 * Reads the total and available byte counts of a path's file system through StatFs, and lists the
 * primary and secondary storage locations. On KitKat and later, listSdCards asks the platform for
 * the app's external files directories. Earlier versions parse the output of the mount command and
 * keep each distinct path of at least 512 MiB. The result always includes the primary storage
 * directory and puts internal entries ahead of external ones.
 */
package com.bokecc.basic.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.bokecc.dance.app.GlobalApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class StorageStats {
	
	private String path;
	
	private long totalBytes;
	private long availableBytes;
	
	/**
	 * Stats are read once, here. A path StatFs cannot read leaves both counts at 0.
	 */
	public StorageStats(String path){
		this.path = path;
		readStats();
	}
	
	/**
	 * In listSdCards, isExternal is false for the primary external storage directory and true for
	 * any other path.
	 */
	public static class StorageInfo {  
        public String path;  
        public boolean isExternal;  
    }
	
	@SuppressWarnings("deprecation")
	private void readStats() {
		try {
			StatFs mFs = new StatFs(path);
			long mAvailableCount = mFs.getAvailableBlocks();
			long mBlockSize = mFs.getBlockSize();
			
			// Worked example: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes. mBlockSize
			// is a long, so the product is computed in long arithmetic without int overflow.
			totalBytes = mFs.getBlockCount() * mBlockSize;
			availableBytes = mAvailableCount * mBlockSize;
			
		} catch (Exception e) {
		}
	}
	
	/**
     * 获取某个路径的总空间
     * 
     * @return 获取某个路径的总空间
     */
    public long getTotalBytes() {
		return totalBytes;
	}
    
    public static String getExternalStoragePath(){
    	return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    @SuppressLint("NewApi")
	public static ArrayList<StorageInfo> listSdCards(){
		
    	Log.i("SDCardManager","SDCardManager-->begin");  
		ArrayList<StorageInfo> list = null;  
		list = new ArrayList<StorageInfo>();
		// Index 0 of getExternalFilesDirs is the primary volume; index 1, when present and
		// non-null, is the first secondary volume. For that volume the entry added is the app's
		// own files directory, not the volume root. A null array returns an empty list.
		if(ApiLevelUtils.hasKitKat()){
			File[] files= GlobalApplication.getAppContext().getExternalFilesDirs(null);
			
			if(files!=null){
				
				StorageInfo info = new StorageInfo();
				info.path = getExternalStoragePath();  
				info.isExternal = false;  
				list.add(info);  
				
				if(files.length>1){
					if(files[1]!=null){
							StorageInfo info1 = new StorageInfo();
							info1.path = files[1].getAbsolutePath();  
							info1.isExternal = true;  
							list.add(info1);  
		
					}
				}	
			}
		}else{
			Process p = null;
			BufferedReader br = null;
			try {
				p = Runtime.getRuntime().exec("mount");  
				
				br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = ""; 
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				HashMap<String, Integer> situationMap = new HashMap<String, Integer>(); 
				Log.i("SDCardManager","tester2----began");
				while (true) {  
					if ((line = br.readLine()) == null)  
						break;
					AppUtils.logDebug("tester2", line);
					
					// 加入获取sd卡的包含有关键字的路径例子:  
					// /dev/block/vold/179:97 /mnt/external_sd vfat  
					// rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0  
					if (line.contains("fat") || line.contains("fuse") || line.contains("storage")) {
					}
					// Any of these words drops the whole line before its columns are examined.
					if(line.contains("secure") || line.contains("asec") || line.contains("firmware")  
						|| line.contains("shell") || line.contains("obb") || line.contains("legacy") || line.contains("data") || line.contains("tmpfs")) {
						continue;
					}
					
					// Every column containing "/" is tried, not only the mount point. situationMap
					// makes sure each distinct path is measured at most once across all lines.
					String columns[] = line.split(" ");  
					for(int i=0;i<columns.length;i++){
						String path = columns[i];  
						
						Log.i("SDCardManager","SDCardManager-->path--->"+path);
						if(!path.contains("/")||path.contains("data")||path.contains("Data")||path.contains("/dev/fuse")){
							continue;
						}
						try {
							
							if(!situationMap.containsKey(path)){
								situationMap.put(path, 0);
								StorageStats store = new StorageStats(path);
								long mTotal = store.getTotalBytes();
								
								// 512 × 1024 × 1024 = 536,870,912 bytes. A path StatFs cannot read
								// reports a total of 0 and is dropped.
								if(mTotal >= 512*1024*1024){ 
									StorageInfo info = new StorageInfo();  
									info.path = columns[i];  
									info.isExternal = !info.path.equals(sdPath);
									list.add(info);  
								}
							}
							
							
						} catch (Exception e) {
						}
					}
				} 
				situationMap.clear();
				
				// With one entry that is the primary directory, that path is saved as the download
				// path with flag "0". With one entry that is not the primary directory, the
				// primary directory is added as internal. With no entries, the primary directory
				// is added if its path is non-empty.
				if (list.size() == 1) { 
					
					if (sdPath.equals(list.get(0).path)) {
						PreferenceUtils.setDownloadPath(sdPath);
						PreferenceUtils.setDownloadPathFlag("0");
					} else {
						StorageInfo info = new StorageInfo();  
						info.path = sdPath;  
						info.isExternal = false;  
						list.add(info);
					}		
				} else if(list.size() == 0 && (sdPath != null && sdPath.length() != 0)){
					
					StorageInfo info = new StorageInfo();
					info.path = sdPath; 
					info.isExternal = false;  
					list.add(info);
				}
				// Each internal entry is inserted at index 0 and each external one appended.
				// Internal entries therefore come first, in reverse of the order they were found,
				// while external ones keep their order.
				ArrayList<StorageInfo> sortedList = new ArrayList<StorageInfo>();
				for (StorageInfo sdinfo : list) {  
					Log.i("SDCardManager","SDCardInfo:" + "path-->" + sdinfo.path + "       isExternal:" + sdinfo.isExternal);  
					if(sdinfo.isExternal)
						sortedList.add(sdinfo);
					else
						sortedList.add(0,sdinfo);
				}
				list = sortedList;
				Log.i("SDCardManager", "SDCardManager-->end");
			} catch (IOException e) {  
				// An IOException from running or reading mount makes the method return null
				// instead of a list.
				list =null;
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
				if (p != null) {
					p.destroy();
				}
			}  
		}
		return list;
	}
    
    

}
