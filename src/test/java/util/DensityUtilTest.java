package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class DensityUtilTest {

    @Test
    public void convertsWithScreenDensityRounded() {
        assertEquals(360, DensityUtil.px2dp(1080));
        assertEquals(100, DensityUtil.px2dp(301));
        assertEquals(101, DensityUtil.px2dp(302));
        assertEquals(15, DensityUtil.dp2px(5.0F));
    }
}
