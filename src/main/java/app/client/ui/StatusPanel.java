/*
 * A panel that shows live game state: a row of six two-line labels at the top and a scrolling
 * plain-text dump below. refresh rewrites every label and the whole text from one ServerProfile
 * and one GameState. It dereferences both objects, the state's location and both of its lists, so
 * all of these must be present. Each label is HTML built by formatCell, whose value passes through
 * escapeHtml so that text containing < or & shows literally.
 */
package app.client.ui;

import com.vainbot.core.GameItem;
import com.vainbot.core.GameNpc;
import com.vainbot.core.GameState;
import com.vainbot.core.ServerProfile;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class StatusPanel extends JPanel {
    /**
     * These placeholder texts are shown until the first call to refresh.
     */
    private final JLabel connectionLabel = createStatusLabel("Connection", "offline");
    private final JLabel tickLabel = createStatusLabel("Tick", "-");
    private final JLabel playerLabel = createStatusLabel("Player", "-");
    private final JLabel hitpointsLabel = createStatusLabel("HP", "-");
    private final JLabel locationLabel = createStatusLabel("Location", "-");
    private final JLabel entitiesLabel = createStatusLabel("Entities", "-");
    private final JTextArea detailsArea = new JTextArea();

    public StatusPanel() {
        super(new BorderLayout(8, 8));
        setBackground(Theme.surfaceAlt);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // One row of six equal-width cells with 6 px gaps between them.
        JPanel statusRow = new JPanel(new GridLayout(1, 6, 6, 0));
        statusRow.setOpaque(false);
        statusRow.add(connectionLabel);
        statusRow.add(tickLabel);
        statusRow.add(playerLabel);
        statusRow.add(hitpointsLabel);
        statusRow.add(locationLabel);
        statusRow.add(entitiesLabel);

        detailsArea.setEditable(false);
        detailsArea.setLineWrap(true);
        detailsArea.setWrapStyleWord(true);
        detailsArea.setBackground(Theme.tableBackground);
        detailsArea.setForeground(Theme.textPrimary);
        detailsArea.setCaretColor(detailsArea.getForeground());
        detailsArea.setBorder(BorderFactory.createEmptyBorder(8, 9, 8, 9));
        detailsArea.setFont(Theme.monospaceFont(Font.PLAIN, 11));
        detailsArea.setText("No live state yet.");

        JScrollPane detailsScroll = new JScrollPane(detailsArea);
        Theme.styleScrollPane(detailsScroll);

        add(statusRow, BorderLayout.NORTH);
        add(detailsScroll, BorderLayout.CENTER);
    }

    public void refresh(ServerProfile server, GameState state) {
        // The connection cell takes the success colour when the state is online and the warning
        // colour otherwise.
        connectionLabel.setText(formatCell("Connection", state.connected() ? "online" : "offline"));
        connectionLabel.setForeground(state.connected() ? Theme.success : Theme.warning);
        tickLabel.setText(formatCell("Tick", String.valueOf(state.tick())));
        playerLabel.setText(formatCell("Player", orDash(state.playerName())));
        // Shown as current over maximum, for example 45/99.
        hitpointsLabel.setText(formatCell("HP", state.hitpoints() + "/" + state.maxHitpoints()));
        // The three coordinates are joined with commas, such as 3200,3200,0.
        locationLabel.setText(formatCell(
                "Location",
                state.location().x() + "," + state.location().y() + "," + state.location().plane()));
        // The counts are the full list sizes, even though the dump below lists at most 12 of each.
        entitiesLabel.setText(formatCell(
                "Entities",
                state.npcs().size() + " npcs / " + state.inventoryItems().size() + " items"));

        StringBuilder builder = new StringBuilder(512);
        builder.append("server=").append(server.displayName()).append(System.lineSeparator());
        builder.append("connected=").append(state.connected()).append(System.lineSeparator());
        builder.append("player=").append(orDash(state.playerName())).append(System.lineSeparator());
        builder.append("location=").append(state.location()).append(System.lineSeparator());
        // A blank line separates each section; an empty list is shown as a single dash.
        builder.append(System.lineSeparator()).append("npcs").append(System.lineSeparator());
        List<GameNpc> npcs = state.npcs();
        if (npcs.isEmpty()) {
            builder.append("-").append(System.lineSeparator());
        } else {
            // Only the first 12 NPCs are written. With 30 NPCs the cell says 30 npcs, but the dump
            // shows 12 of them with no marker for the rest.
            npcs.stream().limit(12).forEach(npc ->
                    builder.append("#").append(npc.index())
                            .append(" id=").append(npc.id())
                            .append(" ").append(npc.name())
                            .append(" actions=").append(npc.actions())
                            .append(" loc=").append(npc.location())
                            .append(System.lineSeparator()));
        }
        builder.append(System.lineSeparator()).append("inventory").append(System.lineSeparator());
        List<GameItem> items = state.inventoryItems();
        if (items.isEmpty()) {
            builder.append("-").append(System.lineSeparator());
        } else {
            // The inventory dump has the same 12-entry limit.
            items.stream().limit(12).forEach(item ->
                    builder.append("slot=").append(item.slot())
                            .append(" id=").append(item.id())
                            .append(" x").append(item.quantity())
                            .append(" ").append(item.name())
                            .append(" actions=").append(item.actions())
                            .append(System.lineSeparator()));
        }

        detailsArea.setText(builder.toString());
        // This moves the caret back to the start, so the view stays scrolled to the top after the
        // text is replaced.
        detailsArea.setCaretPosition(0);
    }

    /**
     * The label is opaque so its panel background paints, and it gets a 1 px bottom line plus
     * inner padding.
     */
    private static JLabel createStatusLabel(String name, String value) {
        JLabel label = new JLabel(formatCell(name, value));
        label.setOpaque(true);
        label.setBackground(Theme.panel);
        label.setForeground(Theme.textPrimary);
        label.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 1, 0, Theme.borderColor),
                BorderFactory.createEmptyBorder(6, 8, 6, 8)));
        label.setFont(Theme.barlowFont(Font.BOLD, 11));
        return label;
    }

    /**
     * The name goes in a small muted span above the value. Only the value is escaped, because the
     * names passed in are fixed strings in this class.
     */
    private static String formatCell(String name, String value) {
        return "<html><span style='color:" + Theme.toHex(Theme.textMuted)
                + ";font-size:10px'>" + name
                + "</span><br><span style='font-size:12px'>" + escapeHtml(value) + "</span></html>";
    }

    /**
     * Null or whitespace-only values are shown as "-".
     */
    private static String orDash(String value) {
        return value == null || value.isBlank() ? "-" : value;
    }

    /**
     * The & is replaced first, so the entities added for < and > are not escaped a second time.
     * For example, "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(String value) {
        return value
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
