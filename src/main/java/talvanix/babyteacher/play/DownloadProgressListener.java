/*
 * Callback that receives the downloaded size while a download runs.
 */
package talvanix.babyteacher.play;

public interface DownloadProgressListener {
	public void onDownloadSize(int downloadSize);
}
