/*
 * Static helpers for an Android app: alert dialogs, SharedPreferences storage, image display,
 * hiding the keyboard and Base64 file reading. Stored data is split across several private
 * preference files. Login fields go in one file and a comma-joined music list in another. Other
 * per-class files are named by a class prefix plus "data" or "dynew". The paged list methods share
 * state through an integer "lastnumber" kept in the "data" file, which says how many numbered
 * entries the "dynew" file holds. Images go through loadToImages, which checks the shared
 * downloader's cache and otherwise falls back to showImage; both paths use changeBitmaps to size
 * the view.
 */
package talvanix.babyteacher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralnonia.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import talvanix.babyteacher.value.GlobalVar;

/**
 * 自定义的安卓工具类
 */
public class UtilAndroid {
	/**
	 * Modes for changeBitmaps. 0 sets the view height from the bitmap's height/width ratio, 1
	 * makes the view square, and 2 sets the height to 0.75 of the width. Any other value, such as
	 * IMAGE_NONE, leaves the layout untouched.
	 */
	public static final int IMAGE_PROPORTION = 0; // 图片高宽比例
	public static final int IMAGE_EQUALITY = 1; // 图片高宽相等
	public static final int IMAGE_THREEQUARTERSOF = 2; //图片高宽比例,长=宽*0.75
	public static final int IMAGE_NONE =-1; // 图片不处理大小
    /**
     * 弹出对话框
     * @param context
     * @param message
     * @param left  确定按钮名字，为空时显示“取消”
     * @param right 另一个按钮名字
     * @param listenerRight
     */
    public static void dialogs(Context context, String message, String left, String right, DialogInterface.OnClickListener listenerRight) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message);
        // The negative button is added only when a listener is given, so passing null shows a
        // single-button dialog.
        if (listenerRight != null) {
            alertDialog.setNegativeButton(right, listenerRight);
        }
        // The positive button only closes the dialog. A null or empty left label falls back to the
        // fixed cancel caption.
        alertDialog.setPositiveButton(left == null || left.equals("") ? "取消" : left, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * 包含标题
     * @param context
     * @param title
     * @param message
     * @param left
     * @param right
     * @param listenerRight
     */
    public static void dialogs(Context context, String title, String message, String left, String right, DialogInterface.OnClickListener listenerRight) {
        // Same as the untitled variant, but with a caller-given title and setCancelable(false), so
        // back press or an outside tap cannot close it; only a button can.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle(title).setCancelable(false)
                .setMessage(message);
        if (listenerRight != null) {
            alertDialog.setNegativeButton(right, listenerRight);
        }
        alertDialog.setPositiveButton(left == null || left.equals("") ? "取消" : left, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * 弹出对话框
     * @param context
     * @param message
     * @param left
     * @param right
     * @param listenerLeft
     * @param listenerRight
     */
    public static void dialogs(Context context, String message, String left, String right, DialogInterface.OnClickListener listenerRight, DialogInterface.OnClickListener listenerLeft) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message);

        // Unlike the other overloads, each button appears only when its listener is non-null, and
        // there is no fallback caption. With both listeners null the dialog has no buttons.
        if (listenerRight != null) {
            alertDialog.setNegativeButton(right, listenerRight);
        }

        if (listenerLeft != null) {
            alertDialog.setPositiveButton(left, listenerLeft);
        }

        alertDialog.show();
    }

    /**
     * 保存用户信息
     * @param name
     * @param password
     * @param isSave
     * @param isLogin
     */
    public static void saveLoginInfoPref(Context context, String  name, String password, String isSave, String isLogin) {
        // All four login fields are stored as strings in one private file. commit writes
        // synchronously, so an immediate loadLoginInfoPref sees the new values.
        SharedPreferences userInfo=context.getSharedPreferences("babylogininfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = userInfo.edit();
        pre.putString("name", name);
        pre.putString("password", password);
        pre.putString("issave", isSave);
        pre.putString("islogin", isLogin);
        pre.commit();
    }

    /**
     * 获取保存的用户信息
     * @return
     */
    public static String[] loadLoginInfoPref (Context context) {
        SharedPreferences userInfo=context.getSharedPreferences("babylogininfo", Context.MODE_PRIVATE);
        String name = userInfo.getString("name", "");
        String password = userInfo.getString("password", "");
        String isSave = userInfo.getString("issave", "no");
        String isLogin = userInfo.getString("islogin", "no");
        // The fixed order is {name, password, isSave, isLogin}. Missing entries come back as ""
        // for the first two and "no" for the flags.
        return new String[] {name, password, isSave, isLogin};
    }

    /**
     * 保存音乐地址，为空时清空
     * @param key
     */
    public static void saveMusicdata(Context context, String key) {
        // The whole music list is one comma-separated string under the key "music".
        SharedPreferences prefs = context.getSharedPreferences("babymusic", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = prefs.edit();
        // A null key clears the whole list rather than adding an entry.
        if (key == null) {
            pre.putString("music", "");
        } else {
            // Appending reads the current list first and does not check for duplicates, so saving
            // "a" twice stores "a,a".
            String temp = loadMusicdata(context);
            if (temp.equals("")) {
                pre.putString("music", key);
            } else {
                pre.putString("music", temp+","+key);
            }
        }
        pre.commit();
    }

    /**
     * Rebuilds the comma list without any entry equal to key, so every copy goes: "a,b,a" with key
     * "a" becomes "b". Nothing is written when the stored list is empty.
     */
    public static void deleteMusicDate(Context context, String key) {
        String temp = loadMusicdata(context);
        if (!temp.equals("")) {
            String [] temps = temp.split(",");
            if (temps.length > 0) {
                temp = "";
                for (int i=0;i<temps.length;i++) {
                    if (!temps[i].equals(key)) {
                        // A comma is added only once temp already holds a kept entry, which keeps
                        // a leading separator out of the result.
                        temp += temp.equals("") ? temps[i] : "," + temps[i];
                    }
                }
            }
            SharedPreferences.Editor pre = context.getSharedPreferences("babymusic", Context.MODE_PRIVATE).edit();
            pre.putString("music", temp);
            pre.commit();
        }
    }

    /**
     * 判断是否已保存该音乐且文件存在
     * @param key
     * @return
     */
    public static boolean ishasMusivData(Context context, String key) {
        // Returns true only when key is listed and its file exists in the music storage directory.
        // A listed entry whose file is gone is removed from the list as a side effect.
        boolean istrue = false;
        String temp = loadMusicdata(context);
        if (!temp.equals("")) {
            String [] temps = temp.split(",");
            if (temps.length > 0) {
                for (int i=0;i<temps.length;i++) {
                    if (temps[i].equals(key)) {
                        // The file name is the key's last path segment, so "x/y/song.mp3" checks
                        // "song.mp3". A key without '/' uses the whole key, because lastIndexOf
                        // returns -1 and substring starts at 0.
                        File savDir = new File(FileUtils.getStorageMusicDirectory() + key.substring(key.lastIndexOf('/')+1));
                        if (!savDir.exists()) {
                            deleteMusicDate(context, key);
                        } else {
                            istrue = true;
                        }
                        // Stops at the first match, so duplicate entries are checked only once.
                        break;
                    }
                }
            }
        }
        return istrue;
    }

    /**
     * 获取音乐
     * @return
     */
    public static String loadMusicdata (Context context) {
        SharedPreferences userInfo=context.getSharedPreferences("babymusic", Context.MODE_PRIVATE);
        // Returns "" when nothing is saved, which is the value the other music methods test for.
        String music = userInfo.getString("music", "");
        return music;
    }

    /**
     * 保存文件
     * @param name
     * @param data
     */
    public static void savedatePref(Context context, String name, String data, String classname) {
        // The file name is classname + "data", so each class prefix gets its own preference file.
        // An empty classname gives the shared file that UtilPublic uses for "logindate".
        SharedPreferences prefs = context.getSharedPreferences(classname + "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = prefs.edit();
        UtilPublic.LogInfo(null, "写入的文件名字->" + name);
        pre.putString(name, data);
        pre.commit();
    }

    /**
     * This int variant writes to the same file as the string variant. Reading a key with the other
     * type's getter throws ClassCastException.
     */
    public static void savedatePref(Context context, String name, int data, String classname) {
        SharedPreferences prefs = context.getSharedPreferences(classname + "data", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = prefs.edit();
        UtilPublic.LogInfo(null, "写入的文件名字->" + name);
        pre.putInt(name, data);
        pre.commit();
    }

    /**
     * 获取保存的文章
     * @param name
     * @return
     */
    public static String loaddatePref (Context context, String name, String classname) {
        SharedPreferences prefs = context.getSharedPreferences(classname + "data", Context.MODE_PRIVATE);
        UtilPublic.LogInfo(null, "读取的文件名字->" + name);
        return prefs.getString(name, "");
    }

    public static int loaddatePrefint(Context context, String name, String classname) {
        SharedPreferences prefs = context.getSharedPreferences(classname + "data", Context.MODE_PRIVATE);
        UtilPublic.LogInfo(null, "读取的文件名字->" + name);
        // A missing key reads as 0, which loadDynewPref treats as "no entries".
        return prefs.getInt(name, 0);
    }

    /**
     * 保存实时返回的数据
     * @param key
     * @param data
     * @param classname
     */
    public static void saveDynewPref(Context context, String key, String data, String classname) {
        // Stores one string under any key in the classname + "dynew" file, alongside the numbered
        // list entries.
        SharedPreferences prefs = context.getSharedPreferences(classname + "dynew", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = prefs.edit();
        pre.putString(key, data);
        pre.commit();
    }

    /**
     * 保存实时返回的数据
     * @param data
     * @param page         0表示第一次加载数据
     * @param number
     * @param classname
     */
    public static void saveDynewPref(Context context, List<String> data, int page, int number, String classname) {
        // A null or empty list returns early, leaving lastnumber unchanged.
        if (data == null || data.size() <= 0) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(classname + "dynew", Context.MODE_PRIVATE);
        SharedPreferences.Editor pre = prefs.edit();
        // Page 0 writes keys "0" to "n-1" and resets lastnumber to n; later pages append after the
        // current count. For example, a first page of 10 and then a page of 5 writes keys 0-9 and
        // then 10-14, leaving lastnumber at 15. Entries beyond a shorter new first page remain in
        // the file but are not read, because lastnumber bounds every read.
        if (page == 0) {
            for (int i=0;i<data.size();i++) {
                pre.putString(i + "", data.get(i));
            }
            // lastnumber lives in the "data" file and is committed by savedatePref before this
            // editor's entries are committed.
            savedatePref(context, "lastnumber", data.size(), classname);
        } else {
            int temps = loaddatePrefint(context, "lastnumber", classname);
            for (int i=0;i<data.size();i++) {
                // The expression is evaluated left to right with integer addition first, so temps
                // 10 and i 2 give the key "12", not "102".
                pre.putString(temps + i + "", data.get(i));
            }
            savedatePref(context, "lastnumber", data.size() + temps, classname);
        }
        pre.commit();
    }

    /**
     * 获取保存的文章
     * @return
     */
    public static String[] loadDynewPref (Context context, String classname) {
        SharedPreferences prefs = context.getSharedPreferences(classname + "dynew", Context.MODE_PRIVATE);
        // Reads exactly lastnumber entries from key "0" upward. With no saved count the array is
        // empty, and a missing entry becomes "".
        int temps= loaddatePrefint(context, "lastnumber", classname);
        String[] temp = new String[temps];
        for (int i=0;i<temps;i++) {
            temp[i] = prefs.getString(i + "", "");
        }
        return temp;
    }

    /**
     * 获取保存的文章
     * @param key
     * @return
     */
    public static String loadDynewPref (Context context, String key, String classname) {
        SharedPreferences prefs = context.getSharedPreferences(classname + "dynew", Context.MODE_PRIVATE);
        // Returns "" when key is absent.
        return prefs.getString(key, "");
    }

    /**
     * 显示图片
     * @param mImageUrl
     * @param mImageView
     * @param mImageDownLoader
     */
    public static void showImage(final String mImageUrl, final ImageView mImageView, ImageDownLoader mImageDownLoader, final int isChange, final Context context, boolean isThumbnail, final ProgressBar bar) {
        // downloadImage may return a bitmap at once, and the listener handles any later result. In
        // the callback the progress bar is hidden and a null bitmap is replaced by the empty
        // placeholder before sizing.
        Bitmap bitmap = mImageDownLoader.downloadImage(mImageUrl,new ImageDownLoader.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String url) {
                        if (bar != null) {
                            bar.setVisibility(View.GONE);
                        }
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_empty);
                        }
                        changeBitmaps(context, mImageView, isChange, bitmap);
                    }
                }, isThumbnail, mImageView, bar);
        // A bitmap returned at once is set on the view here without going through changeBitmaps.
        if (bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 根据路径加载图片
     * @param context
     * @param path        图片路径
     * @param image       图片
     * @param isChange    图片大小处理方式
     */
    public static void loadToImages(Context context, String path, ImageView image, int isChange, boolean isThumbnail, ProgressBar bar) {
        String mImageUrl;
        // For full-size images the "/tp/" and "/mp/" path segments are rewritten to "/bp/".
        // Thumbnails keep their path.
        if (!isThumbnail) {
            path = path.replace("/tp/", "/bp/");
            path = path.replace("/mp/", "/bp/");
        }
        // path is appended after the host's trailing slash to form the absolute URL.
        mImageUrl = "http://www.kindergarten.example/" + path;
        // The downloader is created lazily and shared through GlobalVar, so every call uses one
        // cache.
        if (GlobalVar.mImageDownLoader == null) {
            GlobalVar.mImageDownLoader = new ImageDownLoader(context);
        }
        // The cache key is the URL with every non-word character removed, so "a/b.jpg" becomes
        // "abjpg". A cache hit skips the download and goes straight to sizing.
        Bitmap bitmap = GlobalVar.mImageDownLoader.showCacheBitmap(mImageUrl.replaceAll("[^\\w]", ""));
        if (bitmap != null) {
            changeBitmaps(context, image, isChange, bitmap);
        } else {
            showImage(mImageUrl, image, GlobalVar.mImageDownLoader, isChange, context, isThumbnail, bar);
        }
    }

    /**
     * 按处理方式调整图片控件大小并显示图片
     * @param context
     * @param image
     * @param isChange
     * @param bitmap
     */
    private static void changeBitmaps(Context context, final ImageView image, int isChange, Bitmap bitmap) {
        // A null bitmap is swapped for the photo placeholder before any size is read from it.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_icon);
        }
        // The ratio is taken from the bitmap now. The view's width is known only after layout, so
        // each branch registers a global-layout listener that resizes the view later.
        if (isChange == IMAGE_PROPORTION) {
            final float hs = bitmap.getHeight();
            final float ws = bitmap.getWidth();
            // For example, a bitmap 300 high and 400 wide gives 0.75, so a view measured 800 wide
            // gets a height of 600.
            final float  temp = hs / ws;
            ViewTreeObserver vto = image.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener;
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                // isFirst limits the resize to the first layout pass with a measured height above
                // zero. setLayoutParams triggers another layout, and without the flag each pass
                // would resize again. The listener is never removed; it stays registered but does
                // nothing afterwards.
                boolean isFirst = true;
                @Override
                public void onGlobalLayout() {
                    if (image.getMeasuredHeight() > 0 && isFirst) {
                        isFirst = false;
                        ViewGroup.LayoutParams lp = image.getLayoutParams();
                        lp.width = image.getMeasuredWidth();
                        lp.height =(int) (temp * image.getMeasuredWidth());
                        image.setLayoutParams(lp);
                    }
                }
            };
            vto.addOnGlobalLayoutListener(listener);
        } else
        if (isChange == IMAGE_EQUALITY) {
            ViewTreeObserver vto = image.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener;
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirst = true;
                @Override
                public void onGlobalLayout() {
                    if (image.getMeasuredHeight() > 0 && isFirst) {
                        isFirst = false;
                        ViewGroup.LayoutParams lp = image.getLayoutParams();
                        lp.width = image.getMeasuredWidth();
                        // The height copies the measured width, which makes the view square.
                        lp.height = image.getMeasuredWidth();
                        image.setLayoutParams(lp);
                    }
                }
            };
            vto.addOnGlobalLayoutListener(listener);
        } else
        if (isChange == IMAGE_THREEQUARTERSOF) {
            ViewTreeObserver vto = image.getViewTreeObserver();
            ViewTreeObserver.OnGlobalLayoutListener listener;
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirst = true;
                @Override
                public void onGlobalLayout() {
                    if (image.getMeasuredHeight() > 0 && isFirst) {
                        isFirst = false;
                        ViewGroup.LayoutParams lp = image.getLayoutParams();
                        lp.width = image.getMeasuredWidth();
                        // A width of 400 gives a height of 300. The cast truncates any fraction.
                        lp.height =(int) (image.getMeasuredWidth() * 0.75);
                        image.setLayoutParams(lp);
                    }
                }
            };
            vto.addOnGlobalLayoutListener(listener);
        }
        // The bitmap is shown right away; the listeners only adjust the view size after layout.
        image.setImageBitmap(bitmap);
    }

    /**
     * 隐藏输入法
     */
    public static void hideSoftKeybord(Activity activity, View v) {
        // 隐藏虚拟键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clears focus from v, then hides the keyboard for the window that v's token identifies.
        v.clearFocus();
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 将语音文件转换成Base64字符串
     * @param voiceFilePath   路径位置
     * @return
     * @throws IOException
     */
    public static String armToString(String voiceFilePath) throws IOException {
        // Reads the file into one buffer sized by available() and returns its Base64 text.
        // Base64.DEFAULT inserts line breaks. A missing file is caught and yields null; other
        // IOExceptions reach the caller.
        File file=new File(voiceFilePath);
        String value = null;
        try {
            FileInputStream inputFile = new FileInputStream(file);
            byte[] buffer = new byte[inputFile.available()];
            inputFile.read(buffer);
            inputFile.close();
            value = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
