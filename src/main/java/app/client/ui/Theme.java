/*
 * Holds the application's shared look: fixed dark-palette colour constants, bundled font
 * registration, font factories and helpers that apply the palette to borders, scroll panes and
 * tables. Fonts are registered once when the class initialises, which happens before any of its
 * static methods run, so the Barlow families can be found by name. All members are static and the
 * class cannot be instantiated.
 */
package app.client.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Theme - Central theme manager for application styling: dark colour palette,
 * bundled fonts and helpers for styling scroll panes and tables.
 */
public final class Theme {

    public static final Color deepBackground     = new Color(0x111111);
    public static final Color surface             = new Color(0x1E1E1E);
    public static final Color outline            = new Color(0x171717);
    public static final Color surfaceAlt        = new Color(0x1E1E1E);
    public static final Color panel             = new Color(0x282828);
    public static final Color hover            = new Color(0x232323);
    public static final Color borderStrong      = new Color(0x3C3C3C);
    public static final Color tableBackground  = new Color(0x111111);
    public static final Color headerBorder = new Color(0x4D4D4D);
    public static final Color borderColor     = new Color(0x171717);
    public static final Color textPrimary     = new Color(0xC6C6C6);
    public static final Color textSecondary     = new Color(0xA5A5A5);
    public static final Color textMuted         = new Color(0x777777);
    public static final Color accent           = new Color(0xDC8A00);
    public static final Color accentDim         = new Color(0x8A5700);
    static final Color selection = new Color(0x3A2A12);
    public static final Color textSubtle      = new Color(0xA5A5A5);
    public static final Color success           = new Color(0x37F046);
    public static final Color highlight    = new Color(0xE6961E);
    public static final Color warning      = new Color(0xE61E1E);
    public static final Color shadowDark   = new Color(0x183A1B);
    public static final Color selectionHover = new Color(0x3A2D16);
    public static final Color selectionBorder = new Color(0x3A1818);

    static {
        loadFont("/com/vainbot/ui/fonts/Barlow-Regular.ttf");
        loadFont("/com/vainbot/ui/fonts/Barlow-Bold.ttf");
        loadFont("/com/vainbot/ui/fonts/BarlowCondensed-Regular.ttf");
        loadFont("/com/vainbot/ui/fonts/BarlowCondensed-Bold.ttf");
    }

    private Theme() {
    }

    /**
     * Returns a new Font each call, relying on the registration done in the static block; style
     * takes Font.PLAIN, BOLD or ITALIC constants.
     */
    public static Font barlowFont(int style, int size) {
        return new Font("Barlow", style, size);
    }

    public static Font barlowCondensedBoldFont(int size) {
        return new Font("Barlow Condensed", Font.BOLD, size);
    }

    /**
     * Consolas is not among the bundled fonts, so this depends on the system having it installed.
     */
    public static Font monospaceFont(int style, int size) {
        return new Font("Consolas", style, size);
    }

    private static void loadFont(String resourcePath) {
        try (InputStream is = Theme.class.getResourceAsStream(resourcePath)) {
            // getResourceAsStream returns null for an absent resource, so a missing font just
            // leaves that family unregistered.
            if (is == null) return;
            GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .registerFont(Font.createFont(Font.TRUETYPE_FONT, is));
        } catch (FontFormatException | IOException ignored) {
        }
    }

    public static Border lineBorder() {
        return BorderFactory.createLineBorder(borderColor);
    }

    /**
     * Keeps the colour's RGB and replaces its alpha; alpha must be 0 to 255 or the Color
     * constructor throws IllegalArgumentException.
     */
    public static Color withAlpha(Color color, int alpha) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Produces lowercase two-digit hex per channel and drops alpha, for example RGB (255, 0, 16)
     * gives "#ff0010".
     */
    public static String toHex(Color color) {
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * A unit increment of 14 pixels makes each wheel notch or arrow step scroll further than the
     * default.
     */
    public static void styleScrollPane(JScrollPane scrollPane) {
        scrollPane.setBorder(BorderFactory.createLineBorder(borderColor));
        scrollPane.getViewport().setBackground(panel);
        scrollPane.getVerticalScrollBar().setBackground(panel);
        scrollPane.getHorizontalScrollBar().setBackground(panel);
        scrollPane.getVerticalScrollBar().setUnitIncrement(14);
    }

    /**
     * Zero intercell spacing with only horizontal lines gives rows separated by a single
     * borderColor line; fillsViewportHeight paints the table background over the whole viewport
     * even when there are few rows.
     */
    public static void styleTable(JTable table) {
        table.setFillsViewportHeight(true);
        table.setRowHeight(30);
        table.setShowVerticalLines(false);
        table.setShowHorizontalLines(true);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setBackground(tableBackground);
        table.setForeground(textPrimary);
        table.setSelectionBackground(selection);
        table.setSelectionForeground(textPrimary);
        table.setGridColor(borderColor);
        table.setFont(barlowFont(Font.PLAIN, 12));
        table.getTableHeader().setBackground(panel);
        table.getTableHeader().setForeground(textSecondary);
        table.getTableHeader().setFont(barlowFont(Font.BOLD, 11));
        // A one-pixel bottom-only border separates the header from the first row.
        table.getTableHeader().setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, headerBorder));
    }
}
