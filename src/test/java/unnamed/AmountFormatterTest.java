package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmountFormatterTest {

    @Test
    public void centsAsYuanCutToTwoDecimals() {
        assertEquals("12.34", AmountFormatter.format(1234));
        assertEquals("12", AmountFormatter.format(1200));
        assertEquals("0.5", AmountFormatter.format(50));
        assertEquals("12.34", AmountFormatter.getNumberFormat().format(12.349));
    }

    @Test
    public void coinsToCentsDropsTheRest() {
        assertEquals(123, AmountFormatter.toCent(12399));
    }
}
