/*
 * Pairs one path string with a selected flag that starts false, using plain accessors and no
 * checks.
 */
package talvanix.babyteacher.dto;

public class PhoneImageInfo {
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	private String photoPath; // 对应图片的路径
	private boolean selected; // 图片是否被选中
}
