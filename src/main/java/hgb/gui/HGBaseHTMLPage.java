/*
 * Displays HTML given as text or loaded from a URL in a read-only, transparent editor pane whose
 * activated links are copied to the system clipboard and then opened in the external browser. Both
 * constructors run the same setup after the superclass has loaded the content. A separate static
 * helper tries to show a URL through the Web Start basic service, found by reflection.
 */
package hgb.gui;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Eine Komponente, die HTML-Texte und Webseiten grafisch anzeigen kann.
 * 
 *
 */
public class HGBaseHTMLPage extends JEditorPane {

	private static final long serialVersionUID = 424781074L;

	/**
	 * Erzeugt eine HGBaseHTMLPage-Instanz.<br>
	 * Die Methode stellt auch den Hyperlinkmanager für das Öffnen Im Internetbrowser zur Verfügung.
	 * 
	 * @param url URL die im Objekt angezeigt werden soll.	
	 * @throws IOException Wenn ein Fehler bei der JEditorPane aufgetreten ist.
	 */
	public HGBaseHTMLPage(URL url) throws IOException {
		// The superclass constructor loads the page from the URL and throws IOException if that
		// fails.
		super(url);
		init();
	}
	/**
	 * Erzeugt eine HGBaseHTMLPage-Instanz.<br>
	 * Die Methode stellt auch den Hyperlinkmanager für das Öffnen Im Internetbrowser zur Verfügung.
	 * 
	 * @param htmlText Der Text der im Objekt angezeigt werden soll.
	 */
	public HGBaseHTMLPage(String htmlText) {
		super("text/html", htmlText);
		init();
	}
	
	private void init() {
		// Only ACTIVATED events act; hover events are ignored. The link is put on the clipboard
		// before the browser is started, so it is available even when opening the browser fails.
		addHyperlinkListener(new HyperlinkListener() {
            @Override
			public void hyperlinkUpdate(HyperlinkEvent ev) {
               if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    URL url = ev.getURL();
                    // HTML given as text has no base, so a relative or anchor link carries no
                    // URL; its text is copied and nothing is opened.
                    final String urlStr = url == null ? ev.getDescription() : url.toString();
                    Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // The ownership callback is empty, since nothing needs to happen when another
                    // program replaces the clipboard contents.
                    cb.setContents(new StringSelection(urlStr), new ClipboardOwner() {
                        @Override
						public void lostOwnership(Clipboard cb, Transferable t) {
                        }});

                   if (url != null) {
                       HGBaseGuiTools.openURLwithBrowser(url);
                   }
                }
                
            }
        });
		// An editable JEditorPane does not fire hyperlink activation, so read-only mode is needed
		// for the listener above to work.
		setEditable(false);
		// Non-opaque lets the parent's background show through behind the page.
		setOpaque(false);
    }

	
	/**
	 * Shows a Web-page URL via the Java Web Start BasicService.showDocument(URL)
	 * method, looked up by reflection.
	 * 
	 * @param url the URL to be displayed.
	 * @return true if the web-page was successfully displayed; false if the
	 * javax.jnlp-Libraries cannot be found, or the URL could not be shown.
	 */
	public static boolean showDocument(URL url) {
		// Reflection avoids a compile-time dependency on the javax.jnlp classes, so this class
		// loads even where they are absent.
		try {
			Class serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");

			Method lookupMethod = serviceManagerClass.getMethod("lookup", new Class[] { String.class });

			Object basicServiceObject = lookupMethod.invoke(null, new Object[] { "javax.jnlp.BasicService" });

			Class basicServiceClass = Class.forName("javax.jnlp.BasicService");

			Method method = basicServiceClass.getMethod("showDocument", new Class[] { URL.class });
			Boolean resultBoolean = (Boolean) method.invoke(basicServiceObject, new Object[] { url });
			// The Boolean result is unboxed, so the method reports whatever the service returned
			// for the URL.
			return resultBoolean;
		} catch (ClassNotFoundException ex) {
			return false; // this means Web Start is not present
		} catch (NoSuchMethodException ex) {
			return false; // this means Web Start is not present
		} catch (SecurityException ex) {
			return false; // this means Web Start is not present
		} catch (IllegalAccessException ex) {
			return false; // this means Web Start is not present
		} catch (IllegalArgumentException ex) {
			return false; // this means Web Start is not present
		} catch (InvocationTargetException ex) {
			return false; // this means Web Start is not present
		}
	}

	
}
