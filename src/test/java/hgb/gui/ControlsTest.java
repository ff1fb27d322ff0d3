/*
 * Checks two controls apart from the editor window. An EditTextField must select its whole text
 * when it gains the focus. An HGBaseHTMLPage must put an activated link on the system clipboard:
 * its URL when it has one, otherwise the link's description.
 */
package hgb.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import at.velnerex.ballerburg.editor.ui.Gui;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.net.URI;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;

/** The controls the editor does not use itself. */
class ControlsTest {

    @Test
    void anEditFieldSelectsItsWholeTextOnFocus() {
        // Another field takes the focus first, so the selection comes from gaining the focus
        // rather than from being shown.
        EditTextField field = new EditTextField("castle", 10);
        JTextField other = new JTextField("other", 10);
        JFrame window = new JFrame();
        JPanel panel = new JPanel();
        panel.add(other);
        panel.add(field);
        window.add(panel);
        Gui.edt(() -> {
            window.pack();
            window.setVisible(true);
            other.requestFocusInWindow();
        });
        try {
            // The pauses let the window appear and the focus change arrive before the selection is
            // read. The window is disposed even when the assertion fails.
            Gui.pause(300);
            Gui.edt(field::requestFocusInWindow);
            Gui.pause(300);
            Gui.edt(() -> { });
            assertEquals("castle", field.getSelectedText());
        } finally {
            window.dispose();
        }
    }

    @Test
    void anActivatedLinkGoesToTheClipboard() throws Exception {
        HGBaseHTMLPage page = new HGBaseHTMLPage("<html><a href=\"http://localhost:1/castle\">castle</a></html>");
        URL url = URI.create("http://localhost:1/castle").toURL();
        // The event is fired straight at the page, so no click on the rendered link is needed.
        Gui.edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, url)));
        assertEquals(url.toString(), Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // A relative link in HTML given as text has no URL; its text is copied.
        Gui.edt(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "castle.html")));
        assertEquals("castle.html", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }
}
