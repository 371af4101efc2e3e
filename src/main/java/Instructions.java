/*
 * Shows a fixed HTML page of welcome text, usage notes and references in a read-only editor pane
 * that fills the panel. The text is built once in the constructor, and nothing later changes it.
 */
import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

// Panel showing the instructions text
public class Instructions extends JPanel {
  /**
   * All the work is done here at construction, because the class has no other methods that could
   * update the text.
   */
  Instructions() {
    super( new BorderLayout( 10,10 ));
    // Each following line appends to this one HTML string. A sentence that runs on into the next
    // piece needs its own trailing space, or the words are joined together.
    String strText = "<html><B><u>Welcome to iHOMA2</u></B><BR />";
    strText = strText + "iHOMA2 is an interactive, 23-variable, HOmeostatic Model of Assessment[1] of the relationship between fasting glucose and insulin in man, ";
    strText = strText + "and insulin resistance and beta-cell function. It has the baseline default characteristics of the previous HOMA2 computer model of fasting insulin:glucose ";
    strText = strText + "interaction [2-3].";
    strText = strText + "So, in its default state, it gives identical readings to HOMA2. You can use the program to calculate any HOMA values that you need, and ";
    strText = strText + "these can be used in exactly the same way that you would use the values from the previous model. We suggest that if you use these values ";
    strText = strText + "for publication that you cite the paper, and classify the values as 'HOMA2' or as 'iHOMA2 (default mode)'.";
    strText = strText + "<BR /></BR/>iHOMA2, in its interactive mode, enables the mathematical functions describing the organs and tissues ";
    strText = strText + "involved in the glucose and hormonal compartments to be modified using simple visual analogue controls. The model ";
    strText = strText + "can be used to evaluate therapeutic agents and predict effects on fasting glucose and insulin and on beta cell function ";
    strText = strText + "and insulin sensitivity. We suggest that if you use these values for publication you cite the paper, and classify ";
    strText = strText + "the values as  'iHOMA2' and give the value of the named variables that have been changed in the model. So, ";
    strText = strText + "for example, an SGLT-2 drug might be characterised as 'iHOMA2 - all variables default except R3=47%'";
    strText = strText + "<BR /><BR /><b><u>Read Me</u></B><BR />";
    // The units stated here match the axis labels of the HOMAgram chart: glucose in mmol/l and
    // insulin in pmol/l.
    strText = strText + "To get started simply enter paired data in the [DATA] panel and hit the 'Calc iHOMA2' button. Glucose is in mmol/l and insulin in pmol/l. ";
    strText = strText + "To get the HOMA%B beta cell function and HOMA%S insulin sensitivity enter the BASAL, FASTING <u>glucose and insulin</u>. Alternatively enter the <u>HOMA%B and HOMA%S</u> ";
    strText = strText + "to get a model prediction of fasting glucose and insulin. Non-basal values will not yield any usable estimates of function. Adjust the sliders to model ";
    strText = strText + "different drug effects and phenotypes or pathology.";
    strText = strText + "<BR /><BR/>";
    strText = strText + "If you want to import and export data from excel, SPSS etc select the data and use Control-C to Copy and Control-V to paste the data (Mac Users: Please ";
    strText = strText + "Note CMD+C & CMD+V won't work use Control-C & V!). The units for glucose are mmol/l and for insulin are pmol/l. So convert your values to these units if necessary before using the model.";
    strText = strText + "<BR /><BR /><b><u>Optional</u></B><BR />";
    strText = strText + "To examine the effect a treatment may have on the homeostatic system you can view the [HOMAgram] panel. Simply adjust the";
    strText = strText + " sliders on the relevant organ or tissues panels and then click the  \u2018Calc HOMAgram\u2019 button on the [HOMAgram] panel. 'Normal' is considered to be 100%B and 100%S on the default HOMAgram.";
    strText = strText + "<BR /><BR /><b><i>iHOMA2 - by  AB Carter, PT Moreno, EK Lindqvist- Copyright Example University 2010+</i></b><BR /><BR /> ";
    strText = strText + "<i>1. Carter AB et al Expansion of the homeostasis model assessment of beta-cell function and insulin resistance to enable clinical trial outcome modeling through the interactive adjustment of physiology and treatment effects: iHOMA2. Diabetes Care 2013;36(8):2324-30 doi: 10.2337/dc12-0607. <BR />";
    strText = strText + "2. Lindqvist EK et al - Homeostasis model assessment: insulin resistance and beta-cell function from fasting plasma glucose and insulin concentrations ";
    strText = strText + "in man. Diabetologia 28:412-9,1985<BR />3. Moreno PT et al - Correct homeostasis model assessment (HOMA) evaluation uses the computer program. Diabetes Care 21:2191-2, 1998</i>.</HTML>";
    
    // The two-argument constructor sets the content type to text/html, so the tags in the string
    // are rendered as formatting rather than shown as plain text.
    JEditorPane maintext = new JEditorPane( "text/html", strText );
    // With editing turned off, the user cannot change the instructions in the pane.
    maintext.setEditable( false );
    
    // BorderLayout gives the centre component all the space left over. The 10-pixel gaps set in
    // the constructor only matter if components are also added to other regions.
    add( "Center", maintext );
  }
}
