/*
 * Shows a brain glucose-uptake curve, uptake = b1·tanh(b2·g), and lets two sliders rescale b1 and
 * b2. The constructor draws the default curve from o_b1 and o_b2 as the first series, then builds
 * the slider panel. Each released slider writes a new b1 or b2 and redraws the second series from
 * them, so the default curve stays on screen as a fixed reference. Slider positions are
 * percentages of the defaults, converted through the unitLengthMultiply fields.
 */
import java.awt.BasicStroke;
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

public class Brain extends PlotPanel
{
	/**
	 * Working parameters read by formula; the slider listener overwrites them, while o_b2 and o_b1
	 * keep the starting values.
	 */
	double b2 = 0.4045365, b1 = 0.5; 
	
	double o_b2 = b2, o_b1 = b1; // default Brain b2 and b1
	
	/**
	 * With this unit, the slider's top value 200 maps to twice the default, and 0 maps to zero.
	 */
	private double unitLengthMultiplyb2 = 1 / o_b2; //  units required for 1 mmol/l in slider. computed to put b2 into middle of slider.
	private double unitLengthMultiplyb1 = 1 / o_b1;
	
	private int maxSliderVal = 200;
	/**
	 * Slider steps per 1.0 of relative scale: a value of 100 means 100% of the default.
	 */
	private int factor = 100;
	
	JSlider jsb2, jsb1;

	Brain()
	{
		super("Brain", "Glucose concentration (mmol/l)", "Glucose uptake (mmol/min)");
		// initChart must run before any slider moves: it makes s1 the first series, and
		// updateChart then adds s2 only while fewer than two series exist.
		initChart();
		addEastPanel(new EastPanel());
	}
	
	class EastPanel extends JPanel
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Font font = new Font("Serif", Font.BOLD, 14);

		JLabel title, jlb2Name, jlb2Val, jlb1Name, jlb1Val;

		void init_components()
		{
			title = new JLabel("<html><B><center><font size=+1>Variables</font></center></b></html>", JLabel.CENTER);
			jlb2Name = new JLabel("<html><B><center>B2:Slope</center></b></html>", JLabel.CENTER);
			// Rel is the starting slider position as a percentage of the default; Abs is the
			// default itself, formatted with nf.
			jlb2Val = new JLabel("<html>Rel:" + (int)(factor * o_b2 * unitLengthMultiplyb2) + "%" + "<BR /> Abs:" + nf.format(o_b2) + "</html>" );
			
			jlb1Name = new JLabel("<html><B><center>B1:Max</center></b></html>", JLabel.CENTER);
			jlb1Val = new JLabel("<html>&nbsp;&nbsp;Rel:" + (int)(factor * o_b1 * unitLengthMultiplyb1) + "%" + "<BR />&nbsp;&nbsp;Abs:" + nf.format(o_b1) + "</html>" );
			
			jsb2 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal, (int)(factor * o_b2  * unitLengthMultiplyb2));
			jsb1 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal, (int)(factor * o_b1 * unitLengthMultiplyb1));
		
			jsb2.setMajorTickSpacing(25);
			jsb2.setMinorTickSpacing(0);
			jsb2.setPaintTicks(true);
			jsb2.setPaintLabels(true);
			jsb2.setFont(font);
			jsb2.addChangeListener(new SliderListener());
			
			jsb1.setMajorTickSpacing(25);
			jsb1.setMinorTickSpacing(0);
			jsb1.setPaintTicks(true);
			jsb1.setPaintLabels(true);
			jsb1.setFont(font);
			jsb1.addChangeListener(new SliderListener());
		}
		
		class SliderListener implements ChangeListener
		{
			/**
			 * Handler for both sliders.
			 */
		    public void stateChanged(ChangeEvent e)
		    {
		    	JSlider source = (JSlider)e.getSource();
		        // Acting only once the knob is released avoids recomputing the 70-point curve on
		        // every drag step.
		        if (!source.getValueIsAdjusting())
		        {
		            int val = source.getValue();
		            if (source == jsb2)
		            {
		            	jlb2Val.setText("<html>Rel:" + val + "%" + "<BR /> Abs:" + nf.format( (val * 1.0/factor) / unitLengthMultiplyb2) + "</HTML>");
		            		// This inverts the start mapping: b2 = (val/100)·o_b2. For example,
		            		// val 50 gives about 0.2023, and val 0 gives 0 and a flat zero curve.
		            		b2 = (val * 1.0/factor) / unitLengthMultiplyb2;
		            		updateChart();
		            }
		            	else if (source == jsb1)
		            	{
			            	jlb1Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format((val * 1.0/factor) / unitLengthMultiplyb1) + "</HTML>");
			            	b1 = (val * 1.0/factor) / unitLengthMultiplyb1;	                
			            	updateChart();
		            	}
		        }
		    }
		 }
		
		EastPanel()
		{
			super(new BorderLayout(10,10));
			init_components();
			
			JPanel main = new JPanel(new GridLayout(1, 0, 5, 5));
			main.setBackground(Color.white);
			
			add("North", title);
			
			main.add(createSliderPanel(jlb1Name, jsb1, jlb1Val));
			main.add(createSliderPanel(jlb2Name, jsb2, jlb2Val));
			add("Center", main);
		}
	}
	
    void initChart()
    {
    	double[][] d = defaultData();

    	for (int i = 0; i < d.length; i++)
    	    s1.add(d[i][0], d[i][1]);
    	allSeries.addSeries(s1);
    	chart.setTitle("");

    	// Sets a stroke of width 2.0 through the plot's first renderer for each series index below
    	// the renderer count.
    	for (int i = 0; i < chart.getXYPlot().getRendererCount(); i++)
    	    chart.getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(2.0f));
    }
    
    void updateChart()
    {
        // Clearing first makes the call replace the points rather than append to them, since each
        // call refills all 70.
        if (!s2.isEmpty()) s2.clear();
        
    	double[][] d = modifiedData();
    	for (int i = 0; i < d.length; i++)
    		s2.add(d[i][0], d[i][1]);
    	// Adds s2 once, on the first slider change; later calls only refill it in place.
    	if (allSeries.getSeriesCount() < 2)
        	allSeries.addSeries(s2);
    }
    
    /**
     * @param g Glucose concentration (unit)
     * @return Glucose uptake (unit)
     */
    double o_formula(double g)
    {
    	// tanh saturates, so uptake rises from 0 at g=0 toward the ceiling o_b1. At g=10,
    	// tanh(4.05)≈0.9994 gives about 0.4997.
    	double uptake = o_b1 * Math.tanh(o_b2 * g);
    	return uptake;
    }
    
   double formula(double g)
   {
	double uptake = b1 * Math.tanh(b2 * g);
	return uptake;
   }
    
    
    /**
	 * @return array of Glucose concentration and Uptake values
	 */
    double[][] modifiedData()
    {
	// Samples g = 0, 0.5, …, 34.5, which is 70 points 0.5 apart. defaultData uses the same grid,
	// so both curves align point for point.
	int numItems = 70;
    	double[][] d = new double[numItems][2];
    	double g = 0;
    	for (int i = 0; i < d.length; i++)
    	{
    		d[i][0] = g;
    	    d[i][1] = formula(g);
    	    g = g + 0.5; 
    	}
    	return d;
    }

    /**
   	 * @return array of Glucose concentration and Uptake values
   	 */
    double[][] defaultData()
    {
    	int numItems = 70;
       	double[][] d = new double[numItems][2];
       	double g = 0.0;
       	for (int i = 0; i < d.length; i++)
       	{
       		d[i][0] = g;
            d[i][1] = o_formula(g);
       	    g = g + 0.5;
       	}
       	return d;
    }
}
