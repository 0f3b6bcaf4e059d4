package talvanix.babyteacher.play;

/**
 * Callback for download progress. Player registers one that ignores it.
 */
public abstract interface DownloadProgressListener {
	public abstract void onDownloadSize(int paramInt);
}
