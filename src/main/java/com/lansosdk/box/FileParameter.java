/*
 * Holds a video file's path, probed media info, display rectangle and start offset. setDataSoure
 * returns true only when probing succeeds and a video stream exists, and only then moves the
 * rectangle origin to 0,0, leaving its size unchanged.
 */
package com.lansosdk.box;

/*#----------------------------文件相关-------------------------------#*/
/**
 * 视频文件参数: 文件路径, 显示区域和起始时间.
 */
public class FileParameter {

	public BoxMediaInfo info;
	
	int  rectX;
	int  rectY;
	int  rectWidth;
	int  rectHeight;
	
	long  startTimeUs; //如果是视频代表起始时间.
    String path;       //文件的路径.
    
   public boolean setDataSoure(String path){
	    this.path =path;
		info =new BoxMediaInfo(path,false);
		boolean isok=false;;
		if(info.prepare() && info.isHaveVideo()){
			isok=true;
			rectX=0;
			rectY=0;
		}
		return isok;
	}
		
	

	public void setShowRect(int xx,int yy,int w, int h){
		rectX=xx;
		rectY=yy;
		rectWidth=w;
		rectHeight=h;
	}
	public void setStartTimeUs(long start){
		startTimeUs=start;
	}
}
