/*
 * Holds eight String values for one entry, filled through the eight-argument constructor or
 * through setters after the no-arg constructor. Every accessor reads or writes its field directly.
 */
package talvanix.babyteacher.dto;

public class ResListDTO {
    private String  restype;
    private String  title;
    private String  cover;
    private String  filelink;
    private String  words;
    private String  playtime;
    private String  filetype;
    /**
     * resid is declared last and is the last constructor parameter, even though its accessors come
     * first in the class.
     */
    private String resid;
    
    
	public String getResid() {
		return resid;
	}
	public void setResid(String resid) {
		this.resid = resid;
	}
	public String getRestype() {
		return restype;
	}
	public void setRestype(String restype) {
		this.restype = restype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getFilelink() {
		return filelink;
	}
	public void setFilelink(String filelink) {
		this.filelink = filelink;
	}
	public String getWords() {
		return words;
	}
	public void setWords(String words) {
		this.words = words;
	}
	public String getPlaytime() {
		return playtime;
	}
	public void setPlaytime(String playtime) {
		this.playtime = playtime;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	/**
	 * Every parameter is a String, so the compiler cannot catch swapped arguments. For example,
	 * passing filetype before playtime stores each in the other's field with no error.
	 */
	public ResListDTO(String restype, String title, String cover,
			String filelink, String words, String playtime, String filetype,String resid) {
		super();
		this.restype = restype;
		this.title = title;
		this.cover = cover;
		this.filelink = filelink;
		this.words = words;
		this.playtime = playtime;
		this.filetype = filetype;
		this.resid = resid;
	}
	public ResListDTO() {
		super();
	}
    
    
}
