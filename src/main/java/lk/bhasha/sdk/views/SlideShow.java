/*
 * Runs an auto-advancing, looping slideshow on a given ViewPager. setAdapter wraps the caller's
 * SlideShowAdapter in a PagerAdapter whose page count is the size of the passed list.
 * createSlideShow then swaps the pager's scroller for one with a fixed animation length, returns
 * to the first page and starts a repeating timer that calls next. next steps one page forward and
 * wraps from the last page to the first. setChangeAnimationTime must be called before setAdapter,
 * because the scroller captures its length there; setChangeRate before setAdapter also sets the
 * first delay.
 */
package lk.bhasha.sdk.views;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.lang.reflect.Field;
import java.util.List;

public class SlideShow {

    /**
     * Milliseconds between automatic page changes.
     */
    private int changeRate = 3000;
    /**
     * Milliseconds that every page scroll animation lasts, user swipes included, once the scroller
     * has been replaced.
     */
    private int changeAnimationTime = 2000;
    private Handler postHandler;
    private ViewPager pager;
    private BaseSlideShowAdapter slideShowAdapter;
    /**
     * Only its size is read, live on each call, as the page count; the caller's adapter builds the
     * page views itself.
     */
    private List<?> objects;


    public SlideShow(ViewPager pager) {
        this.pager = pager;
    }

    public void setChangeRate(int changeRate) {
        this.changeRate = changeRate;
    }


    public void setChangeAnimationTime(int changeAnimationTime) {
        this.changeAnimationTime = changeAnimationTime;
    }

    public void setAdapter(SlideShowAdapter adapter,List<?> objects) {
        this.objects = objects;
        slideShowAdapter = new BaseSlideShowAdapter(adapter);
        pager.setAdapter(slideShowAdapter);
        createSlideShow(objects);
    }

    /**
     * Supplies pages. initItems should return a view with no parent, because instantiateItem adds
     * it to the container itself. getTitle takes no position, so every page gets the same title.
     */
    public interface SlideShowAdapter {
        ViewGroup initItems(ViewGroup viewGroup,int position);

        String getTitle();
    }

    private void createSlideShow(List<?> objects) {
        this.objects = objects;
        // An empty list hides the pager and starts no timer.
        if(objects.size()==0){
            pager.setVisibility(View.GONE);
            return;
        }
        pager.setVisibility(View.VISIBLE);

        try {
            Field mScroller;
            // Reflection replaces ViewPager's private scroller so that both setCurrentItem
            // animations and swipes run for changeAnimationTime ms. If the field is missing or
            // inaccessible, the error is printed and the default scroller stays.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), changeAnimationTime);
            mScroller.set(pager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Each setAdapter call restarts at the first page.
        pager.setCurrentItem(0);
        // Only one repeating timer per instance; a second setAdapter reuses it. The runnable
        // reposts itself on the pager and reads changeRate on each run, so setChangeRate takes
        // effect from the next post. While the pager is off its window (its screen destroyed),
        // the post waits on the pager and goes on once the pager is attached again.
        if (postHandler == null) {
            postHandler = new Handler();

            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SlideShow.this.next();
                    pager.postDelayed(this, changeRate);
                }
            }, changeRate);
        }

    }

    private void next() {
        if(slideShowAdapter==null){
            return;
        }
        int current = pager.getCurrentItem();
        // Wraps around: with 3 pages, page 2 goes to 0 and page 1 goes to 2.
        if (current == slideShowAdapter.getCount() - 1) {
            pager.setCurrentItem(0, true);
        } else {
            pager.setCurrentItem(current + 1, true);
        }
    }


    /**
     * Scroller that ignores any duration it is given and uses the one passed at construction.
     */
    private class FixedSpeedScroller extends Scroller {
        /**
         * The initializer reads the outer value, but the constructor overwrites it with its
         * argument.
         */
        private int mDuration = changeAnimationTime;

        FixedSpeedScroller(Context context, int changeAnimationTime) {
            super(context);
            this.mDuration = changeAnimationTime;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    private class BaseSlideShowAdapter extends PagerAdapter {

        private SlideShowAdapter adapter;

        BaseSlideShowAdapter(SlideShowAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ViewGroup inflatedView = adapter.initItems(container, position);

            container.addView(inflatedView);

            return inflatedView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public int getCount() {
            return objects.size();
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, since instantiateItem returns it, so an identity
            // check is enough.
            return view == object;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getTitle();
        }
    }
}
