/*
 * Replaces the look-and-feel's button background with its own rounded fill. The constructor turns
 * off the standard fill, border and focus ring. paintComponent then draws a rounded rectangle
 * whose colour depends on kind and rollover, and lets JButton paint the text over it.
 */
package com.vainbot.ui;

import app.client.ui.Theme;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Flat button with rounded corners in the theme's colours. PRIMARY sits on the accent, SECONDARY
 * on the panel colour; a disabled button is painted at half strength.
 */
public class ModernButton extends JButton {

    public enum Kind { PRIMARY, SECONDARY }

    private final Kind kind;

    public ModernButton(String text, Kind kind) {
        super(text);
        this.kind = kind;
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(6, 14, 6, 14));
        setFont(Theme.barlowFont(Font.BOLD, 13));
        setForeground(kind == Kind.PRIMARY ? Theme.deepBackground : Theme.textPrimary);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        // Painting goes to a copy of the Graphics, so the antialiasing hint and fill colour do not
        // carry over into the text painting. The copy is disposed before super runs.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean hot = isEnabled() && getModel().isRollover();
        if (kind == Kind.PRIMARY) {
            g.setColor(hot ? Theme.highlight : Theme.accent);
        } else {
            g.setColor(hot ? Theme.borderStrong : Theme.panel);
        }
        if (!isEnabled()) {
            // A disabled button never counts as hot, so only the plain accent or panel colour is
            // dimmed here.
            g.setColor(Theme.withAlpha(g.getColor(), 110));
        }
        // Using width and height minus one keeps the rounded edge inside the bounds. The 10s are
        // the diameters of the corner arcs.
        g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        g.dispose();
        super.paintComponent(graphics);
    }
}
