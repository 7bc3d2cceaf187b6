package app.identity

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class RootCheckerTest {

    @Test
    fun testKeysCountAsRootedAndAPlainDeviceDoesNot() {
        // The test-keys build tag alone is enough to count as rooted.
        ShadowBuild.setTags("test-keys")
        assertTrue(RootChecker.isRooted())
        // No su binary and no which to run on a plain device.
        ShadowBuild.setTags("release-keys")
        assertFalse(RootChecker.isRooted())
    }
}
