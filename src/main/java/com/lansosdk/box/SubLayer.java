/*
 * Draws a filtered texture for a pad that supplies its input from outside: drawFBO runs the
 * layer's filters on filterTexture, and draw renders the id getLastFilterID returns. Its frame
 * checks always return false, so it never offers frames of its own. Setup goes through
 * initAnimation or init, which create the animation, then setSize, which sets the size and the
 * projection and releases waitInit.
 */
package com.lansosdk.box;

import android.opengl.Matrix;

public class  SubLayer extends Layer{
	private float[] mvpMatrix = new float[16];
    /**
     * Identity by default; setMatrices can replace it.
     */
    private float[] texCoord = DefaultMatrices.IDENTITY;

    private int filterTexture;

    private final Object initLock = new Object();
	private volatile boolean ready = false;
    
	protected SubLayer(int padWidth, int padHeight) {
		super(padWidth, padHeight, null, DrawPadUpdateMode.AUTO_FLUSH);
	}
	
	/**
	 * Runs the base init and then centres a new animation built from the given shape on the pad.
	 */
	protected final int initAnimation( Drawable2d shapeSpecs) {
		int ret=super.init();
		
		mAnimation=new TransformAnimation(shapeSpecs);
	    mAnimation.setPosition(padWidth/2.0f, padHeight/2);
	    return ret;
	}
	
	protected final TransformAnimation getAnimation(){
	   return mAnimation;
	}
	protected final void setFilterTexture(int _filterTexture) {
		this.filterTexture = _filterTexture;
	}
	/**
	 * The animation size is half of w and h. It also marks init done and wakes waitInit, so it
	 * must be called for a waiter to go on at once.
	 */
	protected final void setSize(int w,int h){
		this.layerWidth=w;
		this.layerHeight=h;
		
		 if(this.mAnimation!=null){
		     this.mAnimation.setSize(this.layerWidth/2, this.layerHeight/2);
	     }
		 Matrix.orthoM(mvpMatrix, 0, 0, padWidth,
	                0, padHeight, -1, 1); 
		 super.inited();
		 synchronized (initLock) {
            ready = true;
            initLock.notify();
		 }
	}
	
	/**
	 * Keeps the given arrays themselves, so later changes the caller makes to them show up in
	 * draw.
	 */
	protected final void setMatrices(float[] matrices ,float[] texCoords) {
		this.mvpMatrix = matrices;
		this.texCoord  = texCoords;
	}
	@Override
	protected void draw() {
		if(mAnimation!=null && isDisplay()){
			 mAnimation.drawTexture(this.mTexProgram,getLastFilterID(),this.mvpMatrix, this.texCoord, null);
		}
	}
	@Override
	protected boolean awaitFrameAvailable() {
		return false;
	}
	@Override
	protected boolean isAvailable() {
		return false;
	}
	@Override
	protected boolean getFrameAvailable() {
		return false;
	}
	@Override
	protected void drawFBO() {
	    drawFilters(filterTexture);
	}
	
	@Override
	protected int init() {
	  int ret=super.init();
	  // Replaces any animation initAnimation created with a full-rectangle one.
	  this.mAnimation=new TransformAnimation(new Drawable2d(Drawable2dPrefab.FULL_RECTANGLE));
	  return ret;
	}
	
	@Override
	public void setScale(float scale) {
	 if(this.mAnimation!=null){
	     	 float w=layerWidth*scale;
	     	 float h=layerHeight*scale;
	     	 this.mAnimation.setSize(w,h);
	     }
	}
	@Override
	public void setScale(float w,float h) {
		 if(this.mAnimation!=null){
	     	 float w1=layerWidth*w;
	     	 float h1=layerHeight*h;
	     	 this.mAnimation.setSize(w1,h1);
	     }
	}
	@Override
	protected void updateTexImage() {
	}
	@Override
	protected void runTask() {
	}
	
	@Override
	protected void resetNormalTexCood() {
		if(this.mAnimation!=null){
			this.mAnimation.resetTexCoord();
		}
	}
	
	@Override
	protected void release() {
		super.release();
	}

	@Override
	protected boolean waitInit() {
		synchronized (initLock) {
            try {
                if (!ready) {
                    initLock.wait(1000);
                }
            } catch (InterruptedException ie) {
            }
        }
		return ready;
	}
	@Override
	protected void setPBOTexCood() {
		if(this.mAnimation!=null)
			this.mAnimation.setPBOTexCoord();
	}
}
