/*
 * Drives FragmentActivityRadio under Robolectric against the Hosted test server and media,
 * checking the radio home's region pages and one region's station list. Each test first calls
 * start with a province, which the location double and the saved preference both report, and then
 * builds the activity. The view helper always reads from whichever fragment currently fills
 * fragmentAllRadio, so after a tap opens a new fragment, the same ids resolve inside it. tearDown
 * releases the shared PlayerManager singleton and clears the location property so that no playback
 * or province carries into the next test.
 */
package com.dallazo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.Hosted;
import com.dallazo.R;
import com.dallazo.activity.ActivityRadioPlayer;
import com.dallazo.activity.FragmentActivityRadio;
import com.dallazo.model.ModelRadioRegions;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 全球电台页签：三页地区（主题、国内、国际）和某地区的电台列表。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadioTabTest {

    /**
     * Set only by start, which every test calls first; view and shot read it and would fail before
     * that.
     */
    private FragmentActivityRadio mActivity;

    /**
     * Each test starts from Hosted's fresh state with the test server and media up before start
     * builds the activity.
     */
    @Before
    public void setUp() throws Exception {
        Hosted.fresh();
        Hosted.server();
        Hosted.media();
    }

    @After
    public void tearDown() {
        // PlayerManager is a process-wide singleton, so a station started by one test would
        // otherwise still be loaded in the next.
        PlayerManager.getInstance().releasePlayer();
        System.clearProperty("location.province");
    }

    /** 定位（替身按设置 location.province 报省份）已存过或稍后才存，都是这个省份 */
    private FragmentActivityRadio start(String province) {
        // Both sources are set before the activity is built, so the province is the same whether
        // the fragment uses the stored preference or a later location report.
        System.setProperty("location.province", province);
        PreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putString("Province", province);
        mActivity = Robolectric.buildActivity(FragmentActivityRadio.class).setup().get();
        return mActivity;
    }

    /** 当前显示的（最后加进容器的）Fragment 里的控件 */
    private View view(int id) {
        // Reads the top fragment on every call instead of caching it, which is what lets
        // lvRadioType mean the type grid on the home page and the station list after a type is
        // tapped.
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.fragmentAllRadio).getView().findViewById(id);
    }

    /** 指示条的动画在绘制时才推进：先画一次，过一会再截图 */
    private void shot(String name) throws Exception {
        Hosted.shot(mActivity, name);
        Hosted.idle(300);
        Hosted.shot(mActivity, name);
    }

    /** 列表第 position 行（或宫格第 position 格）上显示的名称 */
    private static String text(AdapterView<?> list, int position) {
        // position is a child index among rows laid out on screen, not an adapter position, so the
        // short idle first lets the list lay out; rows scrolled off screen return null.
        Hosted.idle(100);
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvRadioTypeName)).getText().toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // A fresh row view is made through getView with no recycled view just to pass into
        // performItemClick, with the row id equal to the position; the idle then lets the
        // resulting navigation or playback start.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Hosted.idle(300);
    }

    @Test
    public void radioHomeLoadsEachPageWithLocalStationFirst() throws Exception {
        start("北京市");
        final AdapterView<?> types = (AdapterView<?>) view(R.id.lvRadioType);
        assertTrue(Hosted.await(() -> types.getCount() == 4));
        assertEquals("新闻", text(types, 0));
        ImageView icon = (ImageView) types.getChildAt(0).findViewById(R.id.ivRadioTypeIcon);
        // Checks the icon by the resource it was created from, since drawables cannot be compared
        // directly.
        assertEquals(R.drawable.icon_radio_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("广播电台", ((TextView) view(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.btnSearch).getVisibility());
        shot("radio-types");

        final ListView china = (ListView) view(R.id.lvRadioChina);
        // The domestic page stays empty until its tab is tapped.
        assertEquals(0, china.getCount());
        view(R.id.tvChina).performClick();
        // With Beijing as the province the page has the local-station row plus three regions, 4 in
        // all; for a province matching no region (see noLocalStationWhenProvinceMatchesNoRegion)
        // the count drops to 3 and "北京" moves from row 1 to row 0.
        assertTrue(Hosted.await(() -> china.getCount() == 4));
        assertEquals("本地台", text(china, 0));
        // The local-station row is backed by a real region model whose id is pinned here, not just
        // by a label.
        assertEquals(401, ((ModelRadioRegions) china.getItemAtPosition(0)).getId());
        assertEquals("北京", text(china, 1));
        shot("radio-china");

        final ListView inter = (ListView) view(R.id.lvRadioInter);
        view(R.id.tvInter).performClick();
        assertTrue(Hosted.await(() -> inter.getCount() == 2));
        assertEquals("欧洲", text(inter, 1));
        shot("radio-inter");
    }

    @Test
    public void regionListsStationsAndTapPlaysIt() throws Exception {
        // An empty province is enough here because the types page does not depend on location.
        start("");
        final AdapterView<?> types = (AdapterView<?>) view(R.id.lvRadioType);
        // Not asserted: the test fails on the text check below if loading never finishes.
        Hosted.await(() -> types.getCount() == 4);
        click(types, 0);
        assertEquals("新闻", ((TextView) view(R.id.tvTitle)).getText().toString());
        // Same id as the type grid, but view() now resolves it inside the station list fragment
        // opened by the tap.
        final ListView stations = (ListView) view(R.id.lvRadioType);
        // Two stations are fewer than a page of 20, so no load-more footer is added and the
        // adapter count is just the stations.
        assertTrue(Hosted.await(() -> stations.getAdapter().getCount() == 2));
        // 一页不足 20 个：没有“加载更多”
        assertEquals(0, stations.getFooterViewsCount());
        Hosted.idle(300);
        View row = stations.getChildAt(0);
        assertEquals("新闻综合广播", ((TextView) row.findViewById(R.id.tvBookName)).getText().toString());
        // The second line shows the programme on air, prefixed by the "now playing" label.
        assertTrue(((TextView) row.findViewById(R.id.tvBookAuthor)).getText().toString().startsWith("正在播放:"));
        shot("radio-stations");

        // Tapping station row 1 hands it to PlayerManager as a RADIO book with that station's id
        // and starts the radio player screen.
        click(stations, 1);
        assertEquals(2005, PlayerManager.getInstance().getBook().getId());
        assertEquals(PlayerManager.PlayType.RADIO, PlayerManager.getInstance().getPlayType());
        assertEquals(ActivityRadioPlayer.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noLocalStationWhenProvinceMatchesNoRegion() {
        // A province that matches no region yields no local-station row.
        start("四川省");
        final ListView china = (ListView) view(R.id.lvRadioChina);
        view(R.id.tvChina).performClick();
        assertTrue(Hosted.await(() -> china.getCount() == 3));
        assertEquals("北京", text(china, 0));
    }
}
