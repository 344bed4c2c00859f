/*
 * Abstract base for a drawable layer on a pad of fixed size: it keeps the visibility state under a
 * private lock, a transform animation for position, scale and rotation, a texture program for
 * alpha, colour and mask settings, and a list of filter chains. Filters passed to the constructor
 * wait in a pending list until init() turns them into chains. drawFilters() then threads a texture
 * id through those chains. switchFilterList() and switchFilter() replace the chains, and release()
 * frees them. Subclasses supply frame update, drawing and readiness checks. The constructor binds
 * a handler to a Looper so that sendOnLayerAvailableMessage() can notify a listener.
 */
package com.lansosdk.box;

import android.graphics.PointF;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.lansongsdk.gpuimage.GPUImageFilter;

public abstract class Layer
{
	/**
	 * setVisibility stores only these four values. isDisplay accepts the three visible ones, while
	 * canDrawPreview and canDrawEncode each accept VISIBLE plus their own one-sided flag.
	 */
	public static final int VISIBLE = 0x00;// 可视,默认
	public static final int INVISIBLE = 0x04;// 不可视,即不绘制.
	public static final int VISIBLE_ONLY_ENCODE = 0x06;// 可视,但只在编码的时候绘制.
	public static final int VISIBLE_ONLY_PREVIEW = 0x05;// 可视,但只在预览的时候绘制.

	public static final int DEFAULT_ZOOM_PERCENT = 0;
	public static final float DEFAULT_ROTATE_PERCENT = 0.0f;

	/**
	 * Guards visibilityFlags and willRelease in the visibility checks and setWillRelease; the
	 * layer index is instead guarded by synchronizing on this.
	 */
	private Object lock = new Object();// 锁!

	protected int visibilityFlags = VISIBLE; // 默认为可视状态.
	
	protected String Tag=null;
	protected TextureProgram mTexProgram;
	protected int layerWidth;
	protected int layerHeight;
	protected TransformAnimation mAnimation = null;
	
	/**
	 * Volatile so isWillRelease can read it without taking the lock.
	 */
	protected volatile boolean willRelease=false;// 是否准备要被释放了. 已经释放的不能调用draw函数绘制.
	protected DrawPadUpdateMode mUpdateMode = DrawPadUpdateMode.ALL_VIDEO_READY; 
	
	protected long drawpadCurrentPtsUs=0;//在Drawpad中,当前帧; 由Drawpad设置.
	public int mID = 0;// 用户设置的ID号,区别图层用.无别的用处.
	
	
	/**
	 * Set once in the constructor; used as the default filter size, the size of paired filter
	 * chains, the base of the Y flip and the base of relative scaling.
	 */
	protected final int padWidth;//pad的大小.
	protected final int padHeight;//pad的大小.

	/**
	 * These default to the pad size. A new size only affects chains built later by init or the
	 * switch methods; existing chains keep theirs.
	 */
	protected int filterIOWidth;
	protected int filterIOHeight;
	/**
	 * Holds FilterChain objects and stays null until init or a switch builds chains. drawFilters
	 * and getFilterIOSize both tolerate null.
	 */
	protected ArrayList mFilterIOs=null;	
	protected int lastFilterId;
	
	/**
	 * Holds only the constructor's filter. It is never cleared, so calling init again rebuilds
	 * chains from it.
	 */
	private ArrayList pendingFilters=null;//等待初始化添加的Filter列表.
	
	/**
	 * One-shot flags: the isDrawTo getters clear them as they read them.
	 */
	private boolean drawToPreview=false;
	private boolean drawToEncoder=false;
	private int indexInDrawPad=0;

	
	onLayerAvailableListener onAvailableListener=null;
	private LayerHandler handler;//用来发送 图层可用的消息.
	
	/**
	 * Does nothing if mFilterIOs is null, so callers create the list first. It adds two chains,
	 * built from l() then m(), both sized to the pad in and out.
	 */
	private void addFilterIOPair(jp.co.cyberagent.lansongsdk.gpuimage.f pair){
		if(mFilterIOs!=null && pair!=null){
			FilterChain before=new FilterChain(padWidth,padHeight,padWidth,padHeight,102);
			before.setFilter(pair.l());
			
			FilterChain after=new FilterChain(padWidth,padHeight,padWidth,padHeight,102);
			after.setFilter(pair.m());
			
			mFilterIOs.add(before);
			mFilterIOs.add(after);
		}
	}
	/**设置滤镜输入输出的尺寸.*/
	protected void setFilterIOSize(int filterIOW,int filterIOH){
		filterIOWidth=filterIOW;
		filterIOHeight=filterIOH;
	}

	/**
	 * A null filter leaves pendingFilters null, so init builds no chains and mFilterIOs stays
	 * null.
	 */
	protected Layer(int w,int h,GPUImageFilter f,DrawPadUpdateMode mode)
	{
		padWidth=w;
		padHeight=h;
		
		filterIOWidth=padWidth;
		filterIOHeight=padHeight;
		mUpdateMode = mode;
		if(f!=null){
			pendingFilters=new ArrayList<GPUImageFilter>();
			pendingFilters.add(f);
		}
		
		// Prefers the calling thread's Looper, otherwise the main one, so availability messages
		// are handled on that thread; with neither, no message is ever sent.
		Looper myLooper, mainLooper;
		if ((myLooper = Looper.myLooper()) != null) {
			handler = new LayerHandler(this, this,myLooper);
		} else if ((mainLooper = Looper.getMainLooper()) != null) {
			handler = new LayerHandler(this,this, mainLooper);
		} else {
			handler = null;
		}
	}

	/**
	 * Read-and-clear: returns true once after setDrawToPreview, then false until it is set again.
	 */
	protected boolean isDrawToPreview(){
		boolean ret=drawToPreview;
		drawToPreview=false;
		return ret;
	}
	protected boolean isDrawToEncoder(){
		boolean ret=drawToEncoder;
		drawToEncoder=false;
		return ret;
	}
	
	protected void setDrawToPreview(){
		drawToPreview=true;
	}
	protected void setDrawToEncoder(){
		drawToEncoder=true;
	}
	
	/**
	 * 更新纹理图像, 由子类实现.
	 */
	protected abstract  void updateTexImage();
	
	/**
	 * 绘制操作;
	 */
	protected abstract void draw();
	
	/** 更新FBO .*/
	protected abstract void drawFBO();
	
	protected boolean isWillRelease(){
		return  willRelease;
	}
	
	public int getPadWidth(){
		return padWidth;
	}
	public int getPadHeight(){
		return padHeight;
	}
	public int getLayerWidth(){
		return layerWidth;
	}
	public int getLayerHeight(){
		return layerHeight;
	}
	
	protected int getLastFilterID(){
		return lastFilterId;
	}
	/**
	 * Chains the filters in list order, each output becoming the next input. For example, with id
	 * 5 and two chains, chain 0 reads 5 and outputs A, chain 1 reads A and outputs B, so
	 * lastFilterId becomes B. With no chains lastFilterId is just 5. An id of -1 leaves
	 * lastFilterId untouched.
	 */
	protected void drawFilters(int id) {
		if (id != -1) {
			lastFilterId = id;
			if (mFilterIOs != null && mFilterIOs.size()>0) {
				for (int i = 0; i < mFilterIOs.size(); i++) {
					FilterChain chain=((FilterChain)mFilterIOs.get(i));
					chain.setInputTexture(lastFilterId);
					lastFilterId=chain.getOutputTexture();
				}
			}
		}
	}
	protected int  getFilterIOSize(){
		if(mFilterIOs!=null){
			return mFilterIOs.size();
		}
		return 0;
	}
	
	/**
	 * Returns false once setWillRelease has run, whatever the flags say.
	 */
	protected   boolean isDisplay(){
		boolean ret = false;
		synchronized (lock) {
			if(!willRelease){
				if(visibilityFlags==VISIBLE||visibilityFlags==VISIBLE_ONLY_PREVIEW || visibilityFlags==VISIBLE_ONLY_ENCODE){
					ret=true;
				}
			}
		}
		return ret;
	}

	protected   boolean canDrawPreview(){
		boolean ret = false;
		synchronized (lock) {
			if(!willRelease){
				if(visibilityFlags==VISIBLE_ONLY_PREVIEW || visibilityFlags==VISIBLE){
					ret=true;
				}
			}
		}
		return ret;
	}
	
	protected   boolean canDrawEncode(){
		boolean ret = false;
		synchronized (lock) {
			if(!willRelease){
				if(visibilityFlags==VISIBLE_ONLY_ENCODE || visibilityFlags==VISIBLE){
					ret=true;
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * 获取Layer的可视性
	 * @return
	 */
	public   int getVisibility(){
		int ret;
		synchronized (lock) {
			ret=visibilityFlags;
		}
		return ret;
	}
	
	
	/**
	 * 是否可用了.
	 * 
	 * @return
	 */
	protected abstract boolean isAvailable();
	protected abstract boolean getFrameAvailable();
	/** 设置纹理坐标. */
	protected void setPBOTexCood() {
		if (mAnimation != null) {
			mAnimation.applyTexCoord();
		}
	}
	/** 重置一下坐标*/
	protected void resetNormalTexCood(){
		if(mAnimation!=null)
		{
			mAnimation.resetTexCoord();
		}
	}

	/** 更新DrawPad当前帧的时间戳 */
	protected void updateDrawPadPtsUs(long current){
		this.drawpadCurrentPtsUs=current;
	}
	
	/**
	 * 是否准备要被释放了
	 */
	protected void setWillRelease(){
		synchronized (lock) {
			this.willRelease=true;
		}
	}
	
	/**
	 * Must run before inited or the colour and mask setters do anything, since mTexProgram is
	 * created here. Filters of type f become two chains; others become one chain sized by
	 * filterIOWidth and filterIOHeight. Returns 0 in both branches.
	 */
	protected int init()
	{
		mTexProgram=new TextureProgram();
		if(pendingFilters!=null){
			mFilterIOs = new ArrayList();
			for(GPUImageFilter filter:(ArrayList<GPUImageFilter>)pendingFilters){
				if(filter instanceof jp.co.cyberagent.lansongsdk.gpuimage.f){
					addFilterIOPair((jp.co.cyberagent.lansongsdk.gpuimage.f)filter);
				}else{
					FilterChain chain = new FilterChain(filterIOWidth, filterIOHeight,padWidth,padHeight,102);
					chain.setFilter(filter);
					mFilterIOs.add(chain);
				}	
			}
			return 0;
		}else{
			return 0;
		}
	}
	/**具体初始化, 由子类实现.*/
	protected abstract boolean waitInit();
	/** 释放所有相关的对象*/
	protected  void release(){
		if (mTexProgram != null) {
			mTexProgram.release();
			mTexProgram = null;
		}	
		if(mFilterIOs!=null && mFilterIOs.size()>0){
			for(int i=0;i<mFilterIOs.size();i++){
				FilterChain item=(FilterChain)mFilterIOs.get(i);
	         	GPUImageFilter f = item.getFilter();
	        	if (f != null)
	        		f.h();
	        	item.destroy();
			}
			mFilterIOs.clear();
		}
		mFilterIOs=null;
	}
	protected abstract void runTask();	
	
	
	public float getPositionX()
	{
		if (mAnimation != null) {
			return mAnimation.getPositionX();
		} else {
			return 0.0f;
		}
	}

	/**
	 * Converts between the animation's bottom-based Y and the top-left origin used by setPosition.
	 * With padHeight 720, setPosition(100, 200) stores 520, and this returns 720 − 520 = 200.
	 */
	public float getPositionY()
	{
		if (mAnimation != null) {
			return (float) padHeight - mAnimation.getPositionY();
		} else {
			return 0.0f;
		}
	}

	/**
	 * Returns -1 when there is no animation, distinguishing that case from any real scale.
	 */
	public float getScaleX()
	{
		if (mAnimation != null) {
			return mAnimation.getScaleX();
		} else {
			return -1.0f;
		}
	}

	public float getScaleY()
	{
		if (mAnimation != null) {
			return mAnimation.getScaleY();
		} else {
			return -1.0f;
		}
	}

	/**
	 * 设置图片在Pad中的位置, 以最左上角为x,y轴的0点.
	 * 
	 * @param posx  
	 * @param posy
	 */
	public void setPosition(float posx, float posy)
	{
		if (mAnimation != null) {
			float _posy = (float) padHeight - posy;
			mAnimation.setPosition(posx, _posy);
		}
	}

	/**
	 * 设置图片在X轴和Y轴的放大或缩小的比例 , 例如: 设置0.5f, 按宽度比例就是缩小一半
	 * 
	 * @param sx
	 *            X轴方向放大的比例
	 * @param sy
	 *            y轴方向放大的比例
	 */
	public void setScale(float sx, float sy)
	{
		// Scales relative to the pad. On a 1280x720 pad, setScale(0.5f, 0.5f) passes 640x360;
		// setScaledValue passes its values unchanged. All these setters do nothing until
		// mAnimation is set.
		if (mAnimation != null) {
			sx *= padWidth;
			sy *= padHeight;
			mAnimation.setScale(sx, sy);		
		}
	}
	/** 
	 * 设置图片缩放到指定的比例,例如: 设置0.5f, 按宽度和高度的比例就是缩小一半.
	 */
	public void setScale(float scale)
	{
		if (mAnimation != null) {
			float scalew = padWidth*scale;
			float scaleh = padHeight*scale;
			mAnimation.setScale(scalew, scaleh);
		}
	}
	
	
	
	/**
	 * 直接设置缩放后的值
	 * @param w 宽度的缩放值
	 * @param h 高度的缩放值
	 */
	public void setScaledValue(float w,float h){
		if (mAnimation != null) {
			mAnimation.setScale(w,h);
		}
	}
	
	/**
	 * 设置图片的旋转度数
	 * @param rotate 
	 */
	public void setRotate(float rotate)
	{
		if (mAnimation != null) {
			mAnimation.setRotate(rotate);
		}
	}

	/**
	 * 设置图片旋转角度 , 沿设置的x, y, z轴方向进行旋转
	 * 
	 * @param rotate
	 * @param rx
	 * @param ry
	 * @param rz
	 */
	public void setRotate(float rotate, float rx, float ry, float rz)
	{
		if (mAnimation != null) {
			mAnimation.setRotate(rotate, rx, ry, rz);
		}
	}

	/**
	 * 获取图片的旋转角度数
	 * 
	 * @return
	 */
	public float getRotation()
	{
		if (mAnimation != null) {
			return mAnimation.getRotation();
		} else {
			return 0.0f;
		}
	}
	
	/**
	 * 设置图层的Alpha值,范围0-1, 大于1.0按1.0处理.
	 * @param p 
	 */
	public void setAlphaPercent(float p){
		// Clamps before applying: 1.5 becomes 1.0 and -0.2 becomes 0.0. The colour setters below
		// clamp the same way, and all do nothing before init.
		if(mTexProgram!=null){
			if(p>1.0f) p=1.0f;
			if(p<0.0f) p=0.0f;
			mTexProgram.setAlpha(p);
		}
	}

	/**
	 * 对图片进行颜色处理; 范围0-1
	 * @param p 设置图片中红色像素占比,即强度
	 */
	public void setRedPercent(float p){
		if(mTexProgram!=null){
			if(p>1.0f) p=1.0f;
			if(p<0.0f) p=0.0f;
			mTexProgram.setRed(p);
		}
	}
	/**
	 * 对图片进行颜色处理; 范围0-1
	 * @param p 设置图片中绿色像素占比,即强度
	 */
	public void setGreenPercent(float p){
		if(mTexProgram!=null){
			if(p>1.0f) p=1.0f;
			if(p<0.0f) p=0.0f;
			mTexProgram.setGreen(p);
		}
	}
	
	/**对图片进行颜色处理; 范围0-1
	 * @param p 设置图片中蓝色像素占比,即强度
	 */
	public void setBluePercent(float p){
		if(mTexProgram!=null){
			if(p>1.0f) p=1.0f;
			if(p<0.0f) p=0.0f;
			mTexProgram.setBlue(p);
		}
	}
	
     /**
      * 设置图层可见性
      * Layer.VISIBLE;  可视,默认,即预览和录制都会绘制
      * Layer.INVISIBLE;  不可视,即预览和录制都不绘制
      * Layer.VISIBLE_ONLY_PREVIEW;   可视,但只在预览的时候绘制.
      * Layer.VISIBLE_ONLY_ENCODE;    可视,但只在编码的时候绘制.(不会在预览的时候绘制)
      * 其他值按Layer.VISIBLE处理.
      * @param flags
      */
     public void setVisibility(int flags){

	    // Any value outside the four constants is stored as VISIBLE, so an unknown flag makes the
	    // layer draw in both preview and encode.
	    synchronized (lock) {
			if(flags != VISIBLE && flags != INVISIBLE && flags != VISIBLE_ONLY_PREVIEW && flags != VISIBLE_ONLY_ENCODE){
				visibilityFlags = VISIBLE;
			}else{
				visibilityFlags = flags;
			}
		}
	}
	/**
	 * 给定1个矩形区域,可以显示图片的哪些信息
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setVisibleRect(float left,float top,float right,float bottom){
		if(mTexProgram!=null){
		   mTexProgram.setVisibleRect(left, top, right, bottom);
		}
	}
	
	/**
	 * 可以显示图片的哪些信息,矩形
	 * 给定1个矩形区域,和矩形边框的宽度.
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param borderWidth
	 */
	public void setVisibleRectBorder(float left,float top,float right,float bottom,float borderWidth){
		if(mTexProgram!=null){
		   mTexProgram.setVisibleRectBorder(left, top, right, bottom,borderWidth);
		}
	}
	/**
	 * 可以显示图片的哪些信息, 圆形
	 * @param radius
	 * @param center
	 */
	public void setVisibleCircle(float radius,PointF center){
		if(mTexProgram!=null){
	      mTexProgram.setVisibleCircle(radius, center);
		}
	}
	/**
	 * 给定1个圆形区域以及圆形的边框宽度.
	 * @param x
	 * @param y
	 * @param radius
	 * @param borderWidth
	 * @param alpha
	 */
	public void setVisibleCircleeBorder(float x,float y ,float radius, float borderWidth,float alpha){
		if(mTexProgram!=null){
		   mTexProgram.setVisibleCircleBorder(x, y, radius, borderWidth,alpha);
		}
	}
	
	
	
	
	/**
	 * 在绘制之前,由具体的Layer子类来执行滤镜改变.
	 * @param flist
	 * @return
	 */
	protected boolean switchFilterList(List flist){
		// Destroys every existing chain first, calling h() on each filter. A null or empty list
		// leaves mFilterIOs null, so drawFilters then passes textures through untouched.
		if(mFilterIOs!=null && mFilterIOs.size()>0){
			for(int i=0;i<mFilterIOs.size();i++){
				FilterChain chain=((FilterChain)mFilterIOs.get(i));
				GPUImageFilter f = chain.getFilter();
	        	if (f != null)
	        		f.h();
	        	chain.destroy();
			}
			mFilterIOs.clear();
		}
		
		
		if(flist!=null && flist.size()>0){
			if(mFilterIOs==null){
				mFilterIOs=new ArrayList<FilterChain>();
			}
			// List elements are cast to GPUImageFilter, so any other element type throws
			// ClassCastException.
			for(int i=0;i<flist.size();i++){
				GPUImageFilter filter=(GPUImageFilter)flist.get(i);
				if(filter instanceof jp.co.cyberagent.lansongsdk.gpuimage.f){
					addFilterIOPair((jp.co.cyberagent.lansongsdk.gpuimage.f)filter);
				}else{
					FilterChain chain = new FilterChain(filterIOWidth, filterIOHeight,padWidth,padHeight,102);
					chain.setFilter(filter);
					mFilterIOs.add(chain);
				}
			}
			
		}else{
			mFilterIOs=null;
		}
		return true;
	}
	
	/**
	 * Single-filter form of switchFilterList: old chains are torn down, and a null filter leaves
	 * no chains.
	 */
	protected boolean switchFilter(GPUImageFilter f){
		if(mFilterIOs!=null && mFilterIOs.size()>0){
			for(int i=0;i<mFilterIOs.size();i++){
				FilterChain chain=((FilterChain)mFilterIOs.get(i));
				GPUImageFilter oldf = chain.getFilter();
	        	if (oldf != null)
	        		oldf.h();
	        	chain.destroy();
			}
			mFilterIOs.clear();
		}
		
		if(f!=null){
			if(mFilterIOs==null){
				mFilterIOs=new ArrayList<FilterChain>();
			}
			if(f instanceof jp.co.cyberagent.lansongsdk.gpuimage.f){
				addFilterIOPair((jp.co.cyberagent.lansongsdk.gpuimage.f)f);
			}else{
				FilterChain chain = new FilterChain(filterIOWidth, filterIOHeight,padWidth,padHeight,102);
				chain.setFilter(f);
				mFilterIOs.add(chain);
			}

		}else{
			mFilterIOs=null;
		}
		return true;
	}
	public String getTAG() {
		return Tag;
	}
	public void setTAG(String tAG) {
		Tag = tAG;
	}

	public int getId() {
		return mID;
	}

	public void setId(int iD) {
		mID = iD;
	}
	
	
	public int getIndexLayerInDrawPad(){
		int idx;
		// Synchronizes on the layer object rather than the visibility lock.
		synchronized(this){
			idx=indexInDrawPad;
		 }
		return idx;
	}
	protected void setIndexLayerInDrawPad(int idx){
		synchronized(this){
			indexInDrawPad=idx;
		 }
	}
	
	
	
    /**
     * Sets up the texture program with layerWidth and layerHeight, so a subclass must assign those
     * first. Does nothing if init has not run.
     */
    protected void inited(){
    	 if(mTexProgram!=null){
			  mTexProgram.setup(this.layerWidth, this.layerHeight, 0, false);
    	 }
	}
    protected abstract boolean awaitFrameAvailable();
    
	
	public void setOnLayerAvailableListener(onLayerAvailableListener li){
		onAvailableListener=li;
	}
	/**
	 * Posts message 804 only when both a handler and a listener exist; a listener registered later
	 * does not receive earlier notifications.
	 */
	protected void sendOnLayerAvailableMessage() {
		if (handler != null && onAvailableListener != null) {
			handler.sendMessage(handler.obtainMessage(804));
		}
	}

}
