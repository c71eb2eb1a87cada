package app.client.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The application icon, read once from the bundled PNG. Null when the resource is missing or
 * unreadable, and callers then draw without it.
 */
final class AppIcon {
    private static final BufferedImage image = load();

    private AppIcon() {
    }

    static BufferedImage image() {
        return image;
    }

    private static BufferedImage load() {
        try (InputStream is = AppIcon.class.getResourceAsStream("/com/vainbot/ui/icon.png")) {
            return is == null ? null : ImageIO.read(is);
        } catch (IOException ex) {
            return null;
        }
    }
}
