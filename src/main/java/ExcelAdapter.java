import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copy and paste between the table and spreadsheets through the system clipboard. Control-C copies
 * the selected cells as lines of tab-separated values; Control-V pastes such text from the top-left
 * selected cell on. The Control key is used on every platform.
 */
public class ExcelAdapter
{
	JTable jt;

	ExcelAdapter(JTable jt)
	{
		this.jt = jt;
		jt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "Copy Cells");
		jt.getActionMap().put("Copy Cells", new CopyAction());
		jt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), "Paste Cells");
		jt.getActionMap().put("Paste Cells", new PasteAction());
	}

	Clipboard clipboard()
	{
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

	class CopyAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			int rows[] = jt.getSelectedRows();
			int cols[] = jt.getSelectedColumns();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < rows.length; i++)
			{
				for (int j = 0; j < cols.length; j++)
				{
					if (j > 0)
						buf.append("\t");
					buf.append(jt.getValueAt(rows[i], cols[j]));
				}
				buf.append("\n");
			}
			StringSelection sel = new StringSelection(buf.toString());
			clipboard().setContents(sel, sel);
		}
	}

	class PasteAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent e)
		{
			// Read before writing: every write refreshes the table and clears the selection.
			int startRow = jt.getSelectedRow();
			int startCol = jt.getSelectedColumn();
			if (startRow < 0 || startCol < 0)
				return;
			String text;
			try
			{
				text = (String) clipboard().getData(DataFlavor.stringFlavor);
			}
			catch (Exception ex)
			{
				System.out.println("Nothing to paste: " + ex);
				return;
			}
			String lines[] = text.split("\r?\n");
			for (int i = 0; i < lines.length; i++)
			{
				String cells[] = lines[i].split("\t", -1);
				for (int j = 0; j < cells.length; j++)
				{
					int r = startRow + i, c = startCol + j;
					// The row count grows when a value lands in the last row, as it does when typed.
					if (r < jt.getRowCount() && c < jt.getColumnCount() && jt.isCellEditable(r, c))
						jt.setValueAt(cells[j], r, c);
				}
			}
		}
	}
}
