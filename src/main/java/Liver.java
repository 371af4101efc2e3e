/*
 * Plots liver glucose uptake against glucose concentration and lets the user rescale the five
 * curve parameters with sliders. initChart draws a fixed reference curve from the o_ parameters.
 * Each slider release updates one of l1 to l5 and calls updateChart, which rebuilds a second
 * series from the current values. Both curves step glucose by 0.5 mmol/l, run the shared HOMA
 * model at each step and feed its outputs into the uptake formula, so iHOMA must exist before
 * either data method runs.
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
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Liver extends PlotPanel {
	// Main model parameters
	double l5 = 1; // Sensitivity: scales the insulin effect
	double l4 = 0.002957341; // Slope of the insulin effect
	double l3 = 8.85 / 10; // Maximal % of uptake attributable to ISI
	double l2 = 88.99073384 / 10; // ISI level attaining 50% of maximal uptake
	double l1 = 21.536014 / 10; // Intercept
	
	
	// User interface parameters
	double o_l4, o_l3, o_l2, o_l1, o_l5;
	/**
	 * Each unitLengthMultiply value is the reciprocal of its o_ parameter, so factor * o *
	 * multiplier puts a slider at about 100 (100%) at start, and a slider value v maps back to
	 * v/100 times the original.
	 */
	private double unitLengthMultiplyl5;
	double unitLengthMultiplyl4;
	private double unitLengthMultiplyl3;
	private double unitLengthMultiplyl2;
	private double unitLengthMultiplyl1;
	/**
	 * Sliders run from 0 to 200, that is 0% to 200% of each original value; the constructor
	 * assigns the same value again.
	 */
	private int maxSliderVal = 200;
	int factor = 100;
	
	Brain brain;
	Gut gut;
	Liver liver;
	Periphery periphery;
	Kidneys kidneys;
	Panc panc;
	/**
	 * The organ objects are created in initChart only to build this model, whose outputs drive
	 * both curves.
	 */
	HOMA iHOMA;
	
	JSlider jsb4, jsb2, jsb1, jsb3, jsb5;
	
	/**
	 * The o_ values and their reciprocals must be set before EastPanel is built, because its
	 * labels and sliders read them for their starting text and positions.
	 */
	Liver() {
		super("Liver", "Glucose concentration (mmol/l)", "Glucose uptake/efflux (mmol/min)");
		o_l4 = 0.002957341; // Slope of the insulin effect
		o_l3 = 8.85 / 10; // Maximal % of uptake attributable to ISI
		o_l2 = 88.99073384 / 10; // ISI level attaining 50% of maximal uptake
		o_l1 = 21.536014 / 10; // Intercept
		o_l5 = 1;
		unitLengthMultiplyl5 = 1 / o_l5;
		unitLengthMultiplyl4 = 1 / o_l4;
		unitLengthMultiplyl3 = 1 / o_l3; 
		unitLengthMultiplyl2 = 1 / o_l2;
		unitLengthMultiplyl1 = 1 / o_l1;
        maxSliderVal = 200;
		addEastPanel(new EastPanel());
	}
	
	// Interface methods
	double getSensitivity() { return l5; }

	class EastPanel extends JPanel {
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Font font = new Font("Serif", Font.BOLD, 14);

		JLabel title;
		JLabel jlb2Name, jlb2Val;
		JLabel jlb1Name, jlb1Val;
		JLabel jlb4Name, jlb4Val;
		JLabel jlb3Name, jlb3Val;
		JLabel jlb5Name, jlb5Val;

		void init_components() {
			title = new JLabel("<html><B><center><font size=+1>Variables</font></center></b></html>", SwingConstants.CENTER);


			jlb2Name = new JLabel("<html><B><center>L2:Ins. effect</center></b></html>",SwingConstants.CENTER);
			jlb2Val = new JLabel("<html>Rel:" + (int) (factor * o_l2 * unitLengthMultiplyl2) + "%" + 
					"<BR /> Abs:" + nf.format(o_l2) + "</html>");
			jlb1Name = new JLabel("<html><B><center>L1:Intercept</center></b></html>",SwingConstants.CENTER);
			jlb1Val = new JLabel("<html>&nbsp;&nbsp;Rel:" + (int) (factor * o_l1 * unitLengthMultiplyl1) + "%" + 
					"<BR />&nbsp;&nbsp;Abs:"+ nf.format(o_l1) + "</html>");
			
			jsb2 = new JSlider(SwingConstants.VERTICAL, 0, maxSliderVal, (int) (factor * o_l2 * unitLengthMultiplyl2));
			jsb1 = new JSlider(SwingConstants.VERTICAL, 0, maxSliderVal, (int) (factor * o_l1 * unitLengthMultiplyl1));
			
			jlb3Name = new JLabel("<html><B><center>L3:Max</center></b></html>",SwingConstants.CENTER);
			jlb3Val = new JLabel("<html>Rel:" + (int) (factor * o_l3 * unitLengthMultiplyl3) + "%" + 
					"<BR /> Abs:" + nf.format(o_l3) + "</html>");
			jlb4Name = new JLabel("<html><B><center>L4:Slope</center></b></html>",SwingConstants.CENTER);
			jlb4Val = new JLabel("<html>Rel:" + (int) (factor * o_l4 * unitLengthMultiplyl4) + "%" + 
					"<BR /> Abs:" + nf.format(o_l4) + "</html>");

			jlb5Name = new JLabel("<html><B><center>L5:Sensitivity</center></b></html>",SwingConstants.CENTER);
			jlb5Val = new JLabel("<html>Rel:" + (int) (factor * o_l5 * unitLengthMultiplyl5) + "%" + 
					"<BR /> Abs:" + nf.format(o_l5) + "</html>");
			
			jsb3 = new JSlider(SwingConstants.VERTICAL, 0, maxSliderVal, (int) (factor * o_l3 * unitLengthMultiplyl3));
			jsb4 = new JSlider(SwingConstants.VERTICAL, 0, maxSliderVal, (int) (factor * o_l4 * unitLengthMultiplyl4));
			
			jsb5 = new JSlider(SwingConstants.VERTICAL, 0, maxSliderVal, (int) (factor * o_l5 * unitLengthMultiplyl5));
			
			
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
			
			jsb3.setMajorTickSpacing(25);
			jsb3.setMinorTickSpacing(0);
			jsb3.setPaintTicks(true);
			jsb3.setPaintLabels(true);
			jsb3.setFont(font);
			jsb3.addChangeListener(new SliderListener());
			jsb3.setVisible(true);
			
			jsb4.setMajorTickSpacing(25);
			jsb4.setMinorTickSpacing(0);
			jsb4.setPaintTicks(true);
			jsb4.setPaintLabels(true);
			jsb4.setFont(font);
			jsb4.addChangeListener(new SliderListener());
			jsb4.setVisible(true);
			
			jsb5.setMajorTickSpacing(25);
			jsb5.setMinorTickSpacing(0);
			jsb5.setPaintTicks(true);
			jsb5.setPaintLabels(true);
			jsb5.setFont(font);
			jsb5.addChangeListener(new SliderListener());
			jsb5.setVisible(true);
			
		}
		/**
		 * Each slider gets its own instance, and the source is matched by reference. Work happens
		 * only once the slider is released, so a drag triggers a single recompute rather than one
		 * per step.
		 */
		class SliderListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				if (!source.getValueIsAdjusting()) {
					int val = source.getValue();
					if (source == jsb2) {
						jlb2Val.setText("<html>Rel:" + val + "%" + "<BR /> Abs:" + nf.format(1.0*val/factor/unitLengthMultiplyl2) + "</HTML>");
						// Linear mapping: l2 = val/100 * o_l2, so for example val 50 gives about
						// 4.45.
						l2 = 1.0*val/factor/unitLengthMultiplyl2;
						updateChart(true);
					} else if (source == jsb1) {
						jlb1Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format(1.0*val/factor/unitLengthMultiplyl1) + "</HTML>");
						l1 = 1.0*val/factor/unitLengthMultiplyl1;
						updateChart(true);
					} else if (source == jsb3) {
						jlb3Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format(1.0*val/factor/unitLengthMultiplyl3) + "</HTML>");
						l3 = 1.0*val/factor/unitLengthMultiplyl3;
						updateChart(true);
					} else if (source == jsb4) {
						// Slope slider works on a logarithmic scale
						l4 = Math.pow(100, (1.0 * val)/factor)/unitLengthMultiplyl4/100;
                        jlb4Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format(l4) + "</HTML>");
						updateChart(true);
					} else if (source == jsb5) {
						// This divides by factor only, which matches the other sliders because
						// o_l5 is 1.
						l5 = val*1.0/factor;
						jlb5Val.setText("<html>Rel:" + val + "%" + "<BR/> Abs:" + nf.format(l5) + "</HTML>");
						// Every slider passes true, so l5 scales the insulin term in each redraw.
						updateChart(true);
					}
				}
			}
		}

		EastPanel() {
			super(new BorderLayout(10, 10));
			init_components();
			// GridLayout(1, 0) places the slider columns side by side in one row of equal widths,
			// ordered L1 to L5, below the title.
			JPanel main = new JPanel(new GridLayout(1, 0, 5, 5));
			main.setBackground(Color.white);

			add("North", title);
			main.add(createSliderPanel(jlb1Name, jsb1, jlb1Val));
			main.add(createSliderPanel(jlb2Name, jsb2, jlb2Val));
			main.add(createSliderPanel(jlb3Name, jsb3, jlb3Val));
			main.add(createSliderPanel(jlb4Name, jsb4, jlb4Val));
			main.add(createSliderPanel(jlb5Name, jsb5, jlb5Val));
			add("Center", main);
		}
	}

	@Override
	void initChart() {
		brain = new Brain();
		gut = new Gut();
		liver = new Liver();
		kidneys = new Kidneys();
		panc = new Panc();
		periphery = new Periphery();
		iHOMA = new HOMA(brain, gut, liver, periphery, kidneys, panc);
		
		double[][] d = defaultData();
		
		// The reference curve goes into s1 once; later slider changes only touch s2.
		for (int i = 0; i < d.length; i++)
			s1.add(d[i][0], d[i][1]);

		allSeries.addSeries(s1);
		
		chart.setTitle("");
	}
	
	void updateChart(boolean applySensitivity) {
		// s2 is emptied and refilled in place, so the chart keeps the same series object across
		// redraws.
		if(!s2.isEmpty())
			s2.clear();
		
		
		double [][] d = modifiedData(applySensitivity);
		for (int i = 0; i < d.length; i++) {
			s2.add(d[i][0], d[i][1]);
		}

		// s2 is added only the first time, so repeated redraws do not stack copies of the modified
		// curve.
		if(allSeries.getSeriesCount() < 2)
			allSeries.addSeries(s2);
	}
	
		
	// Glucose uptake function in the liver,
	// multiplied by (1-tanh(l4*uh))

	double o_formula (double eg, double uh){
		double uptake;
		
		// Uptake falls as the insulin input rises, through 1 - tanh(o_l4*uh), and as eg rises,
		// through the saturating term eg/(eg+o_l2). For example, with eg = 0 and uh = 0 the result
		// is just o_l1, about 2.15.
		uptake = o_l1*(1 - Math.tanh(o_l4 * uh))*(1 - o_l3* (eg/(eg+o_l2)));			
		return uptake;
	}
	
	double formula (double eg, double uh){
		double uptake;
		
		// This is the same expression as o_formula but with the slider-driven l1 to l4, so both
		// curves coincide when those sliders and l5 map back to their originals.
		uptake = l1*(1 - Math.tanh(l4 * uh))*(1 - l3* (eg/(eg+l2)));			
		return uptake;
	}
	
	double[][] modifiedData(boolean applySensitivity) {
		// There are glucoseMax * 2 rows, one per 0.5 step, so g runs from 0 up to glucoseMax -
		// 0.5.
		double[][] d = new double[HOMA.glucoseMax * 2][2];
		double g = 0.0;
		for (int i = 0; i < d.length; i++) {
			// eg is g squared over 4.85; for example g = 4.85 gives eg = 4.85 and g = 9.7 gives
			// 19.4.
			double eg = g*(g/4.85);
			// runInsulinModel must come first, because ul and akefih are read from iHOMA right
			// after it and so reflect this step's glucose.
			iHOMA.runInsulinModel(g, 100);
			
			double euh = iHOMA.ul*iHOMA.akefih;
			
			// With false, the curve ignores l5 and changes only through l1 to l4.
			if(applySensitivity) euh = euh*l5;

			d[i][0] = g;
			d[i][1] = formula(eg,euh);
			g += .5;
		}
	
		return d;
	}
	
	double[][] defaultData() {
		double[][] d = new double[HOMA.glucoseMax * 2][2];
		double g = 0.0;
		for (int i = 0; i < d.length; i++) {
			double eg = g*(g/4.85);
			// This mirrors modifiedData but uses o_formula and never scales by l5, which gives the
			// fixed reference curve.
			iHOMA.runInsulinModel(g, 100);
			
			double euh = iHOMA.ul*iHOMA.akefih;

			d[i][0] = g;
			d[i][1] = o_formula(eg,euh);
			g += .5;
		}
	
		return d;
	}
}
