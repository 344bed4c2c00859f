/*
 * Static file helpers for the video-editing widgets: saving a Bitmap as a JPEG into a folder,
 * deleting a file or a whole folder tree, and choosing a working folder named EditVideo.
 * FrameExtractor uses saveBitmap to turn each extracted frame into a file and passes the returned
 * path on, with an empty string meaning no file.
 */
package com.bokecc.danceshow.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {
    /**
     * 把bitmap转换成文件
     * @return 文件绝对路径
     */
    public static String saveBitmap(Bitmap bitmap,String dir,String fileName) {
        // A null bitmap gives an empty string, the same value returned when writing fails, so
        // callers can treat empty as "no file".
        if(bitmap == null) {
            return "";
        }
        File fileFolder = new File(dir);
        // mkdir creates only the last path element, so the parent of dir must already exist.
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        File file = new File(fileFolder, fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(file);// 文件流
            try {
                // JPEG at quality 80 of 100; the finally block closes the stream even when
                // compress or flush throws, and an IOException then becomes an empty return.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return file.getAbsolutePath();
    }

    public static void deleteFile(File root) {
        // Children are deleted depth-first before root itself, because a directory can only be
        // removed once it is empty; a plain file goes straight to the delete call.
        if(root.isDirectory()) {
            File[] files = root.listFiles();
            if(files != null && files.length > 0) {
                for(int i =0;i<files.length;i++) {
                    deleteFile(files[i]);
                }
            }
        }
        root.delete();
    }

    /**
     * 获取视频编辑文件夹路径
     */
    public static String getEditVideoDir(Context context){
        File parent = null;
        // With external storage mounted the folder sits under its root, otherwise under the app's
        // private cache folder; mkdirs also creates missing parents, and the path is returned
        // whether or not creation succeeded.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            parent = Environment.getExternalStorageDirectory();
        }else {
            parent = context.getCacheDir();
        }
        File child = new File(parent.getAbsolutePath()+"/EditVideo/");
        if(!child.exists()){
            if(child.mkdirs()){

            }
        }
        return child.getAbsolutePath();
    }
}
