// Stand-in for the scroll and selection half of ViewPager's OnPageChangeListener.
package widget;

public interface PositionListener {
    void onScrolled(int position, float positionOffset);

    void onSelected(int position);
}
