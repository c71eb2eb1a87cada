/*
 * A two-column table model over string settings: values holds every loaded setting, and
 * visibleKeys gives the settings shown as rows, in row order. loadSettings rebuilds both, with an
 * optional filter list. putValue and setValueAt change values and fire the matching table events.
 */
package app.client.ui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public final class SettingsTableModel extends AbstractTableModel {
    /**
     * The LinkedHashMap keeps the server's order, which becomes the row order when there is no
     * filter.
     */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final List<String> visibleKeys = new ArrayList<>();
    private boolean hasFilter;

    public void loadSettings(Map<String, String> serverSettings, List<String> availableKeys) {
        values.clear();
        visibleKeys.clear();
        // A null list means no filter. With a filter, the rows follow availableKeys and skip keys
        // the server did not send: server {a,b,c} with keys [c,x,a] gives the rows c and a.
        hasFilter = availableKeys != null;
        if (serverSettings != null) {
            // Null values are stored as empty strings.
            serverSettings.forEach((k, v) -> values.put(k, v == null ? "" : v));
        }
        if (hasFilter) {
            for (String k : availableKeys) {
                if (values.containsKey(k)) visibleKeys.add(k);
            }
        } else {
            visibleKeys.addAll(values.keySet());
        }
        fireTableDataChanged();
    }

    public Map<String, String> copyValues() {
        return new LinkedHashMap<>(values);
    }

    public String getValue(String key) {
        return values.getOrDefault(key, "");
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    /**
     * A visible key gets a cell update. An unknown key is appended as a new row only when there is
     * no filter; with a filter, a hidden key is stored but gets no row.
     */
    public void putValue(String key, String value) {
        values.put(key, value == null ? "" : value);
        int row = visibleKeys.indexOf(key);
        if (row >= 0) {
            fireTableCellUpdated(row, 1);
        } else if (!hasFilter) {
            visibleKeys.add(key);
            int newRow = visibleKeys.size() - 1;
            fireTableRowsInserted(newRow, newRow);
        }
    }

    public boolean isBooleanRow(int row) {
        if (row < 0 || row >= visibleKeys.size()) return false;
        String val = values.get(visibleKeys.get(row));
        // The match ignores case, so "TRUE" counts as a boolean row.
        return "true".equalsIgnoreCase(val) || "false".equalsIgnoreCase(val);
    }

    @Override
    public int getRowCount() {
        return visibleKeys.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Setting" : "Value";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String key = visibleKeys.get(rowIndex);
        if (columnIndex == 0) return key;
        return values.getOrDefault(key, "");
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 1) {
            String key = visibleKeys.get(rowIndex);
            // A Boolean, such as one from a checkbox editor, is stored as the text "true" or
            // "false", so isBooleanRow still recognises the row.
            if (aValue instanceof Boolean bool) {
                values.put(key, Boolean.toString(bool));
            } else {
                values.put(key, aValue == null ? "" : aValue.toString());
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
