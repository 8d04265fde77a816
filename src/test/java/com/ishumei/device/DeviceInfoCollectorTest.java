/*
 * Robolectric tests for DeviceInfoCollector.collectInfo: how its mode argument changes the
 * reported mode and the encoding of values, and how the option's not-collect list removes keys.
 * Each test first sets SmAntiFraud's static context and option, since both are shared static
 * state.
 */
package com.ishumei.device;

import com.ishumei.smantifraud.SmAntiFraud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoCollectorTest {
    /**
     * Keys are used exactly as collectInfo writes them; each constant's name tells which entry it
     * is.
     */
    private static final String MODE = "8f8d96899e9c86";
    private static final String SDK = "9e9d8b929e9c";
    private static final String MAC = "9e9b969b";
    private static final String STORAGE = "9d90908b";

    @Test
    public void md5ModeEncodesWhatRawModeSendsAsIs() {
        SmAntiFraud.context = RuntimeEnvironment.getApplication();
        SmAntiFraud.option = new SmAntiFraud.SmOption();
        SmAntiFraud.option.setAppId("app1");
        // Mode 2 must report "none" and send values as they are, mode 3 must report "md5" and
        // replace the SDK value with a fixed 32-hex-digit string.
        Map<String, Object> raw = DeviceInfoCollector.getInstance().collectInfo(2);
        Map<String, Object> md5 = DeviceInfoCollector.getInstance().collectInfo(3);
        assertEquals("none", raw.get(MODE));
        assertEquals("md5", md5.get(MODE));
        assertEquals("35", raw.get(SDK));
        assertEquals("1c383cd30b7c298ab50293adfecb7b18", md5.get(SDK));
        // Encoding changes values only: both modes give the same key set, and the STORAGE entry is
        // identical in both.
        assertEquals(raw.keySet(), md5.keySet());
        assertEquals(raw.get(STORAGE), md5.get(STORAGE));
        // That entry holds a DeviceInfo object rather than an encoded string.
        assertTrue(md5.get("8c92969b") instanceof DeviceInfo);
    }

    @Test
    public void notCollectLeavesOutOnlyTheOptionalEntries() {
        SmAntiFraud.context = RuntimeEnvironment.getApplication();
        SmAntiFraud.option = new SmAntiFraud.SmOption();
        // Both MAC and STORAGE are excluded, yet only MAC disappears; STORAGE stays, as do SDK and
        // the other required entries.
        SmAntiFraud.option.getNotCollect().add(MAC);
        SmAntiFraud.option.getNotCollect().add(STORAGE);
        Map<String, Object> map = DeviceInfoCollector.getInstance().collectInfo(1);
        assertFalse(map.containsKey(MAC));
        assertTrue(map.containsKey(STORAGE) && map.containsKey(SDK) && map.containsKey("908c"));
    }
}
