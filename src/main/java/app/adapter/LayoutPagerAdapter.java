/*
 * Feeds a ViewPager one page per layout resource id. Each page is inflated when the pager asks for
 * it and removed when the pager destroys it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    private int layoutIds[];
    private Context context;
    private LayoutInflater inflater;

    public LayoutPagerAdapter (Context context, int layoutIds[]) {
        this.context = context;
        this.layoutIds = layoutIds;
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // matches a page to its view.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the next line adds the view to the container itself.
        View itemView = inflater.inflate(layoutIds[position], container, false);
        container.addView(itemView);
        return itemView;
    }
}
