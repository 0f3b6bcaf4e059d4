/*
 * Groups a list of PhoneImageInfo entries, which starts empty, with a name, two path strings, a
 * count and an optional android Bitmap. All of these are read and written through plain accessors.
 */
package talvanix.babyteacher.dto;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PhoneImageDir {
	private String nameDir; // 文件夹的名字
	/**
	 * photoCount is set separately and is not derived from photos, so it matches photos.size()
	 * only if callers keep both updated.
	 */
	private int photoCount; // 图片的数量
	/**
	 * Holding the Bitmap here keeps its pixel memory reachable for as long as this object is.
	 */
	private Bitmap bitmap;
	/**
	 * Starts as an empty ArrayList, so getPhotos returns a non-null list for a new object; calling
	 * setPhotos(null) removes that guarantee.
	 */
	private List<PhoneImageInfo> photos = new ArrayList<PhoneImageInfo>(); // 一个文件夹下的图片
	public String getNameDir() {
		return nameDir;
	}
	public void setNameDir(String nameDir) {
		this.nameDir = nameDir;
	}
	public int getPhotoCount() {
		return photoCount;
	}
	public void setPhotoCount(int photoCount) {
		this.photoCount = photoCount;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public List<PhoneImageInfo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<PhoneImageInfo> photos) {
		this.photos = photos;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getMinipic() {
		return minipic;
	}
	public void setMinipic(String minipic) {
		this.minipic = minipic;
	}
	/**
	 * These fields are declared after the accessors that use them. Java allows this, and since
	 * they have no initializers their position has no effect.
	 */
	private String path; // 文件夹的路径
	private String minipic; // 文件夹的缩略图的路径

	
}
