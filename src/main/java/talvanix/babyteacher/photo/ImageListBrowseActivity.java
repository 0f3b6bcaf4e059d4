/*
 * Shows the images named in the "list" extra in a swipeable pager, starting at the "position"
 * extra, with a "current/total" counter. The save button writes the page on screen to a JPEG file
 * in the camera directory. To do this it finds the current page's view, copies the PhotoView's
 * drawing cache into a new bitmap and compresses it at full quality. The file name joins the
 * logged-in user's name and a time string.
 */
package talvanix.babyteacher.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonia.ui.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import talvanix.babyteacher.adapter.ImageShowPagerAdapter;
import talvanix.babyteacher.util.FileUtils;
import talvanix.babyteacher.util.UtilPublic;
import talvanix.babyteacher.value.GlobalVar;
import talvanix.babyteacher.viewimage.PhotoView;

public class ImageListBrowseActivity extends Activity {

	ViewPager pager;
	TextView tvText;
	Button btnSave;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.image_pager_browse);
		// The extra is cast unchecked to a list of strings; the adapter and the counter both use
		// it.
		final ArrayList<String> photos = (ArrayList<String>)getIntent().getSerializableExtra("list");
		int pos = getIntent().getIntExtra("position", 0);
		btnSave = (Button)findViewById(R.id.image_pager_browse_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					int index = pager.getCurrentItem();
					// The page view is looked up by an id equal to the current page index. If no
					// view has that id, nothing is saved and no message is shown.
					View pageView = pager.findViewById(index);
					if(pageView != null) {  
						PhotoView photoView = (PhotoView)pageView.findViewById(R.id.photoalbum_listimage_icon);
						 
						photoView.setDrawingCacheEnabled(true);
						// The cache is copied before it is disabled, because disabling the drawing
						// cache releases the cached bitmap.
						Bitmap bitmap = Bitmap.createBitmap(photoView.getDrawingCache());
						
						photoView.setDrawingCacheEnabled(false);
		
						String filepath = FileUtils.getCameraDirectory() + GlobalVar.mloginInfoDTO.getUsername() + UtilPublic.getTimeStr() + ".jpg";
						FileOutputStream m_fileOutPutStream = null;
						m_fileOutPutStream = new FileOutputStream(filepath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);
						try {
							m_fileOutPutStream.flush();
							m_fileOutPutStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						Toast.makeText(ImageListBrowseActivity.this, "图片保存到"+filepath, Toast.LENGTH_LONG).show();
					} 
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		tvText = (TextView)findViewById(R.id.image_pager_browse_text);
		pager = (ViewPager)findViewById(R.id.image_pager_browse_pager);
		pager.setAdapter(new ImageShowPagerAdapter(photos, this));
		pager.setCurrentItem(pos);
		// The counter is 1-based: position 0 of 5 images shows "1/5".
		tvText.setText(""+(pos+1)+"/"+photos.size());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// During a drag, position is the leftmost visible page, so the counter shows the
				// earlier page until the scroll settles.
				tvText.setText(""+(position+1)+"/"+photos.size());
			}

			@Override
			public void onPageSelected(int arg0) {
				
			}
			
		});
		
	}
	
	/**
	 * The superclass is not called, so no view or pager state is saved in the bundle.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
