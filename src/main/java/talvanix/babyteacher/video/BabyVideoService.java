/*
 * Uploads local video files one at a time to a SOAP web service in base64-encoded blocks and
 * reports each task's state by broadcast. onStart builds a FileUpload from the intent extras and
 * that file's SharedPreferences. A waiting task is first registered through upLoadVideoFileInfo,
 * then made current and the worker thread resumed, while every other state goes straight to
 * DealUpload. Each process call on the worker sends one block from the stored offset and passes
 * the result to DealUpload, which saves progress, broadcasts, updates the queue and picks the next
 * task. currUpload and tasklist are shared by the main and upload threads and are changed under
 * the service lock.
 */
package talvanix.babyteacher.video;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import talvanix.babyteacher.base.BaseThread;
import talvanix.babyteacher.util.FileUpload;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UploadVideoTool;
import talvanix.babyteacher.value.GlobalVar;

public class BabyVideoService extends Service {
	private MyUploadVideoThread mMyUploadVideoThread;
	private static final String UPLOADTHREADNAME = "uploadVideo";
	/**
	 * Holds the last resume offset the server returned for an already registered file.
	 */
	private long postionOffset = 0;// 偏移量
	private String TAG = "talvanix.babyvideo.service";
	private FileUpload currUpload = null;// 现在正在上传的视频
	/**
	 * Queued tasks keyed by their list index; SparseArray keeps keys sorted, so valueAt(0) is
	 * always the lowest index.
	 */
	private SparseArray<FileUpload> tasklist = new SparseArray<FileUpload>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The thread is built with suspend passed as true and lowest OS priority; it is woken only
		// when a task becomes current.
		mMyUploadVideoThread = new MyUploadVideoThread(UPLOADTHREADNAME, true, "");
		mMyUploadVideoThread.setOSPriority(Process.THREAD_PRIORITY_LOWEST);
	}

	/**
	 * Applies a state change to one task. Terminal states drop its stored progress; other states
	 * save it. The queue is updated, and the next queued task is started when none is current.
	 * Synchronized: the main thread and the upload thread both call it.
	 */
	private synchronized void DealUpload(FileUpload fileinfo) {
		// 只处理当前正在上传的视频的上传中状态
		if (fileinfo._uploadState.equals("talvanix.babyvideo.uploading") && (currUpload == null || !fileinfo._fileName.equals(currUpload._fileName))) {
			// An uploading report for any file other than the current one is ignored, so it
			// neither overwrites stored progress nor sends a broadcast.
			return;
		}
		String videoFilePath = "";
		// 持久化
		if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadcomplete") || fileinfo._uploadState.equals("talvanix.babyvideo.delete")) {
			if (fileinfo._uploadState.equals("talvanix.babyvideo.delete")) { // 删除那么久立刻暂停。
				mMyUploadVideoThread.suspend();
			}
			// 清理视频
			videoFilePath = fileinfo._filePath;
			try {
				// Clearing the file's preferences means a later onStart for the same filename
				// reads offset 0, size 0 and id 0, as for a new file.
				UploadVideoTool.delSpecVideoName(videoFilePath, fileinfo.classId);
				SharedPreferences mSharedPref = getApplication().getSharedPreferences(fileinfo._fileName, Context.MODE_PRIVATE);
				Editor mFileEditor = mSharedPref.edit();
				mFileEditor.clear();
				mFileEditor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Any other state stores id, status and byte offset under the file's name, which is
			// where onStart reads the resume point back from.
			SharedPreferences mSharedPref = getApplication().getSharedPreferences(fileinfo._fileName, Context.MODE_PRIVATE);
			Editor mFileEditor = mSharedPref.edit();
			mFileEditor.putInt("id", fileinfo._id);
			mFileEditor.putString("status", fileinfo._uploadState);
			mFileEditor.putLong("postion", fileinfo._processSize);
			mFileEditor.commit();
		}

		// Of the states handled here, normal and uploadwait are the two that send no broadcast.
		if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadfail") || fileinfo._uploadState.equals("talvanix.babyvideo.uploadcomplete") || fileinfo._uploadState.equals("talvanix.babyvideo.uploading") || fileinfo._uploadState.equals("talvanix.babyvideo.delete")) {
			Intent intent = new Intent();
			intent.setAction(fileinfo._uploadState);
			intent.putExtra("index", fileinfo._index);
			intent.putExtra("processSize", fileinfo._processSize);
			sendBroadcast(intent);
		}

		if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadfail") || fileinfo._uploadState.equals("talvanix.babyvideo.normal") || fileinfo._uploadState.equals("talvanix.babyvideo.uploadcomplete") || fileinfo._uploadState.equals("talvanix.babyvideo.delete")) {
			// Failed, reset, finished and deleted tasks leave the queue; currUpload is cleared
			// only when it is the same file, which frees the slot for the block below.
			tasklist.remove(fileinfo._index);
			if (fileinfo._uploadState.equals("talvanix.babyvideo.delete"))
				mMyUploadVideoThread.resume();
			if (currUpload != null && fileinfo._fileName.equals(currUpload._fileName)) {
				currUpload = null;
			}

		} else {
			// Only uploadwait adds to the queue; an uploading report leaves it unchanged.
			if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadwait")) {
				tasklist.put(fileinfo._index, fileinfo);
			}
		}
		// Example: the current task at index 3 completes and the queue still holds 5 and 7, so
		// index 5 becomes current and the thread is resumed.
		if (currUpload == null && tasklist.size() > 0) {
			currUpload = tasklist.valueAt(0);
			currUpload._uploadState = "talvanix.babyvideo.uploading";
			mMyUploadVideoThread.resume();
		}
	}

	// It is time to upload file.
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			Bundle data = intent.getExtras();
			FileUpload fileinfo = new FileUpload();
			SharedPreferences mFileSharedPref = getApplication().getSharedPreferences(data.getString("filename"), Context.MODE_PRIVATE);

			fileinfo._index = data.getInt("index", -1);
			fileinfo._uploadState = data.getString("status");
			fileinfo._title = data.getString("title"); // 标题，自己定义
			fileinfo._fileName = data.getString("filename");
			fileinfo._filePath = data.getString("filepath");
			// Resume offset, file size and server record id come from the values DealUpload saved
			// earlier.
			fileinfo._processSize = mFileSharedPref.getLong("postion", 0);
			fileinfo._fileSize = mFileSharedPref.getLong("filesize", 0);
			fileinfo._id = mFileSharedPref.getInt("id", 0);
			fileinfo.classId = data.getString("classId");

			if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadwait")) {
				try {
					// The registration call can set the state to uploadfail, which is why the
					// state is checked again right after it.
					upLoadVideoFileInfo(fileinfo);
					if (fileinfo._uploadState.equals("talvanix.babyvideo.uploadwait")) {
						fileinfo._uploadState = "talvanix.babyvideo.uploading";
						SharedPreferences mSharedPref = getApplication().getSharedPreferences(fileinfo._fileName, Context.MODE_PRIVATE);
						Editor mFileEditor = mSharedPref.edit();
						mFileEditor.putInt("id", fileinfo._id);
						mFileEditor.putString("status", fileinfo._uploadState);
						mFileEditor.putLong("postion", fileinfo._processSize);
						mFileEditor.commit();
						// 记录，然后马上执行
						synchronized (this) {
							tasklist.put(fileinfo._index, fileinfo);
							// The current task is the lowest queued index, which is not this task
							// if a lower index was already waiting.
							currUpload = tasklist.valueAt(0);
						}
						Intent stateIntent = new Intent();
						stateIntent.setAction(fileinfo._uploadState);
						stateIntent.putExtra("index", fileinfo._index);
						stateIntent.putExtra("processSize", fileinfo._processSize);
						sendBroadcast(stateIntent);
						mMyUploadVideoThread.resume();// 唤醒线程,
					} else {
						DealUpload(fileinfo);// 如果失败了还需要报告。
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unreachable server or an unreadable reply fails the task, as state 0 does.
					fileinfo._uploadState = "talvanix.babyvideo.uploadfail";
					DealUpload(fileinfo);
				}
			} else {
				DealUpload(fileinfo);
			}
		}
	}

	public int upLoadVideoFileInfo(FileUpload fileinfo) throws Exception {
		String videoFilePath = fileinfo._filePath;// 本地文件
		System.out.println("videoFilePath" + videoFilePath);
		String methodName = "p_Fileinfo";
		String MY_ADDRESS = "http://tempuri.org/";
		String soapAction = MY_ADDRESS + methodName;
		SoapObject rpc = new SoapObject(MY_ADDRESS, methodName);
		// The request sends the local file's MD5, the class id, the file size as text and the
		// record id, which is 0 for a file the server has not seen.
		rpc.addProperty("menuid", "c_011");
		rpc.addProperty("dwid", GlobalVar.mschoolinfoDTO.getDwid());
		rpc.addProperty("userid", GlobalVar.mloginInfoDTO.getUserid());
		rpc.addProperty("md5", UploadVideoTool.getMD5(videoFilePath));
		rpc.addProperty("bjid", fileinfo.classId);// 发送的班级id
		rpc.addProperty("wjdx", String.valueOf(fileinfo._fileSize));
		rpc.addProperty("wjlx", "0");
		rpc.addProperty("jlbm", fileinfo._id);
		rpc.addProperty("wjmc", fileinfo._fileName);// 文件名称
		rpc.addProperty("title", fileinfo._title);// 标题，自己定义
		System.out.println("上传视频的班级" + fileinfo.classId);

		String result = ToolFunc.getJSONResult(rpc, soapAction);

		JSONObject jsonObject = new JSONObject(result);
		JSONObject objState = jsonObject.getJSONObject("exeustate");
		String fileRecodeInfo = objState.getString("msg");
		int state = objState.getInt("state");
		// For a known record msg is the resume offset, otherwise it is the new record id. Example:
		// id 0 with msg "418" gives id 418 and offset 0; id 418 with msg "131072" resumes at
		// 131072.
		if (state > 0) {
			if (fileinfo._id > 0) {
				postionOffset = Long.parseLong(fileRecodeInfo);
				fileinfo._processSize = postionOffset;
			} else {
				fileinfo._id = Integer.valueOf(fileRecodeInfo);
				fileinfo._processSize = 0;
			}
		} else if (state == 0) {
			fileinfo._uploadState = "talvanix.babyvideo.uploadfail";
		}
		return state;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (this) {
			// Every still-queued task is stored as normal, not uploading, when the service is
			// destroyed.
			for (int i = 0; i < tasklist.size(); i++) {
				FileUpload fileinfo = tasklist.valueAt(i);
				SharedPreferences mSharedPref = getApplication().getSharedPreferences(fileinfo._fileName, Context.MODE_PRIVATE);
				Editor mFileEditor = mSharedPref.edit();
				mFileEditor.putString("status", "talvanix.babyvideo.normal");
				mFileEditor.commit();
			}
		}
	}

	class MyUploadVideoThread extends BaseThread {
		public MyUploadVideoThread(String name, boolean suspend, String videoFileName) {
			super(name, suspend, videoFileName);
		}

		@Override
		public void process() {
			// With no current task the thread suspends itself until onStart or DealUpload resumes
			// it.
			if (currUpload == null) {
				suspend();
			} else {
				// A local reference keeps this block tied to one task even if DealUpload clears
				// currUpload on another thread meanwhile.
				FileUpload threadUplad = currUpload;
				// 构造上传视频的参数值
				String methodName = "p_UpFile";
				String MY_ADDRESS = "http://tempuri.org/";
				String soapAction = MY_ADDRESS + methodName;
				int block = 65536; // 每次上传65536字节
				InputStream is;
				long position = 0;
				long _processSize = threadUplad._processSize;
				String fileName = threadUplad._fileName;
				String classId = threadUplad.classId;
				String filepath = threadUplad._filePath;
				int _id = threadUplad._id;
				try {
					File videoFile = new File(filepath);
					is = new FileInputStream(videoFile);
					is.skip(_processSize);
					// Example: size 1,000,500 at offset 1,000,000 leaves 500 bytes, under 1024, so
					// the block becomes 500; larger tails keep 65536 and rely on a short read.
					if ((threadUplad._fileSize - _processSize) < 1024) {
						block = (int) (threadUplad._fileSize - _processSize);
					}
					byte[] buffer = new byte[block];
					// position holds the bytes read in this call and later becomes the new
					// absolute offset.
					position = is.read(buffer, 0, block);
					if (position != -1) {
						// get number of bytes read
						// 转成base64类型
						String strByte = "";
						// A short read is copied into an exact-size array so only bytes actually
						// read are encoded.
						if (position < block && position > 0) {
							byte[] lastbuffer = new byte[(int) position];
							System.arraycopy(buffer, 0, lastbuffer, 0, (int) position);
							strByte = new String(Base64.encode(lastbuffer, Base64.DEFAULT));
						} else
							strByte = new String(Base64.encode(buffer, Base64.DEFAULT));
						// If the current task was cleared while the block was read, for example by
						// a delete, nothing is sent and the thread stops.
						if (currUpload == null) {
							suspend();
							is.close();
						} else {
							SoapObject rpc = new SoapObject(MY_ADDRESS, methodName);
							rpc.addProperty("bfile", strByte);
							rpc.addProperty("jlbm", _id);
							String result = ToolFunc.getJSONResult(rpc, soapAction);

							System.out.println(result);
							JSONObject jsonObject = new JSONObject(result);
							JSONObject objState = jsonObject.getJSONObject("exeustate");
							int state = objState.getInt("state");
							if (state > 0) {
								// Only state 1 advances the offset; any other positive state
								// leaves it unchanged, so the next process call sends the same
								// block again.
								if (state == 1) {// 当前片段上传成功
									// Example: offset 131072 plus 65536 bytes read gives 196608.
									position += threadUplad._processSize;
									// 返回所有上传视频的总长度以判断是否所有片段有没有上传完了。
									if (position >= threadUplad._fileSize) {
										Log.v("viewupload", "filename: " + threadUplad._fileName + " filesize:" + threadUplad._fileSize);
										Log.v("viewupload", "postion: " + position);
										Log.v("viewupload", "----------------------------万恶的分割线");
										threadUplad._uploadState = "talvanix.babyvideo.uploadcomplete";
										suspend();// 所有片段上传完毕则暂停
									}
									threadUplad._processSize = position;// 设置当前的上传长度。
									DealUpload(threadUplad);
									is.close();
								}
							} else {
								// A zero or negative reply fails the task, and DealUpload drops it
								// from the queue and moves on to the next.
								suspend();// 暂停
								is.close();// 关闭文件流
								threadUplad._uploadState = "talvanix.babyvideo.uploadfail";
								DealUpload(threadUplad);
							}
						}
					}
				}

				catch (IOException e) {
					// Read and reply-parsing errors are handled the same way: the thread stops and
					// the task is reported as failed.
					suspend();
					threadUplad._uploadState = "talvanix.babyvideo.uploadfail";
					DealUpload(threadUplad);
					Log.v("viewupload", "io error: " + e.getMessage());
					Log.v("viewupload", "----------------------------万恶的分割线");
					e.printStackTrace();
				} catch (JSONException e) {
					suspend();
					threadUplad._uploadState = "talvanix.babyvideo.uploadfail";
					DealUpload(threadUplad);
					Log.v("viewupload", "json error: " + e.getMessage());
					Log.v("viewupload", "----------------------------万恶的分割线");
					e.printStackTrace();
				}
			}// else
		}// process

	}// thread
}
