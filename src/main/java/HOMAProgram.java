import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/**
 * Runs as an applet or standalone through main.
 */
public class HOMAProgram extends JApplet {
    // Program name and version: the frame's title and the About box's heading.
    static final String TITLE = "iHOMA2 Version 8.8.2.R2";
    static {
        try {
            // Set in a static block so it applies before any component is built. On failure the
            // default look is kept and only a warning is printed.
            UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
        } catch (Exception e) {
            System.out.println("Warning: failed to load Nimbus look and feel");
        }
    }
    @Override
    public void init() {
        // Created before reset(), which hands the new HOMA to dataPanel and adds both panels as
        // tabs.
        dataPanel = new Data(this);
        homagram = new HOMAgram(this);
        tabs = new JTabbedPane();
        add("Center", tabs);
        // Must precede buildHOMAgram(), which needs the HOMA and the panels that reset() creates.
        reset();
        buildHOMAgram();
    }
    
    void buildHOMAgram() {
        // Perform the HOMA on the homagram tab then return the original data set
        TableModel mainModel = dataPanel.tblFrame.jt.getModel();
        homagram.buildDataModel();
        // Model now refers to homagram jtable model
        dataPanel.tblFrame.jt.setModel(homagram.model);
        // Perform the HOMA
        dataPanel.commandPanel.doHOMA.doClick();
        homagram.fillModel();
        // now set to original model
        dataPanel.tblFrame.jt.setModel(mainModel);
        // Adjust the columns on the HOMA tab to match those of the Data tab
        int[] columnWidths = {120, 120, 100, 100, 630};
        // Widths are set after the model swap, because setModel rebuilds the columns by default.
        // This needs a column for every width.
        for(int i = 0; i< columnWidths.length; i++) {
                dataPanel.tblFrame.jt.getColumnModel().getColumn(i).setPreferredWidth(columnWidths[i]);
        }
        // The rebuilt Variable Values column needs its wrapping renderer again.
        dataPanel.tblFrame.wrapit();
        //Try populating the graph
        homagram.populateChart();
    }
    
    /**
     * The 22 slider values at two decimals in a fixed order. r3 is labelled "Rt".
     */
    public String getVariableSettingString() {
        DecimalFormat fmt = new DecimalFormat("0.00");
        StringBuilder buf = new StringBuilder();
        double b1 = brain.jsb1.getValue();
        double b2 = brain.jsb2.getValue();
        double g1 = gut.jsb1.getValue();
        double g2 = gut.jsb2.getValue();
        double l1 = liver.jsb1.getValue();
        double l2 = liver.jsb2.getValue();
        double l3 = liver.jsb3.getValue();
        double l4 = liver.jsb4.getValue();
        double l5 = liver.jsb5.getValue();
        double pe1 = periphery.jsb1.getValue();
        double pe2 = periphery.jsb2.getValue();
        double pe3 = periphery.jsb3.getValue();
        double pe4 = periphery.jsb4.getValue();
        double pe5 = periphery.jsb5.getValue();
        double r1 = kidneys.jsb1.getValue();
        double r2 = kidneys.jsb2.getValue();
        double r3 = kidneys.jsb3.getValue();
        double p1 = panc.jsb1.getValue();
        double p2 = panc.jsb2.getValue();
        double p3 = panc.jsb3.getValue();
        double p4 = panc.jsb4.getValue();
        double p5 = panc.jsb5.getValue();
        buf.append("B1="+fmt.format(b1));
        buf.append("  B2="+fmt.format(b2));
        buf.append("  G1="+fmt.format(g1));
        buf.append("  G2="+fmt.format(g2));
        buf.append("  L1="+fmt.format(l1));
        buf.append("  L2="+fmt.format(l2));
        buf.append("  L3="+fmt.format(l3));
        buf.append("  L4="+fmt.format(l4));
        buf.append("  L5="+fmt.format(l5));
        buf.append("  Pe1="+fmt.format(pe1));
        buf.append("  Pe2="+fmt.format(pe2));
        buf.append("  Pe3="+fmt.format(pe3));
        buf.append("  Pe4="+fmt.format(pe4));
        buf.append("  Pe5="+fmt.format(pe5));
        buf.append("  R1="+fmt.format(r1));
        buf.append("  R2="+fmt.format(r2));
        buf.append("  Rt="+fmt.format(r3));
        buf.append("  P1="+fmt.format(p1));
        buf.append("  P2="+fmt.format(p2));
        buf.append("  P3="+fmt.format(p3));
        buf.append("  P4="+fmt.format(p4));
        buf.append("  P5="+fmt.format(p5));
        return buf.toString();
    }
    /**
     * Replaces every panel with a fresh one, so the current slider settings are lost. The new HOMA
     * is bound to the new panels.
     */
    public void reset() {
        brain = new Brain();
        gut = new Gut();
        liver = new Liver();
        periphery = new Periphery();
        kidneys = new Kidneys();
        panc = new Panc();
        instructions = new Instructions();
        iHOMA = new HOMA(brain, gut, liver, periphery, kidneys, panc);
        dataPanel.setIHOMA(iHOMA);
        // Cleared first so that repeated resets do not duplicate tabs.
        tabs.removeAll();
        tabs.addTab("Instructions", instructions);
        tabs.addTab("Data", dataPanel);
        tabs.addTab("Brain", brain);
        tabs.addTab("Gut", gut);
        tabs.addTab("Liver", liver);
        // Each chart is initialised only after its tab has been added.
        liver.initChart(); // initialise the chart after the tab is added
        tabs.addTab("Periphery", periphery);
        periphery.initChart();
        tabs.addTab("Kidneys", kidneys);
        tabs.addTab("Pancreas", panc);
        tabs.addTab("Homagram", homagram);
    }
    /**
     * Names are compared case-insensitively, and unknown names do nothing. Turning on multiplies
     * by the factor and turning off divides by it.
     */
    public void chgSlider(String strPanel, String strSlider, Boolean on)
        {
		// User wants to see effect of increasing pancreatic beta-cell function on homagram data points
		if(strPanel.toLowerCase().equals("panc")) {
	               if(strSlider.toLowerCase().equals("hmax")) {
	            	   int myVal = panc.jsb2.getValue();
	            	   double mydVal;
	            	   if(on) mydVal = myVal * 1.4;
	            	   else mydVal = myVal/1.4;
	            	   // Truncation makes the round trip lossy: 7*1.4=9.8 becomes 9, and
	            	   // 9/1.4=6.43 becomes 6.
	            	   myVal = (int) mydVal;
	            	   // Only hmax is capped here.
	            	   if(myVal > 250) myVal = 250;
	           		panc.jsb2.setValue(myVal);
	               }
	               else if(strSlider.toLowerCase().equals("hkm")) {
	            	   int myVal = panc.jsb4.getValue();
	            	   double mydVal;
	            	   if(on) mydVal = myVal * 0.7;
	            	   else mydVal = myVal/0.7;
	            	   myVal = (int) mydVal;
	           		panc.jsb4.setValue(myVal);
	               }
		}
		else if(strPanel.toLowerCase().equals("liver")) {
	               if(strSlider.toLowerCase().equals("sens")) {
	            	   int myVal = liver.jsb5.getValue();
	            	   double mydVal;
	            	   if(on) mydVal = myVal * 1.3;
	            	   else mydVal = myVal/1.3;
	            	   myVal = (int) mydVal;
	           		liver.jsb5.setValue(myVal);
	               }
		}
		else if(strPanel.toLowerCase().equals("peri")) {
	               if(strSlider.toLowerCase().equals("sens")) {
	            	   int myVal = periphery.jsb5.getValue();
	            	   double mydVal;
	            	   if(on) mydVal = myVal * 1.7;
	            	   else mydVal = myVal/1.7;
	            	   myVal = (int) mydVal;
	           		periphery.jsb5.setValue(myVal);
	               }
		}
        }

        
    // centre appropriately, ensuring the entire window is onscreen
    public static Rectangle getScreenCentredBounds(Dimension size) {
        Rectangle max = getMaximumBounds();
        // Clamped at 0 so the origin is never negative. A window larger than the screen is not
        // shrunk. Example: 1920x1040 at 0,0 with 1200x800 gives x=360, y=120.
        int x = Math.max(0, max.x + (max.width - size.width) / 2);
        int y = Math.max(0, max.y + (max.height - size.height) / 2);
        return new Rectangle(x, y, size.width, size.height);
    }
    

    // gets the bounds of the current screen, minus taskbars
    public static Rectangle getMaximumBounds() {
      GraphicsDevice ge = GraphicsEnvironment.getLocalGraphicsEnvironment().
          getDefaultScreenDevice();
      GraphicsConfiguration gf = ge.getDefaultConfiguration();
      // Insets remove taskbars and docks from the usable area.
      Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gf);
      Rectangle bounds = gf.getBounds();
      return new Rectangle(
          bounds.x + insets.left, bounds.y + insets.top,
          bounds.width - insets.left - insets.right,
          bounds.height - insets.top - insets.bottom);
    }
    
	// Main method: shows the applet in a frame centred on the screen
    public static void main(String args[]) throws Exception{
        Toolkit.getDefaultToolkit().getScreenSize();
        JFrame jf = new JFrame(TITLE);
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setBounds(getScreenCentredBounds(new Dimension(1200, 800)));
        HOMAProgram prog = new HOMAProgram();
        // Outside a browser nothing calls init(), so main calls it.
        prog.init();
        // Add the applet instance to the frame
        jf.add("Center", prog);
        jf.validate();
        // Wait until the applet has finished loading before displaying frame.
        try
        {
            // A fixed one-second delay. An interrupt only cuts the wait short.
            Thread.sleep(1000);
        }
        catch (Exception e)
        {
        }
        jf.setVisible(true );
        
    }

    // The following functions are currently unused
    // To bring back functionality they will need to be
    // integrated into the startup process
    static void showSplash() {
    	// Null when no splash image was configured at startup.
    	SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash == null) {
            System.out.println("SplashScreen.getSplashScreen() returned null");
            return;
        }
        Graphics2D g = splash.createGraphics();
        if (g == null) {
            System.out.println("g is null");
            return;
        }
        for (int i=0; i<100; i++) {
            renderSplashFrame(g, i);
            splash.update();
            try {
                Thread.sleep(10);
            }
            catch(InterruptedException e) {
            }
        }
        splash.close();
    }
    
    // This method should be called by 'showSplash'
    static void renderSplashFrame(Graphics2D g, int frame) {
        final String[] comps = {"Model", "Variables", "Equations"};
        g.setComposite(AlphaComposite.Clear);
        // Clears the text area each frame before redrawing.
        g.fillRect(120,140,200,240);
        g.setPaintMode();
        g.setColor(Color.WHITE);
        // The label changes every 5 frames: 0-4 "Model", 5-9 "Variables", 10-14 "Equations", then
        // it repeats.
        g.drawString("Loading "+comps[(frame/5)%3]+"...", 120, 300);
    }
    
	// Build the components to use
    private JTabbedPane tabs;
    private Data dataPanel;
    private HOMAgram homagram;
	private Brain brain;
	private Gut gut;
	private Liver liver;
	private Periphery periphery;
	private Kidneys kidneys;
	private Panc panc;
	private Instructions instructions;
	private HOMA iHOMA;
	
    
}
