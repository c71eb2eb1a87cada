/*
 * Paints a fixed-size square logo: the icon from AppIcon scaled to the panel's bounds when one is
 * available, otherwise a rounded badge in Theme colours with a white letter. The panel is not
 * opaque, so the parent shows around the drawing.
 */
package app.client.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class LogoPanel extends JPanel {
    private final int size;
    private final float alpha;

    /**
     * Preferred, minimum and maximum sizes are all size by size, so layout managers keep the panel
     * square; alpha stays fully opaque.
     */
    LogoPanel(int size) {
        this.size = size;
        this.alpha = 1.0f;
        setOpaque(false);
        setPreferredSize(new Dimension(size, size));
        setMinimumSize(new Dimension(size, size));
        setMaximumSize(new Dimension(size, size));
    }

    @Override
    protected final void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawing on a copy keeps these hints and the composite out of the caller's Graphics; the
        // copy is disposed after drawing.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        BufferedImage appIcon = AppIcon.image();
        if (appIcon != null) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
            g2.drawImage(appIcon, 0, 0, getWidth(), getHeight(), null);
        } else {
            // No icon image available: draw a rounded badge with a letter instead.
            int pad = Math.max(4, size / 12);
            g2.setColor(Theme.panel);
            // Sized from size, not the current bounds: for size 48, pad is max(4, 48/12) = 4,
            // giving a 40 by 40 badge at (4, 4).
            g2.fillRoundRect(pad, pad, size - (pad << 1), size - (pad << 1), 8, 8);
            g2.setColor(Theme.accent);
            g2.setStroke(new BasicStroke(2.0f));
            g2.drawRoundRect(pad, pad, size - (pad << 1), size - (pad << 1), 8, 8);
            g2.setColor(Color.WHITE);
            g2.setFont(Theme.barlowFont(Font.BOLD, Math.max(16, size / 3)));
            g2.drawString("V", size / 2 - size / 10, size / 2 + size / 9);
        }
        g2.dispose();
    }
}
