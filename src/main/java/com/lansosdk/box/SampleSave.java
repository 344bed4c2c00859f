/*
 * Encodes raw audio chunks passed to samplesInput into the file at outputPath; start must run
 * first, and until then input is dropped.
 */
package com.lansosdk.box;

/**
 * 把输入的音频样本编码后保存到文件.
 */
public class SampleSave implements SampleInput{
	private String  outputPath;
	private AudioEncoder2 encoder;
	
	public SampleSave( String pcmPath){
		this.outputPath=pcmPath;
	}
	/**
	 * Pushes each chunk and drains; a null chunk is drained a second time.
	 */
	public void samplesInput(byte[] inputData, long ptsUs) {
		if(this.encoder!=null){
			this.encoder.pushSamples(inputData);
			this.encoder.drain();
			if(inputData==null){
				this.encoder.drain();
			}
		}
		
	}

	/**
	 * Drains before stopping; a second call does nothing because encoder is cleared.
	 */
	public void release(){
		if(this.encoder!=null){
			this.encoder.drain();
			this.encoder.stop();
			this.encoder.release();
			this.encoder=null;
		}
	} 
	/**
	 * 以44100Hz, 双声道开始编码.
	 */
	public void start(){
		this.encoder=new AudioEncoder2();
		this.encoder.prepare(44100, 2, 128*1024, this.outputPath);
		this.encoder.start();
	}
}
