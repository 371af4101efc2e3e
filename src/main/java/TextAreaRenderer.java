import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a long cell, such as the Variable Values settings, wrapped over several lines, and makes
 * its row tall enough to show all of them.
 */
public class TextAreaRenderer extends JTextArea implements TableCellRenderer
{
	TextAreaRenderer()
	{
		setLineWrap(true);
		setWrapStyleWord(true);
		setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setFont(table.getFont());
		setText(value == null ? "" : value.toString());
		// Wrap at the column's width, then fit the row to the wrapped text.
		setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
		int height = Math.max(getPreferredSize().height, table.getRowHeight());
		if (table.getRowHeight(row) != height)
			table.setRowHeight(row, height);
		return this;
	}
}
