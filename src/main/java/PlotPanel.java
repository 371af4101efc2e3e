/*
 * Provides a line-chart panel with an "Original" and a "Modified" series, a bordered east slot for
 * controls and a static registry of slider panels. Subclasses add s1 and then s2 to allSeries, so
 * the renderer's stroke settings for series 0 and 1 apply to them in that order. Slider panels
 * built through createSliderPanel are recorded by short name, and getCurrentSliderValues reports
 * each of them as text.
 */
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class PlotPanel extends JPanel {
	/**
	 * Both series start empty and outside allSeries; subclasses fill and add them.
	 */
	protected XYSeries s1;protected XYSeries s2;protected JFreeChart chart;protected XYSeriesCollection allSeries;
	/**
	 * Two decimals with at least one integer digit: 19.17 shows as 19.17, 251.9689 as 251.97 and
	 * 0.027248 as 0.03.
	 */
	protected DecimalFormat nf = new DecimalFormat("#0.00");
	
	public PlotPanel(String title, String xAxisTitle, String yAxisTitle)
	{
		super(new BorderLayout(0,0));
		s1 = new XYSeries("Original");
		s2 = new XYSeries("Modified");
		allSeries = new XYSeriesCollection();
		
		// The chart reads allSeries directly, so series added later appear without rebuilding it.
		chart = ChartFactory.createXYLineChart(
               title, 
               xAxisTitle, 
               yAxisTitle, 
               allSeries, 
               PlotOrientation.VERTICAL,
               true, // legend?
               false, // tooltips?
               false // URLs?
		);
		
	
		chart.getXYPlot().setBackgroundPaint(Color.white);
		// White gridlines on the white background leave the grid invisible.
		chart.getXYPlot().setRangeGridlinePaint(Color.white);
		chart.getXYPlot().setDomainGridlinePaint(Color.white);
		// Strokes are set by series index, so whichever series are added first and second get the
		// 3.0-width lines.
		chart.getXYPlot().getRenderer().setSeriesStroke(0,new BasicStroke(3.0f));
		chart.getXYPlot().getRenderer().setSeriesStroke(1,new BasicStroke(3.0f));
		chart.getXYPlot().getRangeAxis().setAxisLineStroke(new BasicStroke(3.0f));
		chart.getXYPlot().getDomainAxis().setAxisLineStroke(new BasicStroke(3.0f));
		chart.getXYPlot().setOutlineVisible(false);
		
		chartpanel = new ChartPanel(chart);
		
		/*Creating a panel to hold the charts*/
		
		chartpanel.setBackground(Color.white);
		chartpanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createLineBorder(Color.black, 3))
		);
		add(chartpanel,BorderLayout.CENTER);
	}
	
	/**
	 * Fills the chart with its default curve; each organ panel defines its own.
	 */
	void initChart()
	{
	}

	/**
	 * Gives the control panel the same white fill, 10-pixel margin and 3-pixel black frame as the
	 * chart.
	 */
	protected void addEastPanel(JPanel eastpanel)
	{
		eastpanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(10, 10, 10, 10),
				BorderFactory.createLineBorder(Color.black, 3))
		);
		eastpanel.setBackground(Color.white);
		add(eastpanel, BorderLayout.EAST);
	}

	class SliderPanel extends JPanel {
		String title;
		JSlider slider;
		SliderPanel(JLabel titleLabel, JSlider slider, JLabel display) {
			super(new BorderLayout(10, 10));
			this.slider = slider;
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			setBackground(Color.white);
			display.setPreferredSize(new Dimension(60, 50));
			add(BorderLayout.NORTH, titleLabel);
			add(BorderLayout.CENTER, slider);

			add(BorderLayout.SOUTH, display);
			// short name is the label text between <center> and the colon
			title = titleLabel.getText();
			int idx1 = title.indexOf("<center>");
			int idx2 = title.indexOf("</center>");
			title = title.substring(idx1 + "<center>".length(), idx2);
			// The label needs the form <center>NAME:...</center>, since a missing marker or colon
			// can make substring throw StringIndexOutOfBoundsException; "PE2:Slope A" yields PE2.
			int colon = title.indexOf(":");
			title = title.substring(0, colon);
		}
	}

	/**
	 * A later panel with the same short name replaces the earlier entry but keeps its original
	 * position.
	 */
	protected JPanel createSliderPanel(JLabel title, JSlider sl, JLabel display) {
		SliderPanel result = new SliderPanel(title, sl, display);
		sliderRegistry.put(result.title, result);
		return result;
	}
	/**
	 * Static, so one map is shared by every PlotPanel instance, in insertion order.
	 */
	private static LinkedHashMap sliderRegistry = new LinkedHashMap();
	/**
	 * Lists each registered slider as name=value followed by two spaces, e.g. "PE1=100  PE2=100  "
	 * for untouched Periphery sliders; returns an empty string when nothing is registered.
	 */
	public static String getCurrentSliderValues() {
		StringBuilder buf = new StringBuilder();
		Iterator itt = sliderRegistry.values().iterator();
		while (itt.hasNext()) {
			SliderPanel sp = (SliderPanel) itt.next();
			buf.append(sp.title + "=" + sp.slider.getValue() + "  ");
		}
		return buf.toString();
	}

	private ChartPanel chartpanel;
	
}
