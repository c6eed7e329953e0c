/*
 * Decodes image files at a reduced sample size, writes bitmaps to disk as JPEG and rescales
 * bitmaps in memory. readBitmapAutoSize gets its decode options from setBitmapOption, which reads
 * only the image bounds first. The synchronized methods share the class lock, so only one of them
 * runs at a time.
 */
package com.daltavik.android.officeasy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * 操作图片的类
 */

public class BitmapUtil {


	/**
	 * 根据限制宽度，自动解码图片并设置合适的采样大小
	 */
	public synchronized static Bitmap readBitmapAutoSize(String filePath, int outWidth, int outHeight){
		Bitmap result = null;
		BufferedInputStream bis = null;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			bis = new BufferedInputStream(inputStream);
			// The options come from a separate bounds-only decode of the same path, so the file is
			// read twice.
			BitmapFactory.Options options = setBitmapOption(filePath, outWidth, outHeight);
			result = BitmapFactory.decodeStream(bis, null, options);


		} catch (Exception e) {
			// On any failure the error is printed and null is returned.
			e.printStackTrace();
		} finally {
			try {
				bis.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 *  获取合适的图片缩放比
	 */
	private synchronized static BitmapFactory.Options setBitmapOption(String file,int width,int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opt);
		int outWidth = opt.outWidth;
		int outHeight = opt.outHeight;
		opt.inDither = false;
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inSampleSize = 1;
		if (outWidth != 0 && outHeight != 0 && width != 0 && height != 0) {
			// Averages the width and height shrink ratios using integer division: a 2000x1000
			// image with a 500x500 target gives (4 + 2) / 2 = 3.
			int sampleSize=(outWidth/width+outHeight/height)/2;
			opt.inSampleSize = sampleSize;
		}
		opt.inJustDecodeBounds = false;
		return opt;
	}
	
	public synchronized static File saveFile(Bitmap bitmap, String fileDir, String name) throws IOException{
		File dir=new File(fileDir);
		if(!dir.exists()){
			// mkdir creates only the last directory of the path, so its parent must already exist.
			dir.mkdir();
		}
		File file=new File(fileDir, name);
		BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(file));
		// Quality 80 on the 0 to 100 scale; an existing file with this name is overwritten.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.flush();
		out.close();
		return file;
	}

	public static Bitmap SetScale(Bitmap bitmap, float scale){
		Matrix matrix = new Matrix();
		matrix.postScale(scale,scale); //长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
		// If the scaled bitmap is larger than 1600 on either side, the unscaled input is returned
		// instead: 1000x800 at scale 2 gives 2000x1600, so the original comes back.
		if( resizeBmp.getWidth() > 1600 || resizeBmp.getHeight() > 1600){
			return bitmap;
		}
		return resizeBmp;
	}


}
