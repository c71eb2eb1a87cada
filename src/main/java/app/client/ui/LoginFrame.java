/*
 * Builds an undecorated, round-cornered login window that takes a username and an auth code,
 * starts an update check as soon as it is constructed, and hands each login attempt to
 * LoginWorker. The constructor fills the fields from CredentialStore and starts a SwingWorker for
 * the update check, and every control except Cancel stays disabled until that check finishes. The
 * login button copies the form into a LoginWorker, which sets session and calls dispose on
 * success. dispose then exits any SecondaryLoop held in secondaryLoop, so code that entered that
 * loop resumes once the window closes. The two nested field classes share the static paint helpers
 * that give them their rounded look.
 */
package app.client.ui;

import com.vainbot.ui.ModernButton;
import com.vainbot.update.UpdateClient;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SecondaryLoop;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public final class LoginFrame extends JFrame {

    /**
     * Opened by the auth code button, and also shown in the fallback dialog when the browser
     * cannot be opened.
     */
    private static final URI dashboardUri = URI.create("https://launcher.example/dashboard");

    /**
     * Package-private so LoginWorker can call login on it from its background thread.
     */
    final LoginClient loginClient;
    final UpdateClient updateClient;

    private final RoundedTextField usernameField = new RoundedTextField();
    /**
     * Package-private so LoginWorker can clear it and give it focus again after a failed login.
     */
    final RoundedPasswordField authCodeField = new RoundedPasswordField();
    private final JCheckBox rememberUsername = new JCheckBox("Remember username");
    private final JCheckBox rememberAuth = new JCheckBox("Remember auth");
    private final JButton authCodeButton = new JButton("Get Auth Code");
    /**
     * Its text is replaced by setBusy and by each phase the update check reports.
     */
    final JLabel statusLabel = new JLabel("Enter your VainBot account credentials.");
    private final ModernButton loginButton = new ModernButton("Login", ModernButton.Kind.PRIMARY);
    private final ModernButton cancelButton = new ModernButton("Cancel", ModernButton.Kind.SECONDARY);

    /**
     * Stays null until a login succeeds; LoginWorker assigns it before it disposes the frame.
     */
    public LoginResult session;
    /**
     * When set, dispose exits this loop.
     */
    public SecondaryLoop secondaryLoop;

    /**
     * Turned off once the platform rejects a custom shape, so later resizes stop trying again.
     */
    private boolean roundedCorners = true;

    public LoginFrame(LoginClient loginClient, UpdateClient updateClient) {
        super("VainBot Login");
        this.loginClient = loginClient;
        this.updateClient = updateClient;
        // The frame must be undecorated for setShape to work; the root pane's FRAME style draws
        // the title bar instead.
        setUndecorated(true);
        getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
        getRootPane().putClientProperty("JRootPane.titleBarBackground", Theme.deepBackground);
        getRootPane().putClientProperty("JRootPane.titleBarForeground", Theme.textPrimary);
        if (AppIcon.image() != null) {
            setIconImage(AppIcon.image());
        }
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel root = new JPanel(new GridBagLayout());
        root.setBackground(Theme.outline);
        root.setBorder(BorderFactory.createEmptyBorder(22, 24, 22, 24));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        JPanel brandPanel = new JPanel(new GridBagLayout());
        brandPanel.setOpaque(false);
        JPanel brandContent = new JPanel(new BorderLayout(12, 0));
        brandContent.setOpaque(false);
        brandContent.add(new LogoPanel(42), BorderLayout.WEST);
        JPanel titleStack = new JPanel();
        titleStack.setOpaque(false);
        titleStack.setLayout(new BoxLayout(titleStack, BoxLayout.Y_AXIS));
        JLabel appName = new JLabel("VainBot");
        appName.setForeground(Theme.textPrimary);
        appName.setFont(Theme.barlowCondensedBoldFont(28));
        appName.setAlignmentX(Component.LEFT_ALIGNMENT);
        JLabel appVersion = new JLabel("v" + AppInfo.version());
        appVersion.setForeground(Theme.textSecondary.darker());
        appVersion.setFont(Theme.barlowFont(Font.PLAIN, 9));
        appVersion.setAlignmentX(Component.LEFT_ALIGNMENT);
        titleStack.add(appName);
        titleStack.add(appVersion);
        brandContent.add(titleStack, BorderLayout.CENTER);
        brandPanel.add(brandContent);

        JPanel credentials = new JPanel(new GridBagLayout());
        credentials.setOpaque(false);

        styleField(usernameField);
        styleField(authCodeField);
        styleCheckBox(rememberUsername);
        styleCheckBox(rememberAuth);
        authCodeButton.setOpaque(false);
        authCodeButton.setContentAreaFilled(false);
        authCodeButton.setBorderPainted(false);
        authCodeButton.setFocusPainted(false);
        authCodeButton.setForeground(Theme.accent);
        authCodeButton.setFont(Theme.barlowFont(Font.BOLD, 11));
        authCodeButton.setBorder(BorderFactory.createEmptyBorder());
        authCodeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        authCodeButton.setToolTipText("Open the VainBot dashboard");
        authCodeButton.addActionListener(event -> {
            try {
                // A platform without BROWSE support throws into the same catch as a failed browse
                // call, so both cases show the dialog with the address.
                if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    throw new UnsupportedOperationException("Browser integration is unavailable");
                }
                Desktop.getDesktop().browse(dashboardUri);
            } catch (IOException | RuntimeException ex) {
                JOptionPane.showMessageDialog(
                        this,
                        "Open " + dashboardUri + " to get your auth code.",
                        "VainBot dashboard",
                        JOptionPane.INFORMATION_MESSAGE);
            }
        });
        // Both the checkbox states and the field texts are restored from the store before the rows
        // are built.
        rememberUsername.setSelected(CredentialStore.isRememberUsername());
        rememberAuth.setSelected(CredentialStore.isRememberAuth());
        usernameField.setText(CredentialStore.getUsername());
        authCodeField.setText(CredentialStore.getAuthCode());

        addFormRow(credentials, 0, "Username", usernameField, null);
        addFormRow(credentials, 1, "Auth code", authCodeField, authCodeButton);
        setFormWidth(credentials);

        JPanel preferences = new JPanel(new GridBagLayout());
        preferences.setOpaque(false);
        // Unchecking a box clears the stored value at once. Checking it stores nothing until a
        // login succeeds.
        rememberUsername.addActionListener(event -> {
            if (!rememberUsername.isSelected()) {
                CredentialStore.clearUsername();
            }
        });
        rememberAuth.addActionListener(event -> {
            if (!rememberAuth.isSelected()) {
                CredentialStore.clearAuthCode();
            }
        });
        preferences.add(rememberUsername, constraintsFor(0));
        preferences.add(rememberAuth, constraintsFor(1));
        setFormWidth(preferences);

        statusLabel.setForeground(Theme.textSecondary);
        statusLabel.setFont(Theme.barlowFont(Font.BOLD, 12));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        Dimension statusSize = statusLabel.getPreferredSize();
        // The width is pinned to 340 so that longer status messages do not resize the footer; the
        // height comes from the initial text.
        Dimension formSize = new Dimension(340, statusSize.height);
        statusLabel.setPreferredSize(formSize);
        statusLabel.setMaximumSize(formSize);

        JPanel actions = new JPanel(new GridBagLayout());
        actions.setOpaque(false);
        loginButton.setPreferredSize(new Dimension(116, 34));
        cancelButton.setPreferredSize(new Dimension(96, 34));
        loginButton.addActionListener(event -> {
            // All form state is read here on the event thread, because doInBackground runs off it.
            // The remembered code is a separate array, or an empty one when remember auth is off,
            // so nothing is passed on to save. LoginWorker zeroes both arrays after the attempt.
            String enteredUsername = usernameField.getText();
            char[] enteredAuthCode = authCodeField.getPassword();
            char[] rememberedAuthCode = rememberAuth.isSelected()
                    ? Arrays.copyOf(enteredAuthCode, enteredAuthCode.length)
                    : new char[0];
            boolean keepUsername = rememberUsername.isSelected();
            boolean keepAuth = rememberAuth.isSelected();
            // Disabling every control stops a second submit while a request is still running.
            setBusy(true, "Checking subscription...");
            new LoginWorker(this, enteredUsername, enteredAuthCode, rememberedAuthCode, keepUsername, keepAuth)
                    .execute();
        });
        cancelButton.addActionListener(event -> dispose());
        actions.add(cancelButton, constraintsFor(0));
        actions.add(loginButton, constraintsFor(1));

        JPanel footer = new JPanel();
        footer.setOpaque(false);
        footer.setLayout(new BoxLayout(footer, BoxLayout.Y_AXIS));
        statusLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        actions.setAlignmentX(Component.CENTER_ALIGNMENT);
        footer.add(statusLabel);
        footer.add(Box.createVerticalStrut(12));
        footer.add(actions);
        setFormWidth(footer);

        brandPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        credentials.setAlignmentX(Component.CENTER_ALIGNMENT);
        preferences.setAlignmentX(Component.CENTER_ALIGNMENT);
        footer.setAlignmentX(Component.CENTER_ALIGNMENT);
        content.add(brandPanel);
        content.add(Box.createVerticalStrut(18));
        content.add(credentials);
        content.add(Box.createVerticalStrut(9));
        content.add(preferences);
        content.add(Box.createVerticalStrut(16));
        content.add(footer);
        setFormWidth(content);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.CENTER;
        root.add(content, constraints);
        // Pressing Enter in any field triggers the login button.
        getRootPane().setDefaultButton(loginButton);
        setContentPane(root);
        pack();
        setMinimumSize(new Dimension(420, 290));
        setResizable(false);
        setLocationRelativeTo(null);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                applyRoundedShape();
            }
        });
        // This is deferred so that it runs after pack has sized the frame; the resize listener
        // covers later size changes.
        SwingUtilities.invokeLater(this::applyRoundedShape);

        // The form stays locked during the update check, but Cancel is enabled again so the window
        // can still be closed.
        setBusy(true, "Checking for updates...");
        cancelButton.setEnabled(true);
        new SwingWorker<UpdateClient.Result, String>() {
            @Override
            protected UpdateClient.Result doInBackground() throws UpdateException {
                // The phase callback runs on the worker thread, so each status text is posted to
                // the event thread.
                return updateClient.checkForUpdates(phase ->
                        SwingUtilities.invokeLater(() -> statusLabel.setText(phase)));
            }

            @Override
            protected void done() {
                try {
                    // done runs on the event thread; get rethrows a failure from checkForUpdates
                    // wrapped in an ExecutionException.
                    UpdateClient.Result result = get();
                    if (result == UpdateClient.Result.RESTART_REQUIRED) {
                        // The frame is disposed first so that any secondary loop is exited, and
                        // then the JVM stops.
                        setBusy(true, "Update ready. Restarting VainBot...");
                        dispose();
                        System.exit(0);
                    } else {
                        // Any result other than a restart unlocks the form; DEVELOPMENT only
                        // changes the message.
                        setBusy(false, result == UpdateClient.Result.DEVELOPMENT
                                ? "Development build. Enter your credentials."
                                : "Enter your VainBot account credentials.");
                    }
                } catch (InterruptedException ex) {
                    // The interrupt flag is restored for code further up the event thread.
                    Thread.currentThread().interrupt();
                    setBusy(false, "Update check interrupted. Login is still available.");
                } catch (ExecutionException ex) {
                    // A failed update check does not block login.
                    setBusy(false, "Update check failed. Login is still available.");
                }
            }
        }.execute();
    }

    @Override
    public void dispose() {
        // The field is read and nulled before exit is called, so a second dispose finds null and
        // does not exit the loop again.
        super.dispose();
        SecondaryLoop loop = secondaryLoop;
        secondaryLoop = null;
        if (loop != null) {
            loop.exit();
        }
    }

    /**
     * One switch covers every input. When busy is true it disables Cancel as well, so callers that
     * want Cancel usable must enable it again afterwards.
     */
    final void setBusy(boolean busy, String message) {
        loginButton.setEnabled(!busy);
        cancelButton.setEnabled(!busy);
        usernameField.setEnabled(!busy);
        authCodeField.setEnabled(!busy);
        authCodeButton.setEnabled(!busy);
        rememberUsername.setEnabled(!busy);
        rememberAuth.setEnabled(!busy);
        statusLabel.setText(message);
    }

    /**
     * Each entry takes two grid rows: the label at index*2 and the field at index*2+1. For
     * example, index 1 puts its label in row 2 with a 12 px top gap and its field in row 3. An
     * optional action sits to the right of the label in column 1, and the field spans both columns
     * so it runs underneath the action.
     */
    private static void addFormRow(JPanel panel, int index, String label, JTextField field, JButton action) {
        int labelRow = index * 2;
        int fieldRow = labelRow + 1;
        JLabel fieldLabel = new JLabel(label);
        fieldLabel.setForeground(Theme.textMuted);
        fieldLabel.setFont(Theme.barlowFont(Font.BOLD, 12));
        GridBagConstraints labelConstraints = new GridBagConstraints();
        labelConstraints.gridx = 0;
        labelConstraints.gridy = labelRow;
        labelConstraints.weightx = 1;
        labelConstraints.anchor = GridBagConstraints.WEST;
        labelConstraints.insets = new Insets(index == 0 ? 0 : 12, 0, 5, 0);
        panel.add(fieldLabel, labelConstraints);

        if (action != null) {
            GridBagConstraints actionConstraints = new GridBagConstraints();
            actionConstraints.gridx = 1;
            actionConstraints.gridy = labelRow;
            actionConstraints.anchor = GridBagConstraints.EAST;
            actionConstraints.insets = new Insets(index == 0 ? 0 : 12, 8, 5, 0);
            panel.add(action, actionConstraints);
        }

        GridBagConstraints fieldConstraints = new GridBagConstraints();
        fieldConstraints.gridx = 0;
        fieldConstraints.gridy = fieldRow;
        fieldConstraints.gridwidth = 2;
        fieldConstraints.weightx = 1;
        fieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        fieldConstraints.insets = new Insets(0, 0, index == 0 ? 2 : 0, 0);
        panel.add(field, fieldConstraints);
    }

    /**
     * Places components in one row at column index, with an 8 px left gap before every column
     * except the first.
     */
    private static GridBagConstraints constraintsFor(int index) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = index;
        constraints.gridy = 0;
        constraints.insets = new Insets(0, index == 0 ? 0 : 8, 0, 0);
        return constraints;
    }

    /**
     * Keeps the preferred height but fixes the width at 340. The maximum size is what stops a
     * BoxLayout parent from stretching the panel wider.
     */
    private static void setFormWidth(JPanel panel) {
        Dimension size = panel.getPreferredSize();
        Dimension fixed = new Dimension(340, size.height);
        panel.setPreferredSize(fixed);
        panel.setMaximumSize(fixed);
    }

    /**
     * Making the field non-opaque leaves the background to paintFieldBackground. The empty border
     * supplies the text padding, while the overridden paintBorder draws the outline.
     */
    private static void styleField(JTextField field) {
        field.setBackground(Theme.tableBackground);
        field.setForeground(Theme.textPrimary);
        field.setCaretColor(Theme.textPrimary);
        field.setFont(Theme.barlowFont(Font.BOLD, 13));
        field.setOpaque(false);
        field.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
    }

    private static void styleCheckBox(JCheckBox checkBox) {
        checkBox.setOpaque(false);
        checkBox.setForeground(Theme.textSecondary);
        checkBox.setFont(Theme.barlowFont(Font.BOLD, 12));
        checkBox.setFocusPainted(false);
        checkBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    }

    /**
     * The guard skips frames that have no size yet. setShape throws UnsupportedOperationException
     * when the platform lacks shaped windows and IllegalComponentStateException when the window is
     * decorated; either one turns rounding off for good. The corner arc is 18 px.
     */
    final void applyRoundedShape() {
        if (!roundedCorners || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        try {
            setShape(new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), 18, 18));
        } catch (UnsupportedOperationException | IllegalComponentStateException ex) {
            roundedCorners = false;
            try {
                setShape(null);
            } catch (RuntimeException ignored) {
                // Keep the rectangular window if this platform cannot replace corners.
            }
        }
    }

    static void paintFieldBackground(JTextField field, Graphics graphics) {
        // Painting uses a copy of the graphics so that the antialiasing hint and colour do not
        // leak into the caller's context. Subtracting 1 keeps the shape inside the bounds, and
        // disabled fields get the panel colour.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(field.isEnabled() ? Theme.tableBackground : Theme.panel);
        g.fillRoundRect(0, 0, field.getWidth() - 1, field.getHeight() - 1, 8, 8);
        g.dispose();
    }

    static void paintFieldBorder(JTextField field, Graphics graphics) {
        // The outline colour depends on whether the field holds focus at the moment it is painted.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(field.isFocusOwner() ? Theme.accentDim : Theme.headerBorder);
        g.drawRoundRect(0, 0, field.getWidth() - 1, field.getHeight() - 1, 8, 8);
        g.dispose();
    }

    /**
     * The background is painted before super, so the text is drawn on top of it. paintBorder
     * replaces the border's own painting with the rounded outline.
     */
    static final class RoundedTextField extends JTextField {
        @Override
        protected void paintComponent(Graphics graphics) {
            paintFieldBackground(this, graphics);
            super.paintComponent(graphics);
        }

        @Override
        protected void paintBorder(Graphics graphics) {
            paintFieldBorder(this, graphics);
        }
    }

    /**
     * The same painting as RoundedTextField, applied to the masked auth code field.
     */
    static final class RoundedPasswordField extends JPasswordField {
        @Override
        protected void paintComponent(Graphics graphics) {
            paintFieldBackground(this, graphics);
            super.paintComponent(graphics);
        }

        @Override
        protected void paintBorder(Graphics graphics) {
            paintFieldBorder(this, graphics);
        }
    }
}
