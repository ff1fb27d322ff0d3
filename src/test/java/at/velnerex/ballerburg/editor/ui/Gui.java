/*
 * Test helper: starts the editor as main does and answers the modal dialogs it shows, from a
 * second thread, as a user would.
 */
package at.velnerex.ballerburg.editor.ui;

import hgb.gui.HGBaseFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class Gui {

    private static final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<>());

    private Gui() {
    }

    /** Starts the editor the way the jar does and returns its window. */
    public static MainFrame start(String... args) {
        if (HGBaseFrame.getInstance() != null) {
            HGBaseFrame.getInstance().dispose();
        }
        MainFrame.main(args);
        return (MainFrame) HGBaseFrame.getInstance();
    }

    /**
     * Answers the next dialogs in turn: a File is chosen in a file chooser, a text presses the
     * button with that text. The result lists each dialog's title and message.
     */
    public static CompletableFuture<List<String>> answer(Object... choices) {
        CompletableFuture<List<String>> shown = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            List<String> texts = new ArrayList<>();
            long end = System.currentTimeMillis() + 10_000;
            while (texts.size() < choices.length && System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog dialog && dialog.isShowing() && answered.add(dialog)) {
                        Object choice = choices[texts.size()];
                        texts.add(describe(dialog));
                        SwingUtilities.invokeLater(() -> press(dialog, choice));
                        break;
                    }
                }
                pause(50);
            }
            shown.complete(texts);
        });
        thread.setDaemon(true);
        thread.start();
        return shown;
    }

    /** The texts of the dialogs answered by {@link #answer}, failing when one did not appear. */
    public static List<String> shown(CompletableFuture<List<String>> dialogs, int count) {
        try {
            List<String> texts = dialogs.get(15, TimeUnit.SECONDS);
            if (texts.size() != count) {
                throw new AssertionError("Dialogs answered: " + texts);
            }
            return texts;
        } catch (Exception e) {
            throw new AssertionError("The dialogs were not answered", e);
        }
    }

    /** The toolbar's castle position, e.g. "Castle 1 / 2". */
    public static String navigation(MainFrame frame) {
        return find(frame.getToolbar(), JLabel.class).getFirst().getText();
    }

    /** Clicks a menu entry of the editor. */
    public static void click(MainFrame frame, String id) {
        edt(() -> frame.getMenu().getMenuItem(id).doClick(0));
    }

    /** Runs a user's action on the event thread, as Swing delivers it, and waits for it. */
    public static void edt(Runnable action) {
        try {
            SwingUtilities.invokeAndWait(action);
            SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String describe(JDialog dialog) {
        Object message = find(dialog, JOptionPane.class).stream().findFirst().map(JOptionPane::getMessage).orElse("");
        return dialog.getTitle() + "\n" + (message instanceof JEditorPane page ? page.getText() : message);
    }

    private static void press(JDialog dialog, Object choice) {
        if (choice instanceof File file) {
            JFileChooser chooser = find(dialog, JFileChooser.class).getFirst();
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        } else {
            find(dialog, AbstractButton.class).stream().filter(button -> choice.equals(button.getText()))
                .findFirst().orElseThrow().doClick();
        }
    }

    /** Every component of the type inside the container, in layout order. */
    public static <T> List<T> find(Container parent, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
