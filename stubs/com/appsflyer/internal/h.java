// Stand-in for the AppsFlyer SDK's internals: holds the application a launch is for.
package com.appsflyer.internal;

import android.app.Application;

class h
{
	Application values;
}
