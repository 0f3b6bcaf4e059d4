/*
 * Keeps process-wide shared state in an Android Application subclass: public static fields hold
 * paths, flags, the logged-in user, school and class records, and the shared HTTP client and image
 * downloader. onCreate fills in the client and downloader and initialises the Universal Image
 * Loader singleton, so code that reads those statics before it runs sees null.
 */
package talvanix.babyteacher.value;

import android.app.Application;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

import java.io.File;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import talvanix.babyteacher.dto.ClassInfoDTO;
import talvanix.babyteacher.dto.LoginInfoSchoolinfoDTO;
import talvanix.babyteacher.dto.LoginInfoUserprofileDTO;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.ImageDownLoader;

public class GlobalVar extends Application{
	
	/**
	 * Built once when the class loads, from the external storage root; the directory itself is not
	 * created here.
	 */
	public static String pathVideo=Environment.getExternalStorageDirectory() + "/talvanix_parent/videos/";
	public static String fileRecord="videoRecorder.txt";
	public static ImageDownLoader mImageDownLoader ;
	public static HttpClient HTTPCLIENT ;
	public static boolean isLoginOut=false;
	public static boolean NetWork=true;
	public static boolean checkUpdate=false;
	public static boolean firstLogin=true;
	public static boolean hasNewMsg=false;
	public static boolean hasNewJysc=false;
	public static int state_service=0;//记录service 状态
	public static boolean isMsgNotify=false;
	/**
	 * Nothing in this class assigns the three DTO fields, so they stay null until other code sets
	 * them.
	 */
	public static LoginInfoUserprofileDTO mloginInfoDTO;
	public static LoginInfoSchoolinfoDTO mschoolinfoDTO;
	public static ClassInfoDTO mclassinfoDTO;
	
	public static String pathImage=Environment.getExternalStorageDirectory() + "/DCIM/talvanix/";

	@Override
	public void onCreate() {
		// One DefaultHttpClient is shared through the static field, so the cookies and connection
		// state it keeps are common to every caller.
		HTTPCLIENT=new DefaultHttpClient();
		mImageDownLoader=new ImageDownLoader(this);  
		
		
		String uil= FileUtils.getStorageImageDirectory();
		File file=new File(uil);
		// Worked sizes: 1 * 1024 * 1024 = 1,048,576 bytes of memory cache and 50 * 1024 * 1024 =
		// 52,428,800 bytes of disc cache in the directory above, also capped at 100 files; loader
		// threads run at NORM_PRIORITY - 1, which is 4.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
        .threadPoolSize(3)
        .threadPriority(Thread.NORM_PRIORITY - 1)
        .denyCacheImageMultipleSizesInMemory()
        .memoryCache(new UsingFreqLimitedMemoryCache(1 * 1024 * 1024)) // 1 Mb内存
        
        .memoryCacheSize(1 * 1024 * 1024)  //1Mb 内存大小
        .discCache(new TotalSizeLimitedDiscCache(file,50*1024*1024))//50M 的本地文件
        .discCacheSize(50 * 1024 * 1024)
        .discCacheFileCount(100)
        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .imageDecoder(new BaseImageDecoder(true))
        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
        .build();
		// Must run before any ImageLoader display call, which otherwise fails for lack of a
		// configuration.
		ImageLoader.getInstance().init(config); 
	}

}
