/*
 * Plots peripheral glucose uptake against plasma glucose as two curves. One curve uses the fixed
 * o_pe parameters; the other uses the editable pe parameters, which five vertical sliders in an
 * east panel set. initChart builds a HOMA model from new organ objects and fills the original
 * series once. Each released slider rewrites one parameter, refreshes its label and calls
 * updateChart, which recomputes the modified series over the same glucose grid. Both curves pass
 * the HOMA insulin output through the same uptake formula, and only the modified one is scaled by
 * pe5. initChart has to run before any slider moves, since updateChart uses iHOMA.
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

public class Periphery extends PlotPanel {
	/*function parameters
	EGU=PE1*(GLU/(GLU+PE2))*(PE3+(INS/(INS+PE4))^2)
	*/
	double pe2=7.7866865,pe1=19.17,pe3=0.027248,pe4=251.9689,pe5=1.0;
	double o_pe2=7.7866865,o_pe1=19.17,o_pe3=0.027248,o_pe4=251.9689,o_pe5=1.0;
	/**
	 * Reciprocals of the originals, so factor*o_pe*multiplier is 100 and every slider starts in
	 * the middle of its 0..200 range; all but the pe2 one are filled in by the constructor.
	 */
	double unitLengthMultiplype1,unitLengthMultiplype2=1.0/o_pe2,unitLengthMultiplype3,unitLengthMultiplype4,unitLengthMultiplype5;
	private int maxSliderVal=200;
	/**
	 * Slider units per original value: a slider reading of 100 means 100% of the original
	 * parameter.
	 */
	int factor = 100;
	Brain brain;
	/**
	 * Organ models handed to the HOMA instance in initChart; periphery here is a separate
	 * Periphery object, not this one.
	 */
	Gut gut; Liver liver; Periphery periphery; Kidneys kidneys;Panc panc; HOMA iHOMA;
	JSlider jsb2, jsb1,jsb3,jsb4,jsb5;
	
	Periphery()
	{
		super("Periphery","Glucose concentration (mmol/l)","Glucose uptake (mmol/min)");
		unitLengthMultiplype1=1.0/o_pe1;
		unitLengthMultiplype3=1.0/o_pe3;
		unitLengthMultiplype4=1.0/o_pe4;
		unitLengthMultiplype5=1.0/o_pe5;
		// The multipliers must already be set here, because the east panel computes its starting
		// slider positions and labels from them.
		addEastPanel(new EastPanel());
	}	
	/**
	 * Current insulin scaling from the fifth slider; it is 1.0 until that slider is moved.
	 */
	double getSensitivity(){
		return pe5;
	}
	class EastPanel extends JPanel 
	{
		
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Font font = new Font("Serif", Font.BOLD, 14);
		/**
		 * Each slider starts at (int)(100*o*(1/o)+0.5) = 100, and its value label shows that
		 * percentage and the absolute parameter formatted by nf.
		 */
		void init_components(){
		
			title  = new JLabel("<html><B><center><font size=+1>Variables</font></center></b></html>",JLabel.CENTER); 
			jlb2Name = new JLabel("<html><B><center>PE2:Slope A</center></b></html>", JLabel.CENTER);
			jlb2Val = new JLabel( "<html>Rel:" + (int) (factor*o_pe2*unitLengthMultiplype2 + 0.5)+ "%"+  "<BR /> Abs:" +  nf.format(o_pe2)+"</html>");
			
			jlb1Name = new JLabel("<html><B><center>PE1:Max</center></b></html>", JLabel.CENTER);
			jlb1Val = new JLabel( "<html>&nbsp;&nbsp;Rel:" + (int) (factor*o_pe1*unitLengthMultiplype1 + 0.5)+ "%"+  "<BR />&nbsp;&nbsp;Abs:" +  nf.format(o_pe1)
					+"</html>");
			jsb2 = new JSlider(JSlider.VERTICAL, 0,maxSliderVal, (int) (factor*o_pe2*unitLengthMultiplype2 + 0.5));
			jsb1 = new JSlider(JSlider.VERTICAL, 0,maxSliderVal, (int) (factor*o_pe1*unitLengthMultiplype1 + 0.5));
			
			jlb3Name = new JLabel("<html><B><center>PE3:Slope B</center></b></html>", JLabel.CENTER);
			jlb3Val = new JLabel( "<html>Rel:" + (int) (factor*o_pe3*unitLengthMultiplype3 )+ "%"+  "<BR /> Abs:" +  nf.format(o_pe3)+"</html>");

			
			jlb4Name = new JLabel("<html><B><center>PE4:Ins. effect</center></b></html>", JLabel.CENTER);
			jlb4Val = new JLabel( "<html>Rel:" + (int) (factor*o_pe4*unitLengthMultiplype4 )+ "%"+  "<BR /> Abs:" +  nf.format(o_pe4)+"</html>");

			
			jsb3 = new JSlider(JSlider.VERTICAL, 0,maxSliderVal, (int) (factor*o_pe3*unitLengthMultiplype3 + 0.5));
			jsb4 = new JSlider(JSlider.VERTICAL, 0,maxSliderVal, (int) (factor*o_pe4*unitLengthMultiplype4 + 0.5));
			
			/*sensitivity jsb5*/
			jlb5Name = new JLabel("<html><B><center>PE5:Sensitivity</center></b></html>", JLabel.CENTER);
			jlb5Val = new JLabel( "<html>Rel:" + (int) (factor*o_pe5*unitLengthMultiplype5 )+ "%"+  "<BR /> Abs:" +  nf.format(o_pe5)+"</html>");
			jsb5 = new JSlider(JSlider.VERTICAL, 0,maxSliderVal, (int) (factor*o_pe5*unitLengthMultiplype5 + 0.5));
			
			// Every slider gets labelled ticks every 25 units (0, 25, ... 200) and its own
			// SliderListener.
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
			
			/*sensitivity jsb5*/
			jsb5.setMajorTickSpacing(25);
			jsb5.setMinorTickSpacing(0);
			jsb5.setPaintTicks(true);
			jsb5.setPaintLabels(true);
			jsb5.setFont(font);
			jsb5.addChangeListener(new SliderListener());
			jsb5.setVisible(true);
		}
		JLabel title,jlb2Name,jlb2Val,jlb1Name,jlb1Val,jlb3Name,jlb3Val,jlb4Name,jlb4Val,jlb5Name,jlb5Val;
		
		/**
		 * Maps a released slider's percentage back to its parameter and redraws; events during a
		 * drag are skipped, so the curve is recomputed once per release rather than for each
		 * intermediate value.
		 */
		class SliderListener implements ChangeListener {
			public void stateChanged(ChangeEvent e) 
			{
				JSlider source = (JSlider)e.getSource();
				if (!source.getValueIsAdjusting()) {
					int val = source.getValue();
				       if (source==jsb2) {
				         jlb2Val.setText("<html>Rel:"+val+"%"+"<BR /> Abs:"+nf.format(1.0*val/factor/unitLengthMultiplype2)+"</HTML>");
				         // Linear scale: pe = val/100 * original, so val 150 gives 1.5*7.7866865,
				         // about 11.68.
				         pe2 = 1.0*val/factor/unitLengthMultiplype2;
				         updateChart(true);
				       }
				       else if (source==jsb1) {
    				     jlb1Val.setText("<html>Rel:"+val+"%"+"<BR/> Abs:"+nf.format(1.0*val/factor/unitLengthMultiplype1)+"</HTML>");
    				     pe1 = 1.0*val/factor/unitLengthMultiplype1;
    				     updateChart(true);
    				   }
				       else if (source==jsb3) {
    				     jlb3Val.setText("<html>Rel:"+val+"%"+"<BR/> Abs:"+nf.format(1.0*val/factor/unitLengthMultiplype3)+"</HTML>");
    				     pe3 = 1.0*val/factor/unitLengthMultiplype3;
    				     updateChart(true);
    				   }
				       else if (source==jsb4) {
				         // logarithmic scale: 100% maps to the original value
				         pe4 = Math.pow(100,1.0*val/factor)/unitLengthMultiplype4/100;
    				     jlb4Val.setText("<html>Rel:"+val+"%"+"<BR/> Abs:"+nf.format(pe4)+"</HTML>");
    				     updateChart(true);    				   
    				   }
				       else if (source==jsb5) {
				         // Unlike the other sliders, pe5 is the plain fraction; val 0 makes eu
				         // zero in modifiedData, so uptake falls to pe1*eg/(eg+pe2)*pe3.
				         pe5 = 1.0*val/factor;
    				     jlb5Val.setText("<html>Rel:"+val+"%"+"<BR/> Abs:"+nf.format(pe5)+"</HTML>");
				         // Every slider passes true, so each redraw applies pe5 to insulin.
				         updateChart(true);
				       }
				}
			}
		}
		
		EastPanel()
		{
			super(new BorderLayout(10,10)); 
		
			/* Panel Init*/
			init_components();
			/*Main Panel*/
			JPanel main = new JPanel(new GridLayout(1,0,5,5));
			main.setBackground(Color.white);
			
            add("North", title);

			// The adding order sets both the left-to-right order in the one-row grid and the order
			// of entries in the shared slider registry.
			main.add(createSliderPanel(jlb1Name, jsb1, jlb1Val));
			
			main.add(createSliderPanel(jlb2Name, jsb2, jlb2Val));
			
			main.add(createSliderPanel(jlb3Name, jsb3, jlb3Val));
			
			main.add(createSliderPanel(jlb4Name, jsb4, jlb4Val));
			
			main.add(createSliderPanel(jlb5Name, jsb5, jlb5Val));
			
			add("Center", main);
		}
	}
	/**
	 * s1 is never cleared here, so a second call would append the same points again; call once.
	 */
	public void initChart(){
		brain = new Brain();gut = new Gut(); liver = new Liver();
		kidneys =  new Kidneys(); panc= new Panc(); periphery=new Periphery();
		iHOMA = new HOMA(brain, gut, liver, periphery, kidneys, panc);
		
		double d[][] = defaultData();
		for(int i=0;i<d.length;i++)
		{
			s1.add(d[i][0],d[i][1]);
		}	
		allSeries.addSeries(s1);
		chart.setTitle("");
	}
	/**
	 * s2 is added to the collection only on the first call; after that, clearing and refilling it
	 * updates the chart in place. The count check assumes initChart already added s1.
	 */
	void updateChart(Boolean applySensitivity)
	{
		if(!s2.isEmpty()) s2.clear();
		double d[][] = modifiedData(applySensitivity);
		for(int i=0;i<d.length;i++)
			s2.add(d[i][0],d[i][1]);
		
		if(allSeries.getSeriesCount()<2)
			allSeries.addSeries(s2);
	}	
	
	/**
	 * Uptake is o_pe1 * eg/(eg+o_pe2) * (o_pe3 + (u/(u+o_pe4))²), with the square written as a
	 * product of two equal terms.
	 */
	double o_formula(double eg, double u)
	{
		double  uptake = 	o_pe1*(eg/(eg+o_pe2))*(o_pe3+u/(u+o_pe4)*(u/(u+o_pe4)));
		return uptake;
	}
	
	/**
	 * Same expression with the working parameters; at start every pe equals its original, so both
	 * curves coincide until a slider moves.
	 */
	double formula(double eg, double u)
	{
		double  uptake = 	pe1*(eg/(eg+pe2))*(pe3+u/(u+pe4)*(u/(u+pe4)));
		return uptake;
	}
		
	/**
	 * Samples HOMA.glucoseMax*2 points in half-unit glucose steps from 0, so the last x is
	 * glucoseMax - 0.5; for each g the HOMA model is rerun at g and its ut times akefi is used.
	 */
	double[][] modifiedData(Boolean applySensitivity)
	{		
		double[][] d = new double[HOMA.glucoseMax*2][2];
		double g=0.0;
		for(int i=0;i<d.length;i++)
		{
			
			// Quadratic in g and equal to g at 4.85: g 5 gives about 5.15 and g 0 gives 0, so the
			// first point's uptake is 0.
			double eg = g*(g/4.85);
			iHOMA.runInsulinModel(g,100.0);
			double eu= (iHOMA.ut)*HOMA.akefi;
			if(applySensitivity){
				eu*=pe5;
			}
			d[i][0] = g;
			d[i][1] = formula(eg,eu);
			g+=0.5;
		}
		return d;
	}
	
	/**
	 * Same sampling as modifiedData but with o_formula and no pe5 factor, giving the reference
	 * curve drawn as s1.
	 */
	double[][] defaultData()
	{		
		double[][] d = new double[HOMA.glucoseMax*2][2];
		double g=0.0;
		for(int i=0;i<d.length;i++)
		{
		double eg = g*(g/4.85);
		iHOMA.runInsulinModel(g,100.0);
		double eu= (iHOMA.ut)*HOMA.akefi;
		d[i][0] = g;
		d[i][1] = o_formula(eg,eu);
		g+=0.5;
		}
		return d;
	}
}
