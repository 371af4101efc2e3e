/*
 * Shows gut glucose uptake as a saturating curve, uptake = g1·g/(g + g2), and lets two sliders
 * rescale g1 and g2. The default curve from o_g1 and o_g2 is drawn once as the first series. Each
 * released slider writes g1 or g2 and redraws the second series, leaving the default curve as a
 * reference. Slider positions are percentages of the defaults, converted through the
 * unitLengthMulti fields.
 */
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

public class Gut extends PlotPanel
{
	/**
	 * Working parameters for formula, overwritten by the slider listener. o_g2 and o_g1 keep the
	 * starting values for the reference curve and the slider scale.
	 */
	double g2 = 7.786689210985906, g1 = 0.5; //default Gut g2 and g1 
	
	double o_g2 = g2, o_g1 = g1; // default Gut g2 and g1
	
	/**
	 * Dividing by the default makes the default read as 100 on the 0–200 slider. The top value 200
	 * maps to twice the default, about 15.57 for g2.
	 */
	private double unitLengthMultig2 = 1 / o_g2;
	private double unitLengthMultig1 = 1 / o_g1;

	private int maxSliderVal = 200;
	private int factor = 100;
	
	JSlider jsb2, jsb1;
	
	
	Gut()
	{
		super("Gut", "Glucose concentration (mmol/l)", "Glucose uptake (mmol/min)");
		// initChart has to come first so that s1 is series 0 and updateChart later adds s2 as the
		// second series.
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
			
			jlb2Name = new JLabel("<html><B><center>G2:Slope</center></b></html>", JLabel.CENTER);
			jlb2Val = new JLabel("<html>Rel:" + (int)(factor * o_g2 * unitLengthMultig2) + "%" + "<BR /> Abs:" + nf.format(o_g2) + "</html>" );
			
			jlb1Name = new JLabel("<html><B><center>G1:Max</center></b></html>", JLabel.CENTER);
			jlb1Val = new JLabel("<html>&nbsp;&nbsp;Rel:" + (int)(factor * o_g1 * unitLengthMultig1) + "%" + "<BR />&nbsp;&nbsp;Abs:" + nf.format(o_g1) + "</html>" );
			
			jsb2 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal, (int)(factor * o_g2 * unitLengthMultig2));
			jsb1 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal, (int)(factor * o_g1 * unitLengthMultig1));
		
			jsb2.setMajorTickSpacing(25);
			jsb2.setMinorTickSpacing(0);
			jsb2.setPaintTicks(true);
			jsb2.setPaintLabels(true);
			jsb2.setFont(font);
			jsb2.addChangeListener(new SliderListener());
			jsb2.setVisible(true);
			
			jsb1.setMajorTickSpacing(25);
			jsb1.setMinorTickSpacing(0);
			jsb1.setPaintTicks(true);
			jsb1.setPaintLabels(true);
			jsb1.setFont(font);
			jsb1.addChangeListener(new SliderListener());
			jsb1.setVisible(true);
		}
		
		class SliderListener implements ChangeListener
		{
			/**
			 * Handler for both sliders.
			 *
			 */
		    public void stateChanged(ChangeEvent e)
		    {
		    	JSlider source = (JSlider)e.getSource();
		        // Only the released position is applied, so dragging does not rebuild the curve on
		        // each step.
		        if (!source.getValueIsAdjusting())
		        {
		            int val = source.getValue();
		            if (source == jsb2)
		            {
		            	jlb2Val.setText("<html>Rel:" + val + "%" + "<BR /> Abs:" + nf.format((val * 1.0/factor) / unitLengthMultig2)+ "</HTML>");
		            	// g2 = (val/100)·o_g2. For example, val 150 gives about 11.68, a curve
		            	// that reaches half its maximum at a higher concentration. At val 0, g2
		            	// becomes 0 and the first point, g=0, evaluates 0/0, giving NaN.
		            	g2 = (val * 1.0/factor) / unitLengthMultig2;
		            	updateChart();
		            }
		            else if (source == jsb1)
		            {
		            	jlb1Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format((val * 1.0/factor) / unitLengthMultig1)+ "</HTML>");
		            	g1 = (val * 1.0/factor) / unitLengthMultig1;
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
    }
    
    void updateChart()
    {
    	// Clearing first keeps the series at exactly the 70 new points.
    	if (!s2.isEmpty()) s2.clear();
        
    	double[][] d = modifiedData();
    	for (int i = 0; i < d.length; i++)
    		s2.add(d[i][0], d[i][1]);
    	// s2 joins the collection once, on the first slider change; later calls refill it in
    	// place.
    	if (allSeries.getSeriesCount() < 2)
        	allSeries.addSeries(s2);
    }
    
    /**
     * @param g Glucose concentration (unit)
     * @return Glucose uptake (unit)
     */
    double o_formula(double g)
    {
    	// Half-saturation form: uptake is 0 at g=0, reaches o_g1/2 = 0.25 when g equals o_g2
    	// (about 7.79), and approaches o_g1 as g grows.
    	double uptake = o_g1 * (g / (g + o_g2));
    	return uptake;
    }
    
    /**
     * @param g Glucose concentration (unit)
     * @return Glucose uptake (unit)
     */
   double formula(double g) 
   {
	double uptake = g1 * (g / (g + g2));
	return uptake; 
   }
    
    
    /**
	 * @return array of Glucose concentration and Uptake values
	 */
    double[][] modifiedData()
    {
	// Uses 70 points at g = 0, 0.5, …, 34.5, the same grid as defaultData, so the two curves line
	// up.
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
       	double g = 0;
       	for (int i = 0; i < d.length; i++)
       	{
       		d[i][0] = g;
            d[i][1] = o_formula(g);
       	    g = g + 0.5;
       	}
       	return d;
    }
}
