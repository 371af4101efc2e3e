import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

//Produces a graphical representation of the homeostasis in the form of a HOMAgram.
public class HOMAgram extends JPanel {
  // Does all the work
  protected JFreeChart chart;
  
  // Everything goes here - the chart is built from this
  protected XYSeriesCollection allSeries;

  // Number format for displayed values
  protected DecimalFormat  nf = new DecimalFormat("#0.00");  
  
  // Container for all series and chart.
  private ChartPanel chartpanel;
  
  // Data for surfaces
  double[][][] dataB;
  /**
   * dataB and dataS are indexed [field][j][i]. Field 0 holds B, 1 holds S, 2 glucose and 3
   * insulin; fields 2 and 3 stay zero until fillModel runs.
   */
  double[][][] dataS;
  
  // Table of glucose/insulin values for every B and S point
  DefaultTableModel model;
  
  //Parent to this - Calls buildHOMAgram
  HOMAProgram main;
  
  CommandPanel commandPanel;

  /**
   * Parses with the default locale's format, so the table cells must use that locale's decimal
   * separator.
   */
  NumberFormat numF = NumberFormat.getInstance();
 
  HOMAgram( HOMAProgram main ) {
    super( new BorderLayout(0,0));
    
//  Data for surfaces - this is where the maximums and minimum values for B and S are set
 
    dataB=defaultDataB();
    dataS=defaultDataS();
    
    // buildDataModel reads the sizes of both grids, so they must be built first. initChart creates
    // chartpanel, which is added below.
    buildDataModel();
    initChart();
    this.main = main;
    
    commandPanel = new CommandPanel();
    add( "East", commandPanel);
    add( chartpanel, "Center" );
  }
   
   public class CommandPanel extends JPanel implements ActionListener {
    JButton updateHOMAgram = new JButton("Calc HOMAgram"); 
    
    CommandPanel( ) {
      super( new BorderLayout(0,0));

      updateHOMAgram.addActionListener( this );
      updateHOMAgram.setAlignmentX(JButton.CENTER_ALIGNMENT);

      add( "North", updateHOMAgram);
    }
    
    public void actionPerformed( ActionEvent evt ) {
     if ( evt.getSource() == updateHOMAgram ) {
       main.buildHOMAgram();
     }  
   }
  } // end of commandPanel class
  
  // Set up the chart. Already created the container at this point.
  private void initChart() {
	allSeries = new XYSeriesCollection();
    chart = ChartFactory.createXYLineChart( "",
					    "Glucose (mmol/l)",
					    "Insulin (pmol/l)",
                                            allSeries,
					    PlotOrientation.VERTICAL,
					    true,
					    false,
					    false );

    // change the background colour
    chart.getXYPlot().setBackgroundPaint(Color.white);
    chart.getXYPlot().setRangeGridlinePaint(Color.white);
    chart.getXYPlot().setDomainGridlinePaint(Color.white);

    // make the axis lines bold
    chart.getXYPlot().getRangeAxis().setAxisLineStroke( new BasicStroke(3.0f) );
    chart.getXYPlot().getRangeAxis().setRange(0,500);
    chart.getXYPlot().getDomainAxis().setAxisLineStroke( new BasicStroke(3.0f) );
    chart.getXYPlot().getDomainAxis().setRange(0,25);
    
    // get rid of the outline.
    chart.getXYPlot().setOutlineVisible(false);

    chartpanel = new ChartPanel( chart );
    
    chartpanel.setBackground(Color.white);
    chartpanel.setBorder(BorderFactory.createCompoundBorder(
	  BorderFactory.createEmptyBorder(10,10,10,10),BorderFactory.createLineBorder(Color.black, 3)));

    // make the lines thicker
    for( int i = 0; i<14; i++ ) 
	  {
	  // Fourteen strokes cover the 11 series that populateChart adds: 6 B lines and 5 S lines.
	  chart.getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(2.0f));
	  }
    
    int blue = 150;
    int green = 0;
    int red = 0;
    // B series are added first, so indices 0-5 are the blue B lines. Blue runs from 150 to 250 and
    // green from 0 to 250. One more step would pass 255, and Color would throw
    // IllegalArgumentException.
    for( int i = 0; i<6;i++ )
	  {
	  Color myBlueLine = new Color( red, green, blue ); // dark blue
	  chart.getXYPlot().getRenderer().setSeriesPaint(i, myBlueLine);
	  blue=blue+20;
	  green=green+50;
	  }
	
    green=0;
    blue=0;
    red=250;
	// Indices 6-12 are for the S lines, of which 6-10 are used. Red falls from 250 to 160 while
	// green and blue rise from 0 to 120.
	for( int i = 6; i<13;i++ )
	  {
	  Color myRedLine = new Color( red, green, blue ); 
	  chart.getXYPlot().getRenderer().setSeriesPaint(i, myRedLine);
	  red=red-15;
	  green=green+20;
	  blue=blue+20;
	  }
  }

  // Client to call this.
  public void populateChart() 
  {
  // The chart is rebuilt from empty on every call, so series indices, and with them the colours,
  // always start at 0.
  allSeries.removeAllSeries();

  XYSeries s1=null;
  double whatB=0.0;
  double whatS=0.0;
  
  // Data series for the B surfaces
  for( int i = 0; i < dataB[0][0].length; i ++ )
    {
    for( int j = 0; j < dataB[0].length; j ++ )
      {
      // Each column i is one line at a fixed B, named from its first row, with S varying down the
      // column.
      if( j == 0 )
	    {
        s1 = new XYSeries( "B="+dataB[0][j][i] );
	    whatB=dataB[0][j][i];
	    }
      s1.add( dataB[2][j][i], dataB[3][j][i] );
      }
      
    // Exact == works on these doubles because 12.5 is exact in binary, so 400 minus whole steps of
    // 12.5 hits these values exactly. Only these 6 of the 32 B lines are drawn.
    if( whatB == 12.5 || whatB == 25.0 || whatB == 50.0 || whatB == 100.0 || 
	                                  whatB == 200.0 || whatB == 400.0 )
      allSeries.addSeries( s1 );
    }
  
  // Data series for the S surfaces.
  XYSeries s2=null;
  for( int i = 0; i < dataS[0][0].length; i ++ )
    {
    for( int j = 0; j < dataS[0].length; j ++ )
      {
      if( j == 0 )
	    {
        s2 = new XYSeries( "S="+dataS[1][j][i] );
	    whatS=dataS[1][j][i];
	    }
      s2.add( dataS[2][j][i], dataS[3][j][i] );
      }
    // Only 5 of the 16 S lines are drawn, since S tops out at 200.
    if( whatS == 12.5 || whatS == 25.0 || whatS == 50.0 || whatS == 100.0 || 
	    whatS == 200.0 )
      {
      allSeries.addSeries( s2 );
      }
    }
  
  }
  
  public void fillModel()
  {
  // S rows come first in the table, so fillDataS must run first and pass its end row to fillDataB.
  int k = fillDataS();
  fillDataB(k);
  
  }
  
  private void fillDataB(int k)
  {
  // A blank or unparseable cell throws. The exception is printed and shown, and the rest of this
  // grid keeps its previous values.
  try
    {
    // Reads rows in the same i/j order that buildDataModel wrote them. B starts at row 512.
    for( int i = 0; i < dataB[0][0].length; i ++ )
      {
      for( int j = 0; j < dataB[0].length; j ++ )
        {
	    String glu = (String)model.getValueAt( k, 0 );
        String ins = (String)model.getValueAt( k, 1 );
	    dataB[2][j][i]=numF.parse(glu).doubleValue();
	    dataB[3][j][i]=numF.parse(ins).doubleValue();
	    k++;
        }
      }
    }
  catch( Exception e ){ System.out.println(""+e); JOptionPane.showMessageDialog(this, "HOMAgram B lines not fully calculated: "+e);}  
  }

  private int fillDataS()
  {
  int k=0;
  
  try
    {
    for( int i = 0; i < dataS[0][0].length; i ++ )
      {
      for( int j = 0; j < dataS[0].length; j ++ )
        {
        String glu = (String)model.getValueAt( k, 0 );
        String ins = (String)model.getValueAt( k, 1 );
        dataS[2][j][i]=numF.parse(glu).doubleValue();
	    dataS[3][j][i]=numF.parse(ins).doubleValue();
	    k++;
	    }
      }
    }
  catch( Exception e ){ System.out.println(""+e); JOptionPane.showMessageDialog(this, "HOMAgram S lines not fully calculated: "+e);}
  // Returns the first B row, 512 (16 × 32 S rows), even when an S cell fails to parse.
  return dataS[0].length*dataS[0][0].length;
  }

  
   public void buildDataModel() 
   {
   model = new DefaultTableModel();
   model.addColumn( "G" );
   model.addColumn( "I" );
   model.addColumn( "B" );
   model.addColumn( "S" );
   model.addColumn( "Vars" );
   
   // add the data to the table
   // S
   for( int i = 0; i < dataS[0][0].length; i ++ )
	  {
      for( int j = 0; j < dataS[0].length; j ++ )
        {
		double B=dataS[0][j][i];
		double S=dataS[1][j][i];
	    model.addRow( new Object[]{ "","",""+B,""+S,"" } );
		}
	  }
   
   // B
   for( int i = 0; i < dataB[0][0].length; i ++ )
	  {
      for( int j = 0; j < dataB[0].length; j ++ )
        {
		double B=dataB[0][j][i];
		double S=dataB[1][j][i];
	    model.addRow( new Object[]{ "","",""+B,""+S,"" } );
		}
	  }
   }

  // Resolution B=32, S=16
  private double[][][] defaultDataS()
  {
  // Holds 32 B values × 16 S values: B from 400 down to 12.5 and S from 200 down to 12.5, both in
  // steps of 12.5.
  double[][][] d = new double[4][32][16];
  
  double B=400.0;
  double S=200.0;
  
  // make the data - first set for B and then S.
  for( int i = 0; i < d[0][0].length; i ++ )//S
    {
    for( int j = 0; j < d[0].length; j ++ )//B
	  {
	  d[0][j][i]=B;
	  d[1][j][i]=S;
	  B=B-12.5;
	  }
	S=S-12.5;
	B=400.0;
    }
	
  return d;
  }  

// Resolution B=32, S=16
  private double[][][] defaultDataB()
  {
  // The shape is transposed to [16][32]. Column i fixes B and runs through the 16 S values, so
  // each column is one B line.
  double[][][] d = new double[4][16][32];
  
  double B=400.0;
  double S=200.0;
  
  // make the data - first set for S and then B.
  for( int i = 0; i < d[0][0].length; i ++ )
    {
    for( int j = 0; j < d[0].length; j ++ )
	  {
	  d[0][j][i]=B;
      d[1][j][i]=S;
	  S=S-12.5;
	  }
	B=B-12.5;
	S=200.0;
    }
	
  return d;
  }

}
