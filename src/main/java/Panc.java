/*
 * Plots an insulin secretion rate against effective glucose and lets the user reshape the curve
 * with five vertical sliders. The constructor stores five parameters, p1 to p5, and a frozen copy
 * of each, o_p1 to o_p5. It draws a fixed default curve from the copies through defaultData and
 * o_formula, then builds the slider panel. Each released slider rewrites one of p1 to p5, and
 * updateChart recomputes a second curve through modifiedData and formula, so the default and
 * modified curves can be compared. Slider positions map to absolute values through factor and the
 * unitLengthMultiply fields.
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

public class Panc extends PlotPanel {

	//variables
	double p1, p2, p3, p4, p5,	
		o_p1, o_p2, o_p3, o_p4, o_p5;
	//conversion factor between slider value and absolute parameter value
	private double unitLengthMultiplyp1, unitLengthMultiplyp2, 
			unitLengthMultiplyp3, unitLengthMultiplyp4, unitLengthMultiplyp5;
	/**
	 * These starting values are replaced in the constructor before the slider panel is built, so
	 * the sliders actually run from 0 to 200.
	 */
	private int maxSliderVal = 100, factor = 100;
	JSlider jsb2, jsb1, jsb3, jsb4, jsb5;

	Panc() {
		super("Pancreas","Effective Glucose (mmol/l)","Insulin secretion rate (pmol/min)");

		p1 = 100;	    //beta cell function
		p2 = 1254.639;	//Maximum beta-cell glucose sensitivity
		p3 = 0;	    	//Effectiveness of plasma glucose in stimulating insulin secretion
		p4 = 3.15505;	//beta-cell responsiveness - glucose responsiveness
		p5 = 10;	    //Hyperbolic function, Michaelis constant
		
		o_p1 = p1;
		o_p2 = p2;
		o_p3 = p3;
		o_p4 = p4;
		o_p5 = p5;		
		
		//default value = 100 = relative value of 100%		
		unitLengthMultiplyp1 = 1 / o_p1;
		// Each multiplier is the reciprocal of its starting value, so the starting value maps to
		// slider position 100.
		unitLengthMultiplyp2 = 1 / o_p2;
		// p3 starts at 0 and cannot be divided by, so it gets a fixed 0.1 instead. Slider value
		// val then means val/10 in absolute terms.
		unitLengthMultiplyp3 = 0.1;
		unitLengthMultiplyp4 = 1 / o_p4;
		unitLengthMultiplyp5 = 1 / o_p5;

		// These must be set before EastPanel is constructed below, since init_components reads
		// both to size and place the sliders.
		maxSliderVal = 200;
		factor = 100;

		// initChart reads the o_ copies, so they must already be assigned at this point.
		initChart();
		addEastPanel(new EastPanel());
	}

	/**
	 * Returns p1 as a fraction of 100. For example, the starting p1 of 100 gives 1.0.
	 */
	double getBetaFunction() {
		return p1 / 100;
	}

	class EastPanel extends JPanel {

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Font font = new Font("Serif", Font.BOLD, 14);

		JLabel title;
		JLabel jlb2Name, jlb2Val, jlb1Name, jlb1Val, jlb3Name, jlb3Val,
				jlb4Name, jlb4Val, jlb5Name, jlb5Val;

		void init_components() {
			title = new JLabel(
					"<html><B><center><font size=+1>Variables</font></center></b></html>",
					JLabel.CENTER);

			jlb2Name = new JLabel("<html><B><center>P2:Max</center></b></html>",
					JLabel.CENTER);
			jlb2Val = new JLabel(
					"<html>Rel:"
							+ (int) (factor * o_p2 * unitLengthMultiplyp2)
							+ "%"
							+ "<BR /> Abs:" + nf.format(o_p2) + "</html>");
			jlb1Name = new JLabel(
					"<html><B><center>P1:Function</center></b></html>",
					JLabel.CENTER);
			jlb1Val = new JLabel("<html>&nbsp;&nbsp;Rel:"
					+ (int) (factor * o_p1 * unitLengthMultiplyp1) + "%"
					+ "<BR />&nbsp;&nbsp;Abs:" + nf.format(o_p1) + "</html>");
			// The starting position is factor × start × multiplier. That is 100 for each parameter
			// except p3, whose start of 0 puts its slider at 0.
			jsb2 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal,
					(int) (factor * o_p2 * unitLengthMultiplyp2));
			jsb1 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal,
					(int) (factor * o_p1 * unitLengthMultiplyp1));
			jlb3Name = new JLabel("<html><B><center>P3:Effectiveness</center></b></html>", JLabel.CENTER);
			jlb3Val = new JLabel("<html>Rel:" + (int) (factor * o_p3 * unitLengthMultiplyp3) + "%" +
					"<BR /> Abs:" + nf.format(o_p3) + "</html>");
			jlb4Name = new JLabel(
					"<html><B><center>P4:Slope</center></b></html>",
					JLabel.CENTER);
			jlb4Val = new JLabel(
					"<html>Rel:"
							+ (int) (factor * o_p4 * unitLengthMultiplyp4)
							+ "%"
							+ "<BR /> Abs:" + nf.format(o_p4) + "</html>");
			jsb3 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal, (int) (factor * o_p3 * unitLengthMultiplyp3));
			jsb4 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal,
					(int) (factor * o_p4 * unitLengthMultiplyp4));
			jlb5Name = new JLabel(
					"<html><B><center>P5:Hyperbolic</center></b></html>",
					JLabel.CENTER);
			jlb5Val = new JLabel(
					"<html>Rel:"
							+ (int) (factor * o_p5 * unitLengthMultiplyp5)
							+ "%"
							+ "<BR /> Abs:" + nf.format(o_p5) + "</html>");
			jsb5 = new JSlider(JSlider.VERTICAL, 0, maxSliderVal,
					(int) (factor * o_p5 * unitLengthMultiplyp5));

			// Major ticks every 25 give nine labelled marks across the range 0 to 200.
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

		class SliderListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Acts only once the drag ends, so the curve is recomputed once per release rather
				// than on every intermediate value.
				if (!source.getValueIsAdjusting()) {
					int val = source.getValue();
					if (source == jsb2) {
						jlb2Val.setText("<html>Rel:" + val
								+ "%<BR /> Abs:"
								+ nf.format(1.0 * val / factor
			     		/ unitLengthMultiplyp2) + "</HTML>");
						// Inverse of the slider mapping: absolute = val / factor / multiplier. For
						// example, val 150 gives 1.5 × 1254.639 = 1881.9585, and the full range is
						// 0 to twice the start.
						p2 = 1.0 * val / factor
										/ unitLengthMultiplyp2;
						updateChart();
					} else if (source == jsb1) {
						jlb1Val.setText("<html>Rel:" + val
								+ "%<BR/> Abs:"
								+ nf.format(1.0 * val / factor
						/ unitLengthMultiplyp1) + "</HTML>");
						p1 = 1.0 * val / factor
							/ unitLengthMultiplyp1;
						updateChart();
					} else if (source == jsb3) {
						jlb3Val.setText("<html>Rel:" + val
								+ "%<BR/> Abs:"
								+ nf.format(1.0 * val / factor
										/ unitLengthMultiplyp3) + "</HTML>");
						// With the fixed 0.1 multiplier, val 50 gives 50/100/0.1 = 5, so this
						// slider spans 0 to 20.
						p3 = 1.0 * val / factor
										/ unitLengthMultiplyp3;
						updateChart();
					} else if (source == jsb4) {
						jlb4Val.setText("<html>Rel:" + val
								+ "%<BR/> Abs:"
								+ nf.format(1.0 * val / factor
		     		/ unitLengthMultiplyp4) + "</HTML>");
						p4 = 1.0 * val / factor
			    		/ unitLengthMultiplyp4;
						updateChart();
					} else if (source == jsb5) {
						jlb5Val.setText("<html>Rel:" + val
								+ "%<BR/> Abs:"
								+ nf.format(1.0 * val / factor
		     		/ unitLengthMultiplyp5) + "</HTML>");
						p5 = 1.0 * val / factor
			    		/ unitLengthMultiplyp5;
						updateChart();
					}

				}
			}
		}

		EastPanel() {
			super(new BorderLayout(10, 10));
			init_components();

			// One row with zero columns places the five slider panels side by side, in the order
			// p1 to p5.
			JPanel main = new JPanel(new GridLayout(1, 0, 5, 5));
			main.setBackground(Color.white);

			this.add("North", title);
			main.add(createSliderPanel(jlb1Name, jsb1, jlb1Val));
			main.add(createSliderPanel(jlb2Name, jsb2, jlb2Val));

			main.add(createSliderPanel(jlb3Name, jsb3, jlb3Val));
			main.add(createSliderPanel(jlb4Name, jsb4, jlb4Val));
			main.add(createSliderPanel(jlb5Name, jsb5, jlb5Val));
			this.add("Center", main);

		}

	}

	/**
	 * Fills the default curve once from defaultData and registers it as the first series;
	 * updateChart adds the modified curve later.
	 */
	void initChart() {
		double[][] d = defaultData();
		for (int i = 0; i < d.length; i++) {
			s1.add(d[i][0], d[i][1]);
		}
		allSeries.addSeries(s1);
		chart.setTitle("");

	}

	void updateChart() {
		// Clearing first keeps points from earlier slider moves from mixing into the new curve.
		if (!s2.isEmpty())
			s2.clear();
		double d[][] = modifiedData();
		for (int i = 0; i < d.length; i++) {
			s2.add(d[i][0], d[i][1]);
		}
		// The count check registers the modified series only on the first update, after initChart
		// has added the default series.
		if (allSeries.getSeriesCount() < 2)
			allSeries.addSeries(s2);
	}

	/**
	 * Same formula as formula, but it always reads the starting o_ values, so the default curve
	 * never moves with the sliders.
	 */
	double o_formula(double g) {
		double b;
		double c;
		double egc;
		double ddc;
		double output = 0;

		egc = g * Math.pow(o_p1 / 100, HOMA.bkexp);	/*Effective glucose*/
		
		if (egc > 0 && egc > o_p3) {
			b = Math.pow(o_p1 / 100, 0.75);
			c = o_p2 * Math.pow(egc - o_p3, o_p4);
			ddc = Math.pow(o_p5, o_p4) + Math.pow(egc - o_p3, o_p4);
			output = b * c / ddc;			
		} else
			output = 0;
		return output;
	}

	double formula(double g) {
		double b;
		double c;
		double egc;
		double ddc;
		double output = 0;

		// Effective glucose scales g by p1/100 raised to HOMA.bkexp. At p1 = 100 the scale is 1,
		// so egc equals g.
		egc = g * Math.pow(p1 / 100, HOMA.bkexp);
		
		// At or below the threshold p3, and at g = 0, the rate is 0.
		if (egc > 0 && egc > p3) {
			
			b = Math.pow(p1 / 100, 0.75);
			c = p2 * Math.pow(egc - p3, p4);  
			// Together these terms give the saturating curve b·p2·x^p4/(p5^p4 + x^p4), with x =
			// egc − p3. With the defaults at g = 10, x equals p5, so the rate is half of p2, which
			// is 627.3195.
			ddc = Math.pow(p5, p4) + Math.pow(egc - p3, p4);	/* saturation term */
			output = b * c / ddc;

			
		} else
			output = 0;
		return output;

	}

	double[][] modifiedData() {
		// Seventy points with g stepping by 0.5 cover glucose values from 0 to 34.5.
		double[][] d = new double[70][2];

		double g = 0;
		for (int i = 0; i < d.length; i++) {
			d[i][0] = g;
			d[i][1] = formula(g);
			g += 0.5;
		}
		return d;
	}

	/**
	 * Uses the same sampling grid as modifiedData, so both curves share their x values point for
	 * point.
	 */
	double[][] defaultData() {
		double[][] d = new double[70][2];

		double g = 0;
		for (int i = 0; i < d.length; i++) {
			d[i][0] = g;
			d[i][1] = o_formula(g);
			g += 0.5;
		}
		return d;
	}

}
