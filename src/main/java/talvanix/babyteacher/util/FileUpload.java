/*
 * A plain mutable record for one file upload that tracks total bytes against processed bytes and
 * holds a state string. The constants are the state strings for normal, waiting, uploading,
 * finished, failed and deleted uploads.
 */
package talvanix.babyteacher.util;

public class FileUpload {
	public String _title;

	public String _filePath;
	public String _fileName;
	public int _id;

	public long _fileSize;
	public long _processSize;

	public int _index;
	public String _uploadState;
	public String classId;

	public static final String UPLOAD_STATE_UPLOADING = "talvanix.babyvideo.uploading";
	public static final String UPLOAD_STATE_WAITING = "talvanix.babyvideo.uploadwait";
	public static final String UPLOAD_STATE_DELETE = "talvanix.babyvideo.delete";
	public static final String UPLOAD_STATE_ERROR = "talvanix.babyvideo.uploadfail";

	public static final String UPLOAD_STATE_NORMAL = "talvanix.babyvideo.normal";
	public static final String UPLOAD_STATE_FINISH = "talvanix.babyvideo.uploadcomplete";
}
