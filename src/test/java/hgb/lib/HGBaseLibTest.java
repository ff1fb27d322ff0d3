/*
 * Checks the settings and text lookups. Missing keys give null, a supplied default, or the integer
 * marker value. Text templates fill {0} and {1} from the arguments, or return the key itself when
 * no text exists.
 */
package hgb.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class HGBaseLibTest {

    @Test
    void settingsAnswerTheMarkerForMissingOrNonNumericValues() {
        // The settings resource is loaded before any read. getInt returns the same marker for a
        // missing key and for a non-numeric value, and toInt ignores surrounding spaces.
        HGBaseSettings.load("/xml/settings.xml");
        assertEquals("1.0.0", HGBaseSettings.get("appVersion"));
        assertNull(HGBaseSettings.get("no.such.key"));
        assertEquals("default", HGBaseSettings.get("no.such.key", "default"));
        assertEquals(-2147483631, HGBaseSettings.getInt("no.such.key"));
        assertEquals(-2147483631, HGBaseSettings.getInt("appName"));
        assertEquals(42, HGBaseTools.toInt(" 42 "));
    }

    @Test
    void textsFillInTheirParametersAndFallBackToTheKey() {
        assertEquals("Castle 2 / 5", HGBaseText.getText("castle.position", "2", "5"));
        assertEquals("Castle {0} / {1}", HGBaseText.getText("castle.position"));
        assertEquals("no.such.key", HGBaseText.getText("no.such.key"));
        assertFalse(HGBaseText.existsText("no.such.key"));
    }
}
