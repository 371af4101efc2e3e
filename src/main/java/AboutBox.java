import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Modal dialog opened by the About button on the Data tab: the program's name and version, the
 * authors and copyright line, and an OK button that closes it.
 */
public class AboutBox extends JDialog implements ActionListener
{
	JButton ok;

	AboutBox(Component parent)
	{
		super(SwingUtilities.getWindowAncestor(parent), "About", ModalityType.APPLICATION_MODAL);
		JLabel text = new JLabel("<html><center><B><font size=+1>" + HOMAProgram.TITLE + "</font></B><BR /><BR />"
				+ "<i>iHOMA2 - by  AB Carter, PT Moreno, EK Lindqvist<BR />Copyright Example University 2010+</i>"
				+ "</center></html>", JLabel.CENTER);
		text.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));

		ok = new JButton("OK");
		ok.addActionListener(this);
		JPanel south = new JPanel();
		south.add(ok);

		add("Center", text);
		add("South", south);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public void actionPerformed(ActionEvent evt)
	{
		dispose();
	}
}
