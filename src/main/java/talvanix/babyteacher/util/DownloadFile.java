/*
 * Downloads a file over HTTP on a new background thread into the app storage directory. It reports
 * progress, completion and failure through a DownloadHandler, whose dialog also serves as the
 * cancel switch. downFile resets the progress fields, signals the start and downloads the fixed
 * update APK. Once the bytes are on disk, the handler's thread opens the package installer on that
 * APK. getURlFileLength separately requests a URL only to show its size in a TextView.
 */
package talvanix.babyteacher.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import talvanix.babyteacher.base.DownloadHandler;
import talvanix.babyteacher.base.MyHandle;

public class DownloadFile {
	
	private float mCount = 0;
	private float mlenght = 0;
	private Thread mThread;
	
	private NotificationCompat.Builder builder;
	
	
	
	private String msg = "";
	
	public void downFile(final String url,final DownloadHandler downloadHandler,final Context context){
		mCount = 0;
		mlenght = 0;
		msg = "";
		// getdataok(1) is sent before the thread starts; the download path later sends
		// getdataok(0) on completion or on failure.
		downloadHandler.getdataok(1);
		downloadFile(url, downloadHandler, context, "RalnoNia_android_tmp.apk", -1);
	}

	/**
	 * Returns at once. All network and disk work runs on the new thread, and every UI change is
	 * posted to downloadHandler. The target file is FileUtils.getAppStorageDirectory() plus
	 * filename.
	 */
	public void downloadFile(final String url,final DownloadHandler downloadHandler,final Context context,final String filename,final int index) {
		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					mlenght = length;
					// getContentLength is negative when the server sends no length and zero for an
					// empty body; both cases reach downloadFailed through the IOException catch.
					if(length <= 0){ //连接失败, 下载失败
						throw new IOException("无法获知文件大小 ");
					}
					File file = new File(FileUtils.getAppStorageDirectory() + filename);
					// A file already on disk with exactly the reported length is reused without
					// downloading, and the installer step below still runs.
					if(file.exists() && file.length() == length){
						UtilPublic.LogInfo(context, "文件存在");
					}else{
						File dir = new File(file.getParent());
						dir.mkdirs();
						file.createNewFile();
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						if(is != null){
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							float count = 0;
							while((ch = is.read(buf)) != -1){
								// Dismissing the progress dialog cancels the download: the thread
								// returns mid-loop and posts neither completion nor failure. The
								// bytes written so far stay on disk, and because their length
								// differs, the next call downloads again.
								if(!downloadHandler.dialog.isShowing()){
									UtilPublic.LogInfo(null, "取消下载");
									return ;
								}
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								mCount = count;
								String showString = "";
								if(length / 1024 / 1024f > 1){
									if((count/1024)/1024 > 1){
										showString = Math.round(count / 1024 / 1024 * 100) / 100f + "M" + "/" + Math.round(length / 1024 / 1024f * 100) / 100f + "M";
									}else {
										showString = Math.round(count / 1024 * 100) / 100f + "kb" + "/" + Math.round(length / 1024 / 1024f * 100) / 100f + "M";
									}
									
								} else {
									showString = Math.round(count / 1024 * 100) / 100f + "kb" + "/" + Math.round(length / 1024f * 100) / 100f + "kb";
								}
								
								
								
								// With 524,288 of 3,145,728 bytes read, exactPercent is about
								// 16.67. percent casts before multiplying, which gives 160 for
								// setPercent, while the message text rounds to 17%.
								final double exactPercent = count * 100f/ length;
								final double  cappedPercent = Math.min(exactPercent, 1000);
								final int percent = (int) cappedPercent*10;
								final  int	 roundedPercent = (int) Math.round(cappedPercent);
								final String percentText = String.valueOf(roundedPercent)+"%";
								msg = percentText;
								downloadHandler.post(new Runnable() {
									
									@Override
									public void run() {
										if(downloadHandler.dialog != null ){
											if(downloadHandler.dialog.isShowing()){
												downloadHandler.dialog.setMessage(percentText);
												downloadHandler.dialog.setPercent(percent);
											}
										}
									}
								});
								
							}
							
							
						}
						fileOutputStream.flush();
						if(fileOutputStream != null){
							fileOutputStream.close();
						}
					}
					
					
					// The installer opens the fixed RalnoNia_android_tmp.apk name that downFile
					// downloads. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
					downloadHandler.post(new Runnable() {
						
						@Override
						public void run() {
							downloadHandler.dialog.setMessage("完成");
							downloadHandler.getdataok(0);
							Intent intent=new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(FileUtils.getAppStorageDirectory() +"/RalnoNia_android_tmp.apk")), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							
						}
					});
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					downloadFailed(downloadHandler, context);
				} catch (IOException e) {
					e.printStackTrace();
					downloadFailed(downloadHandler, context);
				}
			}

		}.start();
	}
	
	/** 下载失败：关闭进度框并告诉用户 */
	private void downloadFailed(final DownloadHandler downloadHandler, final Context context) {
		downloadHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadHandler.getdataok(0);
				Toast.makeText(context, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a full GET only to read its Content-Length, then posts the size text to textView
	 * through handle. Any exception, including a failed request, shows an unknown-size text
	 * instead.
	 */
	public void getURlFileLength(final String url,final TextView textView,final MyHandle handle){
		new Thread(){
			@Override
			public void run() {
				super.run();
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					final HttpEntity entity = response.getEntity();
					final long length = entity.getContentLength();
					handle.post(new Runnable() {
						@Override
						public void run() {
							// Sizes above 1 MiB are shown in megabytes with two decimals and
							// smaller ones in kilobytes; for example, 2,621,440 bytes shows 2.5M.
							if(length / 1024 / 1024f > 1){
								textView.setText(Math.round(length / 1024 / 1024f * 100) / 100f + "M");
							} else {
								textView.setText(Math.round(length / 1024f * 100) / 100f + "kb");
							}
						}
					});
						
					
				} catch (Exception e) {
					handle.post(new Runnable() {
						@Override
						public void run() {
							textView.setText("未知大小");
						}
					});
					e.printStackTrace();
				
				}
			}
		}.start();
		
		
	}

}
