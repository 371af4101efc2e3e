import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Kidneys
 *
 * <p> No data, no commands. All variable changes are made via 3 vertical sliders for each
 * paramater.
 *
 */

public class Kidneys extends PlotPanel {

  // These are 'volume' (increases/decreases proportional to original) 
  
  // threshold - originally 17
  double r3 = 17;
  
  // GFR sigmoid slope - originally 0.1
  double r2 = 0.1;
  
  // GFR slope - originally 0.25
  double r1 = 0.25;

  /**
   * The defaults are kept apart from r1-r3 so that the default curve and the 100% slider positions
   * stay fixed while the sliders change r1-r3.
   */
  double o_r3 = 17;
  double o_r2 = 0.1;
  double o_r1 = 0.25;

  /**
   * Slider value = factor × r × (1/o_r), which is the percent of the default. 100 means the
   * default.
   */
  private double unitLengthMultiplyr1=1.0/o_r1;
  private double unitLengthMultiplyr2=1.0/o_r2;
  private double unitLengthMultiplyr3=1.0/o_r3;
      
  /**
   * Sliders run from 0 to 200% of the default. For example, the threshold slider at 150 gives r3 =
   * 150/100 × 17 = 25.5.
   */
  private int maxSliderVal=200;
  private int factor=100;
  
  JSlider jsb2;
  JSlider jsb1;
  JSlider jsb3;

  Kidneys() {
    super("Kidneys", "Glucose concentration (mmol/l)", "Glucose excretion (mmol/min)");
    
    initChart();
    addEastPanel( new EastPanel() );
    }

  class EastPanel extends JPanel {
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    Font font = new Font("Serif", Font.BOLD, 14);

    JLabel title, 
	   jlb2Name, jlb2Val, 
	   jlb1Name, jlb1Val, 
	   jlb3Name, jlb3Val;
    
    void init_components() {
      title = new JLabel( "<html><B><center><font size=+1>Variables</font></center></b></html>", 
			  JLabel.CENTER);
      
      jlb2Name = new JLabel( "<html><B><center>R2:Slope B<br />GFR sigmoid</center></b></html>", 
			     JLabel.CENTER);
      jlb2Val = new JLabel( "<html>Rel:"+(int)(factor*o_r2*unitLengthMultiplyr2)+"%"+"<BR /> Abs:"+nf.format(o_r2)+
			    "</html>");

      jlb1Name = new JLabel( "<html><B><center>R1:Slope A<br />GFR</center></b></html>", 
			     JLabel.CENTER);
      jlb1Val = new JLabel( "<html>&nbsp;&nbsp;Rel:"+(int)(factor*o_r1*unitLengthMultiplyr1)+"%"+"<BR />&nbsp;&nbsp;Abs:"+nf.format(o_r1)+
			    "</html>");

      jsb2 = new JSlider( JSlider.VERTICAL, 0, maxSliderVal,
			  (int)(factor*o_r2*unitLengthMultiplyr2) );
      jsb1 = new JSlider( JSlider.VERTICAL, 0, maxSliderVal,
     			  (int)(factor*o_r1*unitLengthMultiplyr1) );

      jlb3Name = new JLabel( "<html><B><center>Rt:Threshold</center></b></html>", 
			     JLabel.CENTER);
      jlb3Val = new JLabel( "<html>&nbsp;&nbsp;Rel:"+(int)(factor*o_r3*unitLengthMultiplyr3)+"%"+"<BR />&nbsp;&nbsp;Abs:"+nf.format(o_r3)+
			    "</html>");

      jsb3 = new JSlider( JSlider.VERTICAL, 0, maxSliderVal, 
	           (int)(factor*o_r3*unitLengthMultiplyr3) );

      // slider ticks, labels and listeners
      jsb2.setMajorTickSpacing( 25 );
      jsb2.setMinorTickSpacing( 0 );
      jsb2.setPaintTicks( true );
      jsb2.setPaintLabels( true );
      jsb2.setFont(font);
      jsb2.addChangeListener( new SliderListener() );
      jsb2.setVisible( true );
      
      jsb1.setMajorTickSpacing( 25 );
      jsb1.setMinorTickSpacing( 0 );
      jsb1.setPaintTicks( true );
      jsb1.setPaintLabels( true );
      jsb1.setFont(font);
      jsb1.addChangeListener( new SliderListener() );
      jsb1.setVisible( true );
      
      jsb3.setMajorTickSpacing( 25 );
      jsb3.setMinorTickSpacing( 0 );
      jsb3.setPaintTicks( true );
      jsb3.setPaintLabels( true );
      jsb3.setFont(font);
      jsb3.addChangeListener( new SliderListener() );
      jsb3.setVisible( true );
      
    }
    
    class SliderListener implements ChangeListener {
      public void stateChanged( ChangeEvent e ) {
        JSlider source = (JSlider)e.getSource();

        // Events are ignored while the thumb is being dragged, so the curve is recomputed only
        // once, on release.
        if ( !source.getValueIsAdjusting()) {
	      int val = source.getValue();
	      // update the label and the variable, then redraw the chart.
	      if( source == jsb2 )	{
            jlb2Val.setText( "<html>Rel:"+val+"%"+
			             "<BR /> Abs:"+nf.format((double)val/factor/unitLengthMultiplyr2)+"</HTML>");
		    // This is the inverse of the label mapping: r2 = val/100 × 0.1, so 200% gives 0.2.
		    r2=(double)val/factor/unitLengthMultiplyr2;
		    updateChart();	  	
		  }
		  else if( source == jsb1 )	{
            jlb1Val.setText( "<html>Rel:"+val+"%"+
			             "<BR/> Abs:"+nf.format((double)val/factor/unitLengthMultiplyr1)+"</HTML>");
		    r1=(double)val/factor/unitLengthMultiplyr1;
		    updateChart();	  	
		  }
		  else if( source == jsb3 )	{
            jlb3Val.setText( "<html>Rel:"+val+"%"+
			             "<BR/> Abs:"+nf.format((double)val/factor/unitLengthMultiplyr3)+"</HTML>");
		    r3=(double)val/factor/unitLengthMultiplyr3;
		    updateChart();	  	
		  }
	    }
	}  
    }
  
     
    EastPanel() {
      super( new BorderLayout( 10,10 ));
      init_components();
      JPanel main = new JPanel( new GridLayout( 1, 0, 5, 5 ));
      main.setBackground( Color.white );

      add( "North", title );
      
      main.add( createSliderPanel( jlb1Name, jsb1, jlb1Val ) );
      main.add( createSliderPanel( jlb2Name, jsb2, jlb2Val ) );
      main.add( createSliderPanel( jlb3Name, jsb3, jlb3Val ) );
      
      add( "Center", main );
    }
  }

  // The lines
  void initChart() {
    // The line series
	double[][] d = defaultData();
	
	// add the original plot
	for( int i = 0; i < d.length; i ++ ) {
      s1.add( d[i][0], d[i][1] );
	}
	// The default curve becomes series 0.
	allSeries.addSeries( s1 );
	
	chart.setTitle( "" );
  }
  
  // Called when settings changed so that the modified plot can be regenerated.
  void updateChart()
  {
  if( !s2.isEmpty() ) s2.clear();
  	
  double[][] d = modifiedData();
	
  // add the modified plot
  for( int i = 0; i < d.length; i ++ ) {
      s2.add( d[i][0], d[i][1] );
  }
  
  
  // Only the default line is present until the first update, so s2 is added once. Later refills
  // reach the chart through s2's change events.
  if( allSeries.getSeriesCount() < 2 ) allSeries.addSeries( s2 );
  
  }

  // java doesn't provide this function (erf) in the general library,
  // so this is a polynomial approximation of the error function
  double erf( double z ) {
  // erf is odd, so the approximation is built for |z| and the sign is restored below. At z = 0, t
  // = 1 and the three coefficients sum to 1, so erf(0) = 0.
  double t = 1.0 / ( 1.0 + 0.47047 * Math.abs( z ));
  double poly = t * ( 0.3480242 + t * ( -0.0958798 + t * ( 0.7478556 ))); 
  double ans = 1.0 - poly * Math.exp( -z*z );
  if (z >= 0) 
    return  ans;
  else
    return -ans;
  }
 
  // complementary error function: 1 - the error function
  double erfc( double input )
  {
  return 1.0 - erf( input );
  }
  
  // used to calculate inverted erf
  // called by the formula
  double invErfCht( double inp )
  {
  double pi = Math.PI;
  double result;
  
  // Below 0.845 in size the first two series terms are used, since the terms multiplied by zero
  // add nothing. From 0.845 an asymptotic form is used, with the sign of the input, since the
  // function is odd; at 1 it is infinite. An input of 0 returns 0.
  if( Math.abs( inp ) < 0.845 ) 
    result = 0.5*Math.pow(pi,0.5)*( inp +((Math.pow(inp,3))*(pi/12))+
	  ((Math.pow(inp,5))*(Math.pow(pi,2)*0.0)) +
	  ((Math.pow(inp,7))*(Math.pow(pi,3)*0)) +
	  ((Math.pow(inp,9))*(Math.pow(pi,4)*0)) +
	  ((Math.pow(inp,11))*(Math.pow(pi,5)*0)) );
  else if( Math.abs( inp ) >= 1 )
    result = Math.copySign( Double.POSITIVE_INFINITY, inp );
  else
	{
	double flog = ( 2.0/(pi*((Math.abs(inp)-1)*(Math.abs(inp)-1))));
    double slog = Math.log(flog);
	result = Math.signum( inp ) * ( 1.0 / Math.sqrt( 2.0 )) *
	         Math.sqrt( Math.log( flog )-Math.log( slog ));
	}
  return result;
  }

  // The meaty bit. Adds the glucose excretion with the linear
  // portion to form a non-linear
  // +linear function.
  
  // default parameters
  double o_formula( double g ) {
    // eq1 is a sigmoid running from 0 (g far below r3) to 0.2 (g far above). It equals 0.1 at g =
    // r3, and r1 sets its steepness.
    double excreted = 0.0;
	// this is the bent part at the beginning
	double eq1 = 0.1*erfc(-1.0*(g-o_r3)*o_r1);

    // t1 is where eq1 equals r2, because erfc(invErf(1 - 10×r2)) = 10×r2. The default r2 = 0.1
    // gives invErf(0) = 0, so t1 = r3 = 17.
    double t1 = o_r3-( invErfCht( 1.0-(10.0*o_r2) )/o_r1 );
	// kgrad is eq1's slope at t1, and kint puts the line through (t1, r2), so the line joins the
	// curve with no step or kink. Defaults: kgrad ≈ 0.0282, kint ≈ -0.380.
	double kgrad = o_r1*Math.exp(-Math.pow(o_r1,2.0)*Math.pow(t1-o_r3,2.0))/
	  						         (5.0*Math.sqrt(Math.PI));
	double kint = o_r2- (t1 * kgrad);
	double eq2 = g*kgrad + kint;
	
	// The curve is used below t1 and the tangent line from t1 upward.
	if( g < t1 ) excreted = eq1;
	else excreted = eq2;
	
    return excreted;
  }

  double formula( double g ) {
    double excreted = 0.0;
	// this is the bent part at the beginning
	double eq1 = 0.1*erfc(-1.0*(g-r3)*r1);

    // Same as o_formula but with the slider values. As r2 goes from 0 to 0.2, 1 - 10×r2 runs from
    // 1 down to -1, and t1 from minus to plus infinity.
    double t1 = r3-( invErfCht( 1.0-(10.0*r2) )/r1 );
	double kgrad = r1*Math.exp(-Math.pow(r1,2.0)*Math.pow(t1-r3,2.0))/
	  						         (5.0*Math.sqrt(Math.PI));
	// A zero slope (t1 at minus infinity when r2 is 0) makes the line flat at r2.
	double kint = r2- (kgrad == 0 ? 0 : t1 * kgrad);
	double eq2 = g*kgrad + kint;
	
	// With r1 at 0 the curve is flat and has no tangent point, so it is used throughout.
	if( g < t1 || r1 == 0 ) excreted = eq1;
	else excreted = eq2;
	
    return excreted;
  }
	 
  // run the formula and generate the data.
  // Modified
  double[][] modifiedData() {
    // Makes 70 points, g = 0 to 34.5 in steps of 0.5; 0.5 is exact in binary, so g does not drift.
    // The default curve reaches about 0.59 at g = 34.5.
    double[][] d = new double[70][2];

    double g = 0;
    for( int i = 0; i < d.length; i ++ ) {
      d[i][0] = g;
      d[i][1] = formula(g);
      g+=0.5;
    }
    return d;
  }
  
  // Default
  double[][] defaultData() {
    // Must use the same g grid as modifiedData so that the two lines line up point for point.
    double[][] d = new double[70][2];

    double g = 0;
    for( int i = 0; i < d.length; i ++ ) {
      d[i][0] = g;
      d[i][1] = o_formula(g);
      g+=0.5;
    }
    return d;
  }
}
