/*
 * Stand-in for android.test.AndroidTestCase of Android's test library (android.test.base), which no
 * registry serves (the served com.google.android:android-test jar only throws "Stub!"). The first
 * commit's own TalksPacketProviderTest extends it and uses nothing of it but JUnit 3's TestCase.
 */
package android.test;

import junit.framework.TestCase;

/**
 * Empty body here, unlike Android's AndroidTestCase, which adds getContext and setContext.
 */
public abstract class AndroidTestCase extends TestCase {
}
