/*
 * Tests SettingsTableModel on its own, using a fixed server map kept in insertion order. The map
 * mixes an ordinary value, a boolean written in capitals, a key the filter hides and a null.
 */
package app.client.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SettingsTableModelTest {
    private final SettingsTableModel model = new SettingsTableModel();
    private final Map<String, String> server = new LinkedHashMap<>();

    {
        server.put("b", "1");
        server.put("hidden", "x");
        server.put("a", "TRUE");
        // A null value, which copyValues must return as an empty string.
        server.put("none", null);
    }

    @Test
    void filterShowsSharedKeysInItsOrderAndKeepsHiddenOnes() {
        // The filter names a key the server lacks, which gets no row. It leaves out hidden and
        // none, which still stay in copyValues in server order.
        model.loadSettings(server, List.of("a", "missing", "b"));

        assertEquals(2, model.getRowCount());
        assertEquals("a", model.getValueAt(0, 0));
        assertEquals("b", model.getValueAt(1, 0));
        assertEquals(List.of("b", "hidden", "a", "none"), List.copyOf(model.copyValues().keySet()));
        assertEquals("", model.copyValues().get("none"));

        // A new key outside the filter is stored but adds no row.
        model.putValue("new", "v");
        assertEquals(2, model.getRowCount());
        assertEquals("v", model.copyValues().get("new"));
    }

    @Test
    void withoutFilterEveryKeyShowsAndNewKeysAppendRows() {
        model.loadSettings(server, null);
        assertEquals(4, model.getRowCount());

        model.putValue("b", "2");
        model.putValue("new", "v");
        assertEquals(5, model.getRowCount());
        assertEquals("2", model.getValueAt(0, 1));
        assertEquals("new", model.getValueAt(4, 0));
    }

    @Test
    void booleanRowsStoreEditsAsText() {
        model.loadSettings(server, null);
        assertTrue(model.isBooleanRow(2));
        assertFalse(model.isBooleanRow(0));
        // An index past the last row reports false rather than throwing.
        assertFalse(model.isBooleanRow(9));

        model.setValueAt(Boolean.FALSE, 2, 1);
        assertEquals("false", model.getValue("a"));
        // A non-boolean row stores any value as its text, so the Integer 7 becomes "7".
        model.setValueAt(7, 0, 1);
        assertEquals("7", model.getValue("b"));
    }
}
