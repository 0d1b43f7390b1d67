// A plain stand-in for the Crashlytics kit, which Maven Central doesn't serve: it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
