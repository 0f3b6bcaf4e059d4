/*
 * Resolves app directories on external storage, falling back to the cache directory when external
 * storage is not mounted, and saves, reads, measures and deletes cached images and music there.
 * Each getter re-checks the mount state on every call, so paths can switch root at runtime. The
 * fallback root is a static field that only the constructor sets, so a FileUtils must be built
 * with a Context before any getter runs without mounted storage. cleardatassize counts the files
 * that cleardatas later deletes on a worker thread, and cleardatas reports its progress through a
 * MyHandle.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.value.GlobalVar;

public class FileUtils {
	public static String mSdRootPath =Environment.getExternalStorageDirectory().getPath();
	private static String mDataRootPath = null;
	private static final String IMAGE_DIR = "/talvanix/Images";
	private static final String MUSIC_DIR = "/talvanix/musics";
	private static final String APK_DIR = "/talvanix/download";

	public FileUtils(Context context) {
		mDataRootPath = context.getCacheDir().getPath();
	}

	public static String getDirectory() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + "/talvanix" + File.separator : mDataRootPath + "/talvanix" + File.separator;
	}
	public static String getStorageImageDirectory(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + IMAGE_DIR + File.separator : mDataRootPath + IMAGE_DIR + File.separator;
	}
	public static String getCameraDirectory(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + "/DCIM/Camera" + File.separator : mDataRootPath + "/DCIM/Camera" + File.separator;
	}
	public static String getStorageMusicDirectory(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + MUSIC_DIR + File.separator : mDataRootPath + MUSIC_DIR + File.separator;
	}
	/**
	 * Returns the same path as getStorageImageDirectory, which the photo-directory passes in
	 * cleardatassize and cleardatas have to allow for.
	 */
	public static String getphotoStorageDirectory(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + IMAGE_DIR + File.separator : mDataRootPath + IMAGE_DIR + File.separator;
	}
	public static String getAppStorageDirectory(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? mSdRootPath + APK_DIR + File.separator : mDataRootPath + APK_DIR + File.separator;
	}
	
	/**
	 * Writes baShow only when the target file does not exist yet, so an existing file is never
	 * overwritten, and a null bitmap writes nothing. PNG is chosen when the last path segment of
	 * filname contains PNG in any letter case, as in a/b.png; otherwise the bitmap is saved as
	 * JPEG at quality 100.
	 */
	public static void savaBitmap(String path,String filname ,Bitmap baShow)throws IOException {
		if (baShow != null) {
			File mFileFile = new File(path);
			if (!mFileFile.exists()) {
				mFileFile.mkdir();
			}
			File f = new File(path + filname);
			if (!f.exists()) {
				File nFile = new File(f.getParent());
				nFile.mkdirs();// 创建文件夹
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				FileOutputStream fos = new FileOutputStream(f);
				String temp = filname.substring(filname.lastIndexOf("/")+1);
				if (!temp.toUpperCase().contains("PNG")) {
					baShow.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} else {
					baShow.compress(Bitmap.CompressFormat.PNG, 100, fos);
				}
				fos.flush();
				fos.close();
			}
		}

	}
	
	/**
	 * Works like savaBitmap but always recreates and overwrites the target file.
	 */
	public static void savaBitmapPhoto(String path,String filname ,Bitmap baShow)throws IOException {
		if (baShow != null) {
			File mFileFile = new File(path);
			if (!mFileFile.exists()) {
				mFileFile.mkdir();
			}
			File f = new File(path + filname);
			File nFile = new File(f.getParent());
			nFile.mkdirs();// 创建文件夹
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileOutputStream fos = new FileOutputStream(f);
			String temp = filname.substring(filname.lastIndexOf("/")+1);
			if (!temp.toUpperCase().contains("PNG")) {
				baShow.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} else {
				baShow.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			fos.flush();
			fos.close();
		}

	}
	/**
	 * Returns null when the file is missing or cannot be decoded. An OutOfMemoryError clears the
	 * image downloader's cache and requests a garbage collection before null is returned.
	 */
	public Bitmap getBitmap(String mid){
		Bitmap baDisplay = null;
		try {
			baDisplay = BitmapFactory.decodeFile(FileUtils.getStorageImageDirectory() + File.separator + mid);
		} catch (OutOfMemoryError e) {
			UtilPublic.LogError(null, "gc-getBitmap");
			GlobalVar.mImageDownLoader.cleanCache();
			System.gc();
		}
		return baDisplay;
	}
	public boolean isFileExists(String mid){
		String path = FileUtils.getStorageImageDirectory() + File.separator+mid;
		File mFile = new File(path);
		return mFile.exists();
	}
	public long getFileSize(String mid){
		return new File(FileUtils.getStorageImageDirectory() + File.separator+mid).length();
	
	}
	/**
	 * Deletes only the direct entries of the image directory and then the directory itself.
	 * File.delete fails on non-empty folders, so a subfolder with contents keeps both the
	 * subfolder and the image directory in place.
	 */
	public void deleteFile()
	{
		File mFile = new File(FileUtils.getStorageImageDirectory());
		if (mFile.exists()) {
			if (mFile.isDirectory()) {
				String[] file = mFile.list();
				for (int i = 0; i < file.length; i++) {
					new File(mFile, file[i]).delete();
				}
			}
			mFile.delete();
		}
	}
	/**
	 * Returns {file count, size text} for the regular files directly inside the image and music
	 * directories; subfolders are not counted. DecimalFormat #.00 always gives two decimals and
	 * drops a leading zero: 1536 bytes gives 1.50K, 5,242,880 gives 5.00M, and an empty cache
	 * gives .00B.
	 */
	public static String[] cleardatassize(){ 
		  
		String[] datas = new String[2];
		
		DecimalFormat df = new DecimalFormat("#.00");
		
		String fileSizeString = "";
		
		long slong = 0;
		
		int num  =0 ; 
		
		File file = new File(FileUtils.getStorageImageDirectory());
		
		if(file.isDirectory()){
			
			File[] del = file.listFiles();
			
			for (int i = 0; i < del.length; i++) {
				if(!del[i].isDirectory()){
					slong += del[i].length();
					num++;
				}
			}
		}
		
		File photofile = new File(FileUtils.getphotoStorageDirectory());
		
		// 相片目录与图片目录相同时不再重复计算
		if(photofile.isDirectory() && !photofile.equals(file)){
			
			File[] del = photofile.listFiles();
			
			for (int i = 0; i < del.length; i++) {
				if(!del[i].isDirectory()){
					slong += del[i].length();
					num++;
				}
			}
		}
		
		File musicfile = new File(FileUtils.getStorageMusicDirectory());
		
		if(musicfile.isDirectory()){
			
			File[] del = musicfile.listFiles();
			
			for (int i = 0; i < del.length; i++) {
				if(!del[i].isDirectory()){
					slong += del[i].length();
					num++;
				}
			}
		}
		
		if (slong < 1024) {
			fileSizeString = df.format((double) slong) + "B";
		} else if (slong < 1048576) {
			fileSizeString = df.format((double) slong / 1024) + "K";
		} else if (slong < 1073741824) {
			fileSizeString = df.format((double) slong / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) slong / 1073741824) + "G";
		}
		
		
		datas[0]="" + num;
		datas[1]=fileSizeString;
		return datas;

	}
	/**
	 * number is the total shown in the progress text. Each deleted file sends UPDATEMSG with the
	 * remaining count, so for 3 files the first message reads (2/3). GETDATA_OK is sent after all
	 * three folders are processed.
	 */
	public static void cleardatas(final MyHandle handle,final int number ){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				int temp = number;
				handle.getdataok(MyHandle.START);
				File file = new File(FileUtils.getStorageImageDirectory());
				if(file.isDirectory()){
					File[] del = file.listFiles();
					for (int i = 0; i < del.length; i++) {
						if(!del[i].isDirectory()){
							 // temp drops on every attempt, whether or not the delete succeeds.
							 del[i].delete();
							 temp--;
							 handle.getdataok(MyHandle.UPDATEMSG,"正在删除缓存(" + temp +"/" + number +")");
							
						}
					}
				}
				
				
				// This is the same folder as the image directory, which was already emptied above,
				// so this pass normally finds no files and does not count them twice.
				File photofile = new File(FileUtils.getphotoStorageDirectory());
				if(photofile.isDirectory()){
					File[] del = photofile.listFiles();
					for (int i = 0; i < del.length; i++) {
						if(!del[i].isDirectory()){
							 del[i].delete();
							 temp--;
							 handle.getdataok(MyHandle.UPDATEMSG,"正在删除缓存(" + temp +"/" + number +")");
							
						}
					}
				}
				
				
				File musicfile = new File(FileUtils.getStorageMusicDirectory());
				if(musicfile.isDirectory()){
					File[] del = musicfile.listFiles();
					for (int i = 0; i < del.length; i++) {
						if(!del[i].isDirectory()){
							 del[i].delete();
							 temp--;
							 handle.getdataok(MyHandle.UPDATEMSG,"正在删除缓存(" + temp +"/" + number +")");
							
						}
					}
				}
				handle.getdataok(MyHandle.GETDATA_OK);
			}
		}).start();
	}
}
