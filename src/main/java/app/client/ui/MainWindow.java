/*
 * Builds the window shown after login from a GameClient, with a status panel in the centre and a
 * settings table on the right. Every server call runs on one daemon worker thread, and results
 * reach the event thread through invokeLater. The worker loads the settings once and polls the
 * state every 600 ms. After the loaded settings are in the model, each model change takes a
 * snapshot of every value and queues a save of the whole map on the same worker, so saves reach
 * the server in edit order.
 */
package app.client.ui;

import com.formdev.flatlaf.FlatDarkLaf;
import com.vainbot.core.GameClient;
import com.vainbot.core.GameState;
import com.vainbot.core.ServerProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * The window after a login: the game's live state every tick, and the server's settings in an
 * editable table whose edits are sent back to the server.
 */
public final class MainWindow extends JFrame {

    final StatusPanel statusPanel = new StatusPanel();
    final SettingsTableModel settings = new SettingsTableModel();
    final JTable settingsTable;
    // Game server calls run here, never on the event thread.
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        // The thread is a daemon, so this repeating refresh alone does not keep the JVM running.
        Thread thread = new Thread(runnable, "game-client");
        thread.setDaemon(true);
        return thread;
    });

    public MainWindow(GameClient game) {
        super("VainBot");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setIconImage(AppIcon.image());
        // The model keeps every value as text. This anonymous subclass converts only the value
        // column of rows the model flags as boolean.
        settingsTable = new JTable(settings) {
            // true/false rows show and edit as check boxes; the editor hands the model a Boolean.
            @Override
            public TableCellRenderer getCellRenderer(int row, int column) {
                return isBooleanCell(row, column) ? getDefaultRenderer(Boolean.class) : super.getCellRenderer(row, column);
            }

            @Override
            public TableCellEditor getCellEditor(int row, int column) {
                return isBooleanCell(row, column) ? getDefaultEditor(Boolean.class) : super.getCellEditor(row, column);
            }

            @Override
            public Object getValueAt(int row, int column) {
                Object value = super.getValueAt(row, column);
                // Boolean.valueOf ignores case, so a stored "TRUE" shows as a ticked box and any
                // other text as an empty one. The model's value is cast to String here, so boolean
                // rows must hold text.
                return isBooleanCell(row, column) ? Boolean.valueOf((String) value) : value;
            }

            private boolean isBooleanCell(int row, int column) {
                // convertColumnIndexToModel keeps the check box on the model's value column even
                // after the user drags the columns into another order.
                return convertColumnIndexToModel(column) == 1 && settings.isBooleanRow(row);
            }
        };
        Theme.styleTable(settingsTable);
        JScrollPane settingsScroll = new JScrollPane(settingsTable);
        Theme.styleScrollPane(settingsScroll);
        // Width 320 sets the width of the east column. BorderLayout stretches the height of 0 to
        // the window's height.
        settingsScroll.setPreferredSize(new Dimension(320, 0));

        getContentPane().setBackground(Theme.deepBackground);
        add(statusPanel, BorderLayout.CENTER);
        add(settingsScroll, BorderLayout.EAST);
        setSize(960, 560);
        setLocationRelativeTo(null);

        // The listener is attached only after loadSettings has filled the model, so the events
        // fired while the loaded values go in do not trigger a save.
        worker.execute(() -> {
            try {
                Map<String, String> loaded = game.settings();
                SwingUtilities.invokeLater(() -> {
                    settings.loadSettings(loaded, null);
                    settings.addTableModelListener(event -> {
                        // The snapshot is taken on the event thread at the moment of the edit, so
                        // the worker saves those values even if more edits follow before it runs.
                        Map<String, String> values = settings.copyValues();
                        worker.execute(() -> save(game, values));
                    });
                });
            } catch (IOException ex) {
                // A failed load leaves the table empty with no save listener attached, and the
                // load is not tried again.
                System.err.println("Settings could not be loaded: " + ex.getMessage());
            }
        });
        // One refresh a game tick.
        worker.scheduleWithFixedDelay(() -> {
            // state() returns the offline state instead of throwing on an I/O failure. A scheduled
            // task that throws is not run again, so this keeps the refresh going.
            GameState state = game.state();
            SwingUtilities.invokeLater(() -> statusPanel.refresh(game.server(), state));
        }, 0, 600, TimeUnit.MILLISECONDS);
    }

    /**
     * Failures are only logged, and the table keeps the edited value even when the server did not
     * store it.
     */
    private static void save(GameClient game, Map<String, String> values) {
        try {
            game.saveSettings(values);
        } catch (IOException ex) {
            System.err.println("Settings could not be saved: " + ex.getMessage());
        }
    }

    /**
     * Opens the window on the game server named by the vainbot.game property.
     */
    public static void main(String[] args) {
        FlatDarkLaf.setup();
        // The URI's authority, its host and port, becomes the server's display name, which
        // GameClient puts in its error messages.
        URI address = URI.create(System.getProperty("vainbot.game", "http://localhost:7070"));
        GameClient game = new GameClient(new ServerProfile(address.getAuthority(), address));
        SwingUtilities.invokeLater(() -> new MainWindow(game).setVisible(true));
    }
}
