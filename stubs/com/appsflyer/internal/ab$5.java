// Stand-in for the AppsFlyer SDK's internals: the start step of one ab, which runs ab$5$3.
package com.appsflyer.internal;

final class ab$5 implements Runnable
{
	final ab this$0;

	ab$5(ab outer)
	{
		this$0 = outer;
	}

	@Override
	public void run()
	{
		new ab$5$3(this).run();
	}
}
