// Stand-in for the scroll-state half of ViewPager's OnPageChangeListener.
package widget;

public interface ChangeListener {
    void onStateChanged(int state);
}
