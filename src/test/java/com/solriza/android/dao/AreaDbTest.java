/*
 * Exercises UserDao's area queries against the bundled area database. setUp has to initialise
 * AssetsDatabaseManager before any UserDao is made. names() flattens results into code-plus-name
 * strings, so a whole list compares as one string. The last test installs a StrictMode policy that
 * collects leaked SQLite object reports, showing that the city search closes its cursor.
 */
package com.solriza.android.dao;

import static org.junit.Assert.assertEquals;

import android.os.StrictMode;

import com.solriza.android.bean.AreaBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The area look-ups of UserDao on assets/area.db, as the area pickers and breadcrumbs use them. */
@RunWith(RobolectricTestRunner.class)
public class AreaDbTest {
	private UserDao dao;

	@Before
	public void setUp() {
		AssetsDatabaseManager.initManager(RuntimeEnvironment.getApplication());
		dao = new UserDao(RuntimeEnvironment.getApplication());
	}

	/**
	 * E.g. code "44" with name "广东" gives "44广东".
	 */
	private static List<String> names(List<AreaBean> list) {
		List<String> out = new ArrayList<String>();
		for (AreaBean b : list) {
			out.add(b.getAreacode() + b.getAreaname());
		}
		return out;
	}

	@Test
	public void provincesCitiesAndCountiesByCodeLength() {
		assertEquals("[11北京, 12天津, 31上海, 33浙江, 44广东]", names(dao.getProvince()).toString());
		// Province code "44" gives only the cities whose four-digit codes start with it.
		assertEquals("[4401广州市, 4403深圳市]", names(dao.getPCity("44")).toString());
		List<String> beijing = names(dao.getPCounty("1101"));
		// Beijing's 1101 has 16 counties, ordered by code from 110101 to 110119.
		assertEquals(16, beijing.size());
		assertEquals("110101东城区", beijing.get(0));
		assertEquals("110119延庆区", beijing.get(15));
	}

	@Test
	public void areaByCodeWithCoordinates() {
		AreaBean haidian = dao.getArea("110108");
		assertEquals("海淀区", haidian.getAreaname());
		assertEquals(116.31, haidian.getLongitude(), 0.01);
		assertEquals(39.96, haidian.getLatitude(), 0.01);
		assertEquals("深圳市", dao.getCityName("4403"));
		// An unknown code such as "9999" returns "北京" rather than null.
		assertEquals("北京", dao.getCityName("9999"));
		assertEquals("[北京市, 天津市, 上海市, 杭州市, 广州市, 深圳市]", dao.getCity().toString());
		// A reverse look-up from city name to four-digit code.
		assertEquals("3101", dao.getCityCode("上海市"));
	}

	/** The city search (run per keystroke) closes its cursor: none is left for the collector (StrictMode reports those). */
	@Test
	public void citySearchLeavesNoCursorOpen() {
		List<String> leaks = Collections.synchronizedList(new ArrayList<String>());
		// Reports go straight to the list on the reporting thread; the list is synchronized
		// because finalizers may report from another thread.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, v -> leaks.add(v.getMessage())).build());
		try {
			assertEquals("[杭州市, 广州市]", dao.getCity("州").toString());
			// Leaks are reported only when unclosed objects are finalized, so up to 20 collection
			// rounds are forced, stopping at the first report.
			for (int i = 0; i < 20 && leaks.isEmpty(); i++) {
				System.gc();
				System.runFinalization();
			}
			// Only reports that name the search's own query count; leaks from other queries don't
			// fail this test.
			leaks.removeIf(m -> !m.contains("areaname like"));
			assertEquals(Collections.emptyList(), leaks);
		} finally {
			// Puts back the lax policy so later tests don't report into this list.
			StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		}
	}
}
