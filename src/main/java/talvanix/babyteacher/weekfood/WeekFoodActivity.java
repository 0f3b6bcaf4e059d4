/*
 * Shows the cookbook for one day: a list of dishes and a horizontal strip of photos, fetched for
 * the timestamp held in dates and moved one day at a time by the last and next buttons. getdatas
 * sends the day request, and getdata_complete parses the JSON reply by bean name, rebuilding both
 * adapters and swapping in an image when the day has no dishes. Adding a photo starts from
 * btnCamera, which leads through a picker dialog to the camera or an in-app album.
 * onActivityResult then resizes the chosen file and uploads it, and the save reply triggers a
 * fresh fetch. Loading progress goes to myHandle as START, GETDATA_OK or ERROR.
 */
package talvanix.babyteacher.weekfood;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import talvanix.babyteacher.adapter.PicAdapter;
import talvanix.babyteacher.adapter.WeekFoodListAdapter;
import talvanix.babyteacher.base.AbstractTemplateActivity;
import talvanix.babyteacher.base.DlgActionPic;
import talvanix.babyteacher.base.MyHandle;
import talvanix.babyteacher.dto.WeekFoodInfoDTO;
import talvanix.babyteacher.net.DataSources;
import talvanix.babyteacher.photo.ChoosePhotoActivity;
import talvanix.babyteacher.photo.ImageListBrowseActivity;
import talvanix.babyteacher.request.GetRequestImp;
import talvanix.babyteacher.request.IGetRequest;
import talvanix.babyteacher.util.DrawableTool;
import talvanix.babyteacher.util.ToolFunc;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.view.HorizontalListView;

public class WeekFoodActivity extends AbstractTemplateActivity implements DataSources.GetDataListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them, so they must
     * stay distinct.
     */
    private static final int PIC_SELECT = 101;//获得选择
    private static final int PHOTO_PICKED_WITH_DATA = 3021;//相册
    private static final int CAMERA_WITH_DATA = 3023;//照相机
    private Button title_back;
    private Context mContext;
    private IGetRequest iGetRequest;
    private MyHandle myHandle;
    /**
     * indexFiles and photoFiles are read only by SendWeekFoodPicture, which needs indexFiles to be
     * a valid position in photoFiles.
     */
    private int indexFiles = 0;//获取第几张图
    private List<String> photoFiles = new ArrayList<String>();//图片文件集合
    private Button btnCamera;
    /**
     * uri and picturePath are set by getPicFromCapture before the camera starts, and the
     * CAMERA_WITH_DATA result reads picturePath back, so a capture must go through that method.
     */
    private Uri uri;
    private String picturePath;

    private ImageView imageView;
    private WeekFoodListAdapter adapter;
    private ListView listView;
    private Button last, next;
    /**
     * Millisecond timestamp of the day being shown; it starts at the current time in initview and
     * moves by 86,400,000 ms (24*60*60*1000) per button press.
     */
    private long dates;
    private TextView text_date;
    private String xxid;
    private PicAdapter mAdapter;//图片listView adapter
    private HorizontalListView mHorizListView;//相片列表
    /**
     * Full photo URLs for the current day. The same list object is handed to PicAdapter and, at
     * click time, to the image browser, so it is cleared and refilled rather than replaced.
     */
    private ArrayList<String> mCookPhotoList = new ArrayList<String>();
    /**
     * Dish entries for the current day, replaced with a new list on each successful reply.
     */
    private List<WeekFoodInfoDTO> mFoodListDTOs = new ArrayList<WeekFoodInfoDTO>();//食物列表集合

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekfood_main);
        mContext = this;
        iGetRequest = new GetRequestImp(mContext);//初始化网络请求
        myHandle = new MyHandle(this);
        // initview must run before getdatas, which writes to text_date and sends through the
        // iGetRequest created just above.
        initview();
        getdatas();
    }

    private void initview() {
        mHorizListView = (HorizontalListView) findViewById(R.id.weekfood_main_photoshow);//相片列表
        // The browser receives the whole photo list plus the tapped position, so position indexes
        // into mCookPhotoList as it stands at the moment of the tap.
        mHorizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentBrowse = new Intent(WeekFoodActivity.this, ImageListBrowseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", mCookPhotoList);
                intentBrowse.putExtras(bundle);
                intentBrowse.putExtra("position", position);
                startActivity(intentBrowse);

            }
        });
        next = (Button) findViewById(R.id.weekfood_main_next);
        // The screen opens on the current day, which getdatas in onCreate then requests.
        dates = new Date().getTime();
        String cweek = getSchoolinfoDTO().getCweek();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        long currentWeek = 0;
        try {
            // A parse failure only prints a stack trace here and leaves currentWeek at 0.
            currentWeek = df.parse(cweek).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        title_back = (Button) findViewById(R.id.weekfood_main_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenManger.popactivity(WeekFoodActivity.this);
            }
        });
        btnCamera = (Button) findViewById(R.id.weekfood_main_title_camera);
        // The camera button is hidden here, so its listener below fires only if the button is made
        // visible elsewhere.
        btnCamera.setVisibility(View.GONE);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult reads an isok extra from this dialog's result: 1 leads to the
                // camera, 2 to the album, and any other value does nothing.
                Intent i = new Intent(WeekFoodActivity.this, DlgActionPic.class);
                i.putExtra("title", "食物相片");
                startActivityForResult(i, PIC_SELECT);
            }
        });
        last = (Button) findViewById(R.id.weekfood_main_last);
        last.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getWeekId(false);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getWeekId(true);
            }
        });
        text_date = (TextView) findViewById(R.id.weekfood_main_text);
        listView = (ListView) findViewById(R.id.weekfood_main_listview);
        imageView = (ImageView) findViewById(R.id.weekfood_main_image);
    }

    private void getWeekId(boolean forward) {
        String cweek = getSchoolinfoDTO().getCweek();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        // cweek is parsed before dates moves, so if it does not parse as yyyyMMdd the catch logs
        // an error and the day stays unchanged. Otherwise each press moves exactly one day; for
        // example, a dates value of 1,000,000,000 ms becomes 1,086,400,000 going forward or
        // 913,600,000 going back.
        try {
            long nextWeek = df.parse(cweek).getTime() + 7 * 24 * 60 * 60 * 1000;
            if (forward) {
                dates = dates + 24 * 60 * 60 * 1000;
                getdatas();
            } else {
                dates = dates - 24 * 60 * 60 * 1000;
                getdatas();
            }
        } catch (Exception e) {
            UtilPublic.LogError(mContext, "计算上下周日期异常->时间格式转换异常");
        }
    }

    private void getdatas() {
        // The label shows only month and day, while the request sends the full timestamp of dates;
        // the reply is handled in getdata_complete under the day cookbook bean name.
        text_date.setText(UtilPublic.getNowTime(dates, "MM月dd日"));
        iGetRequest.p_GetDayCookbook(getSchoolinfoDTO().getDwid(), UtilPublic.getNowTime(dates, "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Signals START to myHandle when a request begins.
     */
    @Override
    public void getdata_start(String beanName) {
        myHandle.getdataok(MyHandle.START);
    }

    /**
     * Parses the reply text as JSON. A JSONException anywhere, including a missing cooklist or
     * photolist array, goes to getdata_err, so myHandle gets ERROR instead of GETDATA_OK.
     */
    @Override
    public void getdata_complete(Object result, String beanName) {
        UtilPublic.LogInfo(mContext, beanName + "<-获得的数据->" + result.toString());
        try {
            JSONObject json = new JSONObject(result.toString());
            JSONObject exeustateJSONObj = json.optJSONObject("exeustate");
            // Responses are routed by beanName, which must match these bean names exactly.
            if (beanName.equals("talvanix.babyteacher.bean.BeanGetDayCookbook")) //用于获取今日食物
            {
                // exeustate must be present in cookbook replies, since its state is read without a
                // null check. A state above zero counts as success; any other value shows the
                // reply's msg as a toast and leaves the screen as it was.
                int state = exeustateJSONObj.optInt("state");
                if (state > 0) {
                    mFoodListDTOs = new ArrayList<WeekFoodInfoDTO>();
                    JSONArray arrayCook = json.getJSONArray("cooklist");
                    // An empty cooklist shows imageView in place of the list. The adapter is still
                    // replaced below, so the list never keeps the previous day's dishes.
                    if (arrayCook.length() == 0) {
                        imageView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else {
                        imageView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < arrayCook.length(); i++) {
                            JSONObject iJSONObject = arrayCook.getJSONObject(i);
                            WeekFoodInfoDTO iDto = new WeekFoodInfoDTO();
                            // optString turns a missing key into an empty string rather than
                            // failing.
                            iDto.setCookimg(iJSONObject.optString("cookimg").toString());
                            iDto.setCookinfo(iJSONObject.optString("cookinfo").toString());
                            iDto.setTitle(iJSONObject.optString("title").toString());
                            mFoodListDTOs.add(iDto);
                        }
                    }
                    adapter = new WeekFoodListAdapter(mContext, mFoodListDTOs);
                    listView.setAdapter(adapter);
                    // Cleared in place so that PicAdapter and the click listener keep seeing the
                    // same list object.
                    mCookPhotoList.clear();
                    JSONArray arrayPhoto = json.getJSONArray("photolist");
                    if (arrayPhoto.length() > 0) {
                        for (int i = 0; i < arrayPhoto.length(); i++) {
                            JSONObject jb = arrayPhoto.getJSONObject(i);
                            // Each picpath is appended to a fixed host prefix to form the full URL
                            // that PicAdapter and the browser receive.
                            mCookPhotoList.add("http://www.photo-host.example/" + jb.optString("picpath"));
                        }
                    }
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The full screen width in pixels is passed to PicAdapter on every successful
                    // reply.
                    int width = metrics.widthPixels;
                    mAdapter = new PicAdapter(getApplicationContext(), mCookPhotoList, width);
                    mHorizListView.setAdapter(mAdapter);
                    // The photo strip is hidden when the day has no photos.
                    if (mCookPhotoList.size() == 0) {
                        mHorizListView.setVisibility(View.GONE);
                    } else {
                        mHorizListView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(mContext, exeustateJSONObj.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            } else if (beanName.equals("talvanix.babyteacher.bean.BeanAddCookBook")) {
                // After saving, the current day is fetched again so the new photo appears.
                Toast.makeText(this, "食谱保存成功！", Toast.LENGTH_SHORT).show();
                getdatas();
            }
            // Reached after either branch and also for unrecognised bean names, so those still
            // report GETDATA_OK.
            myHandle.getdataok(MyHandle.GETDATA_OK);
        } catch (JSONException e) {
            getdata_err(beanName);
            e.printStackTrace();
        }
    }

    @Override
    public void getdata_err(String beanName) {
        myHandle.getdataok(MyHandle.ERROR);
    }

    /* 对应界面的处理 */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker or camera does nothing.
        // PIC_SELECT and PHOTO_PICKED_WITH_DATA read extras from data, while CAMERA_WITH_DATA uses
        // only picturePath.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC_SELECT:
                    int isok = data.getIntExtra("isok", 0);
                    switch (isok) {
                        case 1://照相机
                            getPicFromCapture();
                            break;
                        case 2://本地相册
                            getPicFromContent();
                            break;
                    }
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    int isOk = data.getIntExtra("isok", 0);
                    if (isOk == 1) {
                        // The picker returns isok 1 with the chosen file in path. picturePath is
                        // overwritten here, and a later camera result uses the path that its own
                        // capture sets.
                        picturePath = data.getStringExtra("path");
                        String photo = DrawableTool.resize_img_ex(picturePath);
                        // The upload is stamped with the current time, not with the day in dates.
                        // Its reply arrives as BeanAddCookBook and triggers a refetch of the shown
                        // day.
                        iGetRequest.p_AddCookBook(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"),
                                photo);
                    }
                    break;
                case CAMERA_WITH_DATA:
                    // The camera wrote its image to picturePath through EXTRA_OUTPUT, so the file
                    // is resized from there.
                    String cameraPhoto = DrawableTool.resize_img_ex(picturePath);
                    iGetRequest.p_AddCookBook(getSchoolinfoDTO().getDwid(), getLoginInfoDTO().getUserid(), UtilPublic.getNowTime("yyyy-MM-dd HH:mm:ss"),
                            cameraPhoto);
                    break;
            }
        }
    }

    private void getPicFromCapture() {
        try {
            // The timestamp string gives each capture its own file name, img plus the time string
            // plus .jpg, under GlobalVar.pathImage.
            String vTempName = ToolFunc.getTimeStr();
            picturePath = GlobalVar.pathImage + "img" + vTempName + ".jpg";

            File vFile = new File(picturePath);
            File vDirPath = vFile.getParentFile();
            // Parent directories are created first so that the camera app can write the file.
            if (!vDirPath.exists()) {
                vDirPath.mkdirs();
            }
            uri = Uri.fromFile(vFile);

            Intent intent = new Intent(
                    "android.media.action.IMAGE_CAPTURE");
            // EXTRA_OUTPUT makes the camera save the full image to this file instead of returning
            // a thumbnail in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, CAMERA_WITH_DATA);

        } catch (Exception e) {
            // Any failure here, including while building the path, only prints a stack trace and
            // starts no camera.
            e.printStackTrace();
        }

    }

    private void getPicFromContent() {
        try {
            // The chooser's result comes back as PHOTO_PICKED_WITH_DATA. If the activity cannot be
            // found, the exception is swallowed and nothing happens.
            Intent intent = new Intent(this, ChoosePhotoActivity.class);
            intent.putExtra("isselone", "1");
            intent.putExtra("isupload", "0");
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
        }

    }

    private void SendWeekFoodPicture() {
        // Decodes the file at indexFiles, sampled for a target of 768 by 1024 pixels, then passes
        // the bitmap to bitmapToString. photoFiles.get throws IndexOutOfBoundsException if
        // indexFiles is out of range, including when the list is empty.
        Bitmap bMap = DrawableTool.decodeSampledBitmapFromFile(
                photoFiles.get(indexFiles), 768,
                1024);
        DrawableTool.bitmapToString(bMap);
    }
}
