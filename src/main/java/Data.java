/*
 * Lays out a five-column table of glucose, insulin, %B and %S, plus a read-only column of model
 * settings, beside a column of command buttons. Each button or checkbox is routed either to the
 * HOMAProgram given at construction or, for Calc, to a pass over the table rows that computes
 * whichever pair is missing through iHOMA. setIHOMA must be called before Calc is pressed. The
 * table model accepts only blank or numeric text in the four input columns, and it grows by one
 * row whenever the last row receives a non-blank value.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class Data extends JPanel
{
	/**
	 * Read by the Calc handler each time a row is computed; it stays null until setIHOMA runs.
	 */
	volatile HOMA iHOMA;
	HOMAProgram main;
	JTableFrame tblFrame;
	CommandPanel commandPanel;

    Data(HOMAProgram main)  {

    	super(new BorderLayout(10,10));

    	this.main = main;
      	commandPanel = new CommandPanel();
        tblFrame = new JTableFrame("iHOMA"); 		
        add(tblFrame, "Center");  
        add("East", commandPanel);		
		tblFrame.setVisible(true);
        
     }
    	
    /**
     * Sets the HOMA calculator used for the table rows.
     * @param h
     */
    public void setIHOMA(HOMA h)
    {
    	this.iHOMA = h;
    }
    
	/**
	 * Selecting every cell first makes the inner clear empty the whole table, including the
	 * Variable Values column. Writing blanks adds no rows.
	 */
	public void clearSelectedCells()
	{
        tblFrame.jt.selectAll();
        tblFrame.clearSelectedCells();
	}
	
	public class CommandPanel extends JPanel implements ActionListener
	{
		JButton doHOMA, about, resetSliders, clearCells, updateHOMAgram;
		JCheckBox chkTZD, chkSulph;
	
		CommandPanel()
		{ 
			super(new BorderLayout(10,10));
			setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
			doHOMA = new JButton("Calc iHOMA2");
			doHOMA.addActionListener(this);

			updateHOMAgram = new JButton("Calc HOMAgram");
			updateHOMAgram.addActionListener(this);

			about = new JButton("About");
			about.addActionListener(this);

			resetSliders = new JButton("Reset Model");
			resetSliders.addActionListener(this);

			clearCells = new JButton("Clear Cells");
			clearCells.addActionListener(this);

			chkTZD = new JCheckBox("TZD");
			chkTZD.addActionListener(this);

			chkSulph = new JCheckBox("Sulph.");
			chkSulph.addActionListener(this);

			
			JPanel p1 = new JPanel(new GridLayout(0, 1, 10, 10));
			p1.add(doHOMA);
			p1.add(resetSliders);
			
			p1.add(clearCells);
			p1.add(chkTZD);
			p1.add(chkSulph);

			add("North", p1);
			add("South", about);
		}
		
		public void actionPerformed(ActionEvent evt)
		{
			double dblGlu = 0.0;
			double dblIns = 0.0;
			double dblB = 0.0;
			double dblS = 0.0;
			String strGlu, strIns, strB, strS;
			boolean missingLeft, missingRight, filledLeft, filledRight, updatedRow;
			
			Boolean anyValidData = false;
			
			 if (evt.getSource() == about)
			 {
				 AboutBox ab = new AboutBox(this);
				 ab.setVisible(true);				 
			 }
			 else if (evt.getSource() == resetSliders)
			 {
				 main.reset();
			 }
			 else if (evt.getSource() == clearCells)
			 {
				 clearSelectedCells();
			 }
			 else if (evt.getSource() == chkSulph)
			 {
				 // Checking Sulph. passes true for both pancreas sliders, hmax and hkm, and
				 // unchecking passes false. The effect of that flag is decided inside
				 // HOMAProgram.chgSlider.
				 if (chkSulph.isSelected())
				 {
					 main.chgSlider("panc", "hmax", true);
					 main.chgSlider("panc", "hkm", true);					 
				 }
				 else
				 {
					 main.chgSlider("panc", "hmax", false);
					 main.chgSlider("panc", "hkm", false);
				 }
			 }
			 else if (evt.getSource() == chkTZD)
			 {
				 if (chkTZD.isSelected())
				 {
					 main.chgSlider("liver", "sens", true);
					 main.chgSlider("peri", "sens", true);
				 }
				 else
				 {
					 main.chgSlider("liver", "sens", false);
					 main.chgSlider("peri", "sens", false);
				 }
			}
			else if (evt.getSource() == updateHOMAgram)
			{
				main.buildHOMAgram();
			}
			else if (evt.getSource() == doHOMA)
			{
				// Ends any open edit first; otherwise a value still in the editor would not be in
				// the model when the rows are read.
				tblFrame.commitEdits();
				String varColumn;
				DataPair result;
				// The row count is taken before the loop. Writing a result into the last row
				// appends a fresh empty row, which this loop does not visit.
				int rows = tblFrame.jt.getRowCount();
				for (int i = 0; i < rows; i++)
				{
					// getValueAt returns "" for empty cells rather than null, so the equals checks
					// below always compare a string.
					strGlu = (String)tblFrame.jt.getValueAt(i,0);
					strIns = (String)tblFrame.jt.getValueAt(i,1);
					strB = (String)tblFrame.jt.getValueAt(i,2);
					strS = (String)tblFrame.jt.getValueAt(i,3);

					// A cell that fails to parse leaves the previous row's number in the variable.
					// That value is used only when its pair is non-empty, and the model limits
					// non-empty input to numeric text.
					if (isParsableToDbl(strGlu))
						dblGlu = Double.parseDouble(strGlu);
					if (isParsableToDbl(strIns))
						dblIns = Double.parseDouble(strIns);
					if (isParsableToDbl(strB))
						dblB = Double.parseDouble(strB);
					if (isParsableToDbl(strS))
						dblS = Double.parseDouble(strS);

					missingLeft = strGlu.equals("") && strIns.equals("");
					missingRight = strB.equals("") && strS.equals("");
					filledLeft = !strGlu.equals("") && !strIns.equals("");
					filledRight = !strB.equals("") && !strS.equals("");
					updatedRow = false;	
					
					// #.# keeps at most one decimal, so 23.46 becomes "23.5" and 40.0 becomes
					// "40".
					DecimalFormat df = new DecimalFormat("#.#");

					// Exactly one side must be complete and the other completely empty. Glucose 5
					// and insulin 60 with %B and %S blank calls HOMA_GI and fills columns 2 and 3;
					// the reverse calls HOMA_BS and fills columns 0 and 1. A half-filled side, or
					// all four cells filled, leaves the row untouched.
					if(filledLeft && missingRight)
					{
						result = iHOMA.HOMA_GI(dblGlu, dblIns);
						tblFrame.jt.setValueAt("" + df.format(result.b), i, 2);
						tblFrame.jt.setValueAt("" + df.format(result.s), i, 3);
						updatedRow = true;
					}
					else if(filledRight && missingLeft)
					{
						result = iHOMA.HOMA_BS(dblB, dblS);
						tblFrame.jt.setValueAt("" + df.format(result.g), i, 0);
						tblFrame.jt.setValueAt("" + df.format(result.i), i, 1);
						updatedRow = true;
					}
					
					if (updatedRow)
					{
						// Records the current model settings beside each computed row, in the
						// read-only last column.
						varColumn = main.getVariableSettingString();
						tblFrame.jt.setValueAt(varColumn, i, 4);
						anyValidData = true;
					}
				} // next iteration on rows
				// The message appears only when no row matched either case.
				if (!anyValidData)
				{
					JOptionPane.showMessageDialog(Data.this.tblFrame, "There are no values to calculate.");
				}					
			}
		} // end of listener
	} // end of class

    /**
     * Catching every Exception makes null return false, as well as empty or non-numeric text,
     * because parseDouble throws NullPointerException on null.
     */
    public  boolean isParsableToDbl(String text)  
    {  
	    try  
	    {  
	    	Double.parseDouble(text);  
	    	return true;  
	    } catch(Exception nfe)  {  return false;  } 
    } 

	// --------------------------------
	//    TABLE PANEL INNER CLASS
	// --------------------------------
    public class JTableFrame extends JPanel 
    {
	 ArrayList dataTbl;
	// column widths
	 int[] columnWidths = { 120,120,100,100,1200 };
	 // field titles
	 String[] fields = { "Glucose (mmol/l)", "Insulin (pmol/l)", "iHOMA2 %B", "iHOMA2 %S", "Variable Values" };
	 JTable jt;

	 public JTableFrame(String title)
	 {
		 super(new BorderLayout(10,10));
		 
		 // Starts with five blank rows. Each row is an Object array of five cells, null until
		 // written.
		 dataTbl = new ArrayList();
		 for(int i=0;i<5;i++)
		     dataTbl.add(new Object[fields.length]);

		 jt = new JTable(new DataTableModel());
		 jt.setCellSelectionEnabled(true);
		 
		 jt.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		 jt.getTableHeader().setReorderingAllowed(false);
		 
		 for( int i=0; i<fields.length ;i++ )
		     jt.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
		 
		 // A failure here is only printed; the table still works without the adapter.
		 try
		 {
		 new ExcelAdapter(jt);
		 }
		 catch (Exception e)
		 {
			 System.out.println("Excel Adapter could not initialise: " + e);
		 }

		 JScrollPane pane = new JScrollPane(jt);
		 add(pane, "Center");  // center position of the panel
		 pane.setVisible(true);

		// Binds Delete to clearing the selected cells while the table has focus.
		jt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0), "Clear Cells");
		jt.getActionMap().put("Clear Cells", new ClearAction());
	 }
	 
	 /**
	  * Stops any active cell edit, so that a value typed without pressing Enter
	  * is taken into account by Calc HOMA.
	  */
	void commitEdits() {
	    TableCellEditor editor = jt.getCellEditor();
	     if (editor != null) {
	         editor.stopCellEditing();
	     }
	}

	class ClearAction extends AbstractAction
	{
		 ClearAction()
		 {
			 super( "Clear Cells" );
		 }
		 
		 public void actionPerformed( ActionEvent e )
		 {
			 clearSelectedCells();
		 }
	}
	 
	 /**
	  * Clear the selected cells
	  */
	 public void clearSelectedCells()
	 {
		 // Cell selection is enabled, so the selected rows and columns form a rectangle. Every
		 // row/column pair in it is blanked through the model's setValueAt.
		 int rows[] = jt.getSelectedRows();
		 int cols[] = jt.getSelectedColumns();
		 if( rows == null || cols == null )
		     return;
		 for( int i=0 ; i<rows.length ; i++ )
		     for( int j=0 ; j<cols.length ; j++ )
			 jt.setValueAt( "", rows[i], cols[j] );
	 }
	 
	 class DataTableModel extends AbstractTableModel 
	 {
	  public int getColumnCount() 
	  { 
	   return fields.length; 
	  }
	  public int getRowCount() 
	  { 
	   return dataTbl.size(); 
	  }
	 @Override
	  public boolean isCellEditable( int r, int c )
		{
		 // Only input columns 0–3 are editable; Variable Values is written by code alone.
		 return( c < fields.length-1 );
		}
	  public Object getValueAt(int row, int col) 
	  {
	   Object[] rr = (Object[])dataTbl.get(row);
	   Object result = rr[col];
	   // Untouched cells hold null; returning "" keeps every caller working with strings.
	   if( result == null )
	       return "";
	   return result;
	  }
	  @Override
	  public void setValueAt( Object value, int row, int col )
	  {
		  // set data for final column
	   if( col == fields.length-1 )
	   {
	       ((Object[])dataTbl.get(row))[col] = value;
	       // The last column takes any value without checks; wrapit then installs the wrapping
	       // renderer on it.
	       fireTableDataChanged();
           wrapit();
	       return;
	   }

	   // set data for non-final columns; only empty or numeric values are accepted
	   String strValue = String.valueOf(value).trim();
	   // Non-blank text that is not a number is dropped silently, and the cell keeps its old
	   // value. Blanks pass, so cells can be cleared.
	   if (!strValue.equals("") && !Data.this.isParsableToDbl(strValue))  
		   return;

	   ((Object[])dataTbl.get(row))[col] = value;

	   // If a new value (not a blank, as clearing writes) is entered on last row, add a new line:
	   if (row==dataTbl.size()-1 && !strValue.equals("")) dataTbl.add( new Object[getColumnCount()] );
	   // Notifies the whole table, covering both the changed cell and any appended row.
	   fireTableDataChanged();
	  }
	  public String getColumnName(int col) 
	  { 
	   return fields[col]; 
	  }
	 } 
	 
	/**
	 * Each call installs a new TextAreaRenderer on column 4, the Variable Values column, so its
	 * text can wrap.
	 */
	void wrapit()
	{
	TableColumnModel cmodel = 	jt.getColumnModel();
	TextAreaRenderer textAreaRenderer = new TextAreaRenderer();
	cmodel.getColumn(4).setCellRenderer (textAreaRenderer);
	}
	} 
}
