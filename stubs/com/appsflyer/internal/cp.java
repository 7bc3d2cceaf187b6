// Stand-in for the AppsFlyer SDK's internals: the holder the launch runnable fills.
package com.appsflyer.internal;

class cp extends h
{
}
