/*
 * Feeds a ViewPager with one page per banner. Each page inflates a layout, loads the banner's
 * message value into an image with Glide, and shows a counter of its place among all banners.
 * instantiateItem adds the page view to the container and returns that same view as the page key,
 * which isViewFromObject compares by identity and destroyItem removes.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galnofen.shrisairambus.R;

import java.util.List;

import model.Banner;

public class ImagePagerAdapter extends PagerAdapter {
    Context context;
    List<Banner> images;
    LayoutInflater inflater;
    /**
     * These two fields are overwritten for every page built, so they only ever refer to the most
     * recently instantiated page.
     */
    ImageView imageView;
    TextView countText;
    public ImagePagerAdapter(Context context, List<Banner> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The object is the view returned by instantiateItem, so this cast needs the page layout's
        // root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {

        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.viewpager_item, container,
                false);

        imageView = (ImageView) itemView.findViewById(R.id.iv_pageImage);
        final Banner bean = images.get(position);
        countText = (TextView) itemView.findViewById(R.id.tv_imgcount);
        // Position is zero-based, so the first of three banners reads " < 1 / 3 >   Images ".
        countText.setText(" < " +(position+1)+" / "+images.size()+" >   Images ");

        // The banner's message field is what Glide loads as the image source.
        com.bumptech.glide.Glide.with(context).load(bean.message).into(imageView);

        container.addView(itemView);

        return itemView;
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
