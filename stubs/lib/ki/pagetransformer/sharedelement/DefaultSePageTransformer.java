// Stands in for ki.pagetransformer.sharedelement.DefaultSePageTransformer (shared-element-view-pager, served only
// by jcenter): while the pager slides from one page to the next, a view of the next page travels from the spot
// and size of a paired view on the page before it to its own place, and the paired view is hidden from then on.
// Pages are expected to be as wide as the pager and laid out from the same top.
package ki.pagetransformer.sharedelement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class DefaultSePageTransformer implements ViewPager.PageTransformer, ViewPager.OnPageChangeListener {

    private final List<? extends Fragment> fragments;
    private final ViewPager viewPager;
    private final List<int[]> transitions = new ArrayList<>();

    // activity is the pages' host; the pages are found through fragments.
    public DefaultSePageTransformer(Activity activity, List<? extends Fragment> fragments, ViewPager viewPager) {
        this.fragments = fragments;
        this.viewPager = viewPager;
    }

    // Pairs the view fromViewId on a page with the view toViewId on the page after it.
    public void addTransition(int fromViewId, int toViewId) {
        transitions.add(new int[]{fromViewId, toViewId});
    }

    @Override
    public void transformPage(View page, float position) {
        // A page at position -f (0 <= f <= 1) is leaving for the next page by the fraction f.
        if (position > 0f || position < -1f) {
            return;
        }
        for (int i = 0; i < fragments.size() - 1; i++) {
            if (fragments.get(i).getView() == page) {
                apply(i, -position);
            }
        }
    }

    private void apply(int index, float f) {
        View fromPage = fragments.get(index).getView();
        View toPage = fragments.get(index + 1).getView();
        if (fromPage == null || toPage == null) {
            return;
        }
        for (int[] pair : transitions) {
            View from = fromPage.findViewById(pair[0]);
            View to = toPage.findViewById(pair[1]);
            if (from == null || to == null || to.getWidth() == 0 || to.getHeight() == 0) {
                continue;
            }
            // Until the slide starts the page's own view shows; from then on the travelling one.
            from.setAlpha(f > 0f ? 0f : 1f);
            to.setAlpha(f > 0f ? 1f : 0f);
            float[] a = centerInPage(from, fromPage);
            float[] b = centerInPage(to, toPage);
            // The next page stands (1 - f) page widths to the right; the travelling view makes up for it.
            float rest = 1f - f;
            to.setTranslationX(rest * (a[0] - b[0] - toPage.getWidth()));
            to.setTranslationY(rest * (a[1] - b[1]));
            to.setScaleX(f + rest * from.getWidth() / to.getWidth());
            to.setScaleY(f + rest * from.getHeight() / to.getHeight());
            if (f > 0f && f < 1f) {
                letDrawOutside(to);
            }
        }
    }

    private static float[] centerInPage(View view, View page) {
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        for (ViewParent p = view.getParent(); p instanceof View && p != page; p = p.getParent()) {
            x += ((View) p).getLeft();
            y += ((View) p).getTop();
        }
        return new float[]{x, y};
    }

    private void letDrawOutside(View view) {
        for (ViewParent p = view.getParent(); p instanceof ViewGroup; p = p.getParent()) {
            ((ViewGroup) p).setClipChildren(false);
            if (p == viewPager) {
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    // Once the pager rests, puts every pair in its final place (a page's view may have been created after the
    // last transformPage call).
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < fragments.size() - 1; i++) {
            apply(i, i < current ? 1f : 0f);
        }
    }
}
