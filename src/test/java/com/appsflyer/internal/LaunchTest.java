/*
 * Starts NeActivity through Stands.start and inspects the launches recorded by AppsFlyerLib. The
 * first test expects one launch carrying the package name, the uid, counter 1 and the dev key, and
 * no second launch when start is called again at once. The second test moves the stored
 * lastLaunchTime back by LAUNCH_INTERVAL_MS, so the next start sends a second launch with counter
 * 2.
 */
package com.appsflyer.internal;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;
import com.telbelor.NeActivity;
import com.telbelor.Stands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void theStartSendsOneLaunchAndNoneWhileNoneIsDue() throws Exception
	{
		NeActivity activity = Stands.start();

		List<Map<String, Object>> launches = AppsFlyerLib.getInstance().getLaunches();
		assertEquals(1, launches.size());
		assertEquals(activity.getPackageName(), launches.get(0).get("app_id"));
		assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), launches.get(0).get("uid"));
		assertEquals(1, launches.get(0).get("counter"));
		assertEquals("appsflyer-dev-key", launches.get(0).get("devKey"));

		// Called again right away, so no interval has passed and the count stays 1.
		AppsFlyerLib.getInstance().start(activity, "appsflyer-dev-key");
		assertEquals(1, AppsFlyerLib.getInstance().getLaunches().size());
	}

	@Test
	public void aLaunchIsDueAgainAfterTheInterval() throws Exception
	{
		NeActivity activity = Stands.start();
		long sent = ab.values(activity).getLong("lastLaunchTime", 0);
		// Moving the stored time back by exactly one interval makes the next start count as due.
		ab.values(activity).edit().putLong("lastLaunchTime", sent - ab.LAUNCH_INTERVAL_MS).commit();

		AppsFlyerLib.getInstance().start(activity, "appsflyer-dev-key");
		List<Map<String, Object>> launches = AppsFlyerLib.getInstance().getLaunches();
		assertEquals(2, launches.size());
		assertEquals(2, launches.get(1).get("counter"));
	}
}
