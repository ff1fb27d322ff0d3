/*
 * A single-line text field that selects its whole text each time it gains keyboard focus, so
 * typing replaces the old value. Every constructor delegates down to the three-argument one, which
 * is the only place the focus listener is installed.
 */
package hgb.gui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * Edit control.
 */
public class EditTextField extends JTextField
{
	private static final long serialVersionUID = 424781071L;

	/**
	 * Creates an edit control.
	 */
	public EditTextField()
	{
		this("", 0);
	}

	/**
	 * Creates an edit control.
	 * @param columns Number of columns to use to calculate the preferred width.
	 */
	public EditTextField(int columns)
	{
		this("", columns);
	}

	/**
	 * Creates an edit control.
	 * @param text Display text.
	 */
	public EditTextField(String text)
	{
		this(text, 0);
	}

	/**
	 * Creates an edit control.
	 * @param text Display text.
	 * @param columns Number of columns to use to calculate the preferred width.
	 */
	public EditTextField(String text, int columns)
	{
		this(null, text, columns);
	}

	/**
	 * Creates an edit control.
	 * @param doc Document to get text from.
	 * @param text Display text.
	 * @param columns Number of columns to use to calculate the preferred width.
	 */
	public EditTextField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
			
		// select the whole text when the control gets the focus
		addFocusListener(new FocusListener()
		{
			@Override
			public void focusGained(FocusEvent e)
			{
				JTextField tf = null;
				// The cast is guarded so that a focus event whose source is not a text field is
				// ignored instead of failing.
				if (e.getComponent() instanceof JTextField)
					tf = (JTextField)e.getComponent();
					
				if (tf != null)
				{
					// Putting the caret at 0 first fixes the selection anchor, and moving it to
					// the text length then extends the selection over every character. For
					// example, "abc" selects 0..3 and leaves the caret at the end.
					tf.setCaretPosition(0);
					tf.moveCaretPosition(tf.getText().length());
				}
			}

			@Override
			public void focusLost(FocusEvent e)
			{
			}
		});
	}
}
