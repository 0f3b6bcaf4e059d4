/*
 * Pages through a list of image URIs in a ViewPager, inflating each page from image_list with a
 * PhotoView and a progress spinner. instantiateItem adds the page to the container and returns the
 * page view itself as the key, which isViewFromObject compares and destroyItem removes. Loading
 * goes through the shared ImageLoader, whose listener shows the spinner while loading, hides it on
 * success or failure and shows a toast on failure. saveState returns null and restoreState does
 * nothing, so no pager state survives recreation.
 */
package talvanix.babyteacher.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralnonia.ui.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

import talvanix.babyteacher.value.PublicValue;
import talvanix.babyteacher.viewimage.PhotoView;

/**  
 * 图片浏览适配器
 */
public class ImageShowPagerAdapter extends PagerAdapter {

    private List<String> images;

    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Activity activity;

    public ImageShowPagerAdapter(List<String> images, Activity activity) {
        this.images = images;
        inflater = LayoutInflater.from(activity);
        this.activity =activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.image_list, null);
		// Giving the page its position as id lets the container find that page with
		// findViewById(position).
		imageLayout.setId(position);
        final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.photoalbum_listimage_icon);
        final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.image_parogressbar);

        view.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only a "/tp/" segment is rewritten to "/bp/" here. For example, "a/tp/x.jpg" loads as
        // "a/bp/x.jpg", while other paths load unchanged.
        String path = images.get(position).replace("/tp/", "/bp/");
        imageLoader.displayImage(path, imageView, PublicValue.options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                spinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                String message = null;
                // Maps the loader's failure type to a toast message; unlisted types leave the
                // message null.
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
				default:
					break;
                }
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                spinner.setVisibility(View.GONE);
            }
        });

        // The hosting activity is handed to the PhotoView after loading has been requested.
        imageView.setActivity(activity);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Since instantiateItem returns the page view as its key, plain view equality matches a
        // page to its key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
