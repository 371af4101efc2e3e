/*
 * Builds the program on the event thread the way main does, puts it in a frame, then drives the
 * Data tab's table, the organ sliders, the command buttons and the dialogs, and checks table
 * cells, chart series and labels. start builds a fresh program and frame before each test and stop
 * disposes the frame after it. The fields it fills are shared by every step of one test. Work that
 * touches Swing goes through edt. Buttons that open a modal dialog are clicked with invokeLater
 * instead, and the dialog is then found by polling from the test thread.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jfree.data.xy.XYSeries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the program as main builds it: init(), then its own tabs, table, sliders and buttons.
 */
class HOMAProgramTest
{
	/**
	 * Set by start on the event thread and read by later steps of the same test; each test gets
	 * new ones.
	 */
	HOMAProgram prog;
	JFrame jf;
	JTabbedPane tabs;
	Data data;
	JTable jt;

	/**
	 * Unlike Runnable, a Step may throw checked exceptions, so steps can call clipboard and other
	 * throwing methods directly.
	 */
	interface Step { void run() throws Exception; }

	/** Runs the step on the event thread; a step that hangs it fails after a minute. */
	static void edt(Step s) throws Exception
	{
		FutureTask<Void> task = new FutureTask<>(() -> { s.run(); return null; });
		SwingUtilities.invokeLater(task);
		try
		{
			// Blocks the test thread until the step has run; a step that never returns ends with a
			// TimeoutException here.
			task.get(60, TimeUnit.SECONDS);
		}
		catch (ExecutionException e)
		{
			// Unwraps the cause so that a failed assertion, which is an Error, is reported as
			// itself and not as an ExecutionException. A Step can only throw Exceptions or
			// unchecked throwables, so otherwise the cast to Exception holds.
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	@BeforeEach
	void start() throws Exception
	{
		edt(() -> {
			prog = new HOMAProgram();
			prog.init();
			jf = new JFrame(HOMAProgram.TITLE);
			jf.add("Center", prog);
			jf.setSize(1200, 800);
			jf.setVisible(true);
			// The tabbed pane is taken as the content pane's first component. Tabs are indexed as
			// in the title list checked below: Data is 1, Liver 4, Periphery 5, Kidneys 6,
			// Pancreas 7 and Homagram 8.
			tabs = (JTabbedPane) prog.getContentPane().getComponent(0);
			data = (Data) tabs.getComponentAt(1);
			jt = data.tblFrame.jt;
		});
	}

	@AfterEach
	void stop() throws Exception
	{
		edt(() -> jf.dispose());
	}

	<T> T tab(int i) { return (T) tabs.getComponentAt(i); }

	/**
	 * Cells are read back as strings; a cleared or never-filled cell reads as "".
	 */
	String cell(int r, int c) { return (String) jt.getValueAt(r, c); }

	/**
	 * Writes through setValueAt, so the table's own rules apply just as for a typed entry: it
	 * refuses text and adds a row when the last row is filled.
	 */
	void put(int r, int c, String v) { jt.setValueAt(v, r, c); }

	/** Fills rows 0-1, columns 0-1 with 1 2 / 3 4. */
	void putBlock()
	{
		put(0, 0, "1");
		put(0, 1, "2");
		put(1, 0, "3");
		put(1, 1, "4");
	}

	/** Enters %B and %S in row 0 and presses Calc iHOMA2. */
	void calcFromBS(String b, String s)
	{
		// Columns 0 and 1 hold glucose and insulin, 2 and 3 hold %B and %S, and 4 holds the
		// settings a row was calculated with.
		put(0, 2, b);
		put(0, 3, s);
		data.commandPanel.doHOMA.doClick();
	}

	/** Runs what the table binds to the key, as pressing it with the table focused does. */
	void key(int code, int mods)
	{
		// Looks up the action the table binds to the key stroke, such as ExcelAdapter's copy and
		// paste, and runs it without any focus or key dispatch. A key with no binding gives a null
		// name and then a NullPointerException.
		Object name = jt.getInputMap().get(KeyStroke.getKeyStroke(code, mods));
		jt.getActionMap().get(name).actionPerformed(new ActionEvent(jt, ActionEvent.ACTION_PERFORMED, null));
	}

	/**
	 * The Rel/Abs label sits in the south of the slider's BorderLayout parent.
	 */
	JLabel relAbs(JSlider s) { return (JLabel) ((BorderLayout) s.getParent().getLayout()).getLayoutComponent(BorderLayout.SOUTH); }

	/** Waits for a shown dialog of the given type, which a button opened modally. */
	<T extends JDialog> T dialog(Class<T> type) throws Exception
	{
		// Polls about ten seconds in all (200 tries at 50 ms). It runs on the test thread, because
		// the event thread is inside the modal dialog's own event loop.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) return type.cast(w);
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	List<Number> homagramLine(int series)
	{
		HOMAgram h = tab(8);
		XYSeries s = h.allSeries.getSeries(series);
		List<Number> ys = new ArrayList<>();
		for (int i = 0; i < s.getItemCount(); i++) ys.add(s.getY(i));
		return ys;
	}

	@Test
	void startShowsNineTabsAndFilledHomagram() throws Exception
	{
		edt(() -> {
			String[] names = { "Instructions", "Data", "Brain", "Gut", "Liver", "Periphery", "Kidneys", "Pancreas", "Homagram" };
			assertEquals(names.length, tabs.getTabCount());
			for (int i = 0; i < names.length; i++) assertEquals(names[i], tabs.getTitleAt(i));
			HOMAgram h = tab(8);
			assertEquals(11, h.allSeries.getSeriesCount());
			// the B=100 line passes S=100 (its ninth point) at normal fasting glucose
			assertEquals("B=100.0", h.allSeries.getSeries(2).getKey());
			// Index 8 is the ninth point, where S is 100.
			assertEquals(4.9, h.allSeries.getSeries(2).getX(8).doubleValue(), 0.1);
			assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
		});
	}

	@Test
	void calcFromGlucoseInsulinAndBack() throws Exception
	{
		edt(() -> {
			put(0, 0, "4.93");
			put(0, 1, "54.24");
			put(1, 2, "100");
			put(1, 3, "100");
			data.commandPanel.doHOMA.doClick();
			// The loose tolerance allows for the rounded glucose and insulin used as input.
			assertEquals(100, Double.parseDouble(cell(0, 2)), 1.5);
			assertEquals(100, Double.parseDouble(cell(0, 3)), 1.5);
			assertEquals(4.9, Double.parseDouble(cell(1, 0)), 0.1);
			assertEquals(54.2, Double.parseDouble(cell(1, 1)), 1.5);
			assertEquals(prog.getVariableSettingString(), cell(0, 4));
			assertEquals(prog.getVariableSettingString(), cell(1, 4));
			assertInstanceOf(TextAreaRenderer.class, jt.getCellRenderer(0, 4));
			// Running the renderer is what sets the row's height, as TextAreaRenderer does when
			// painting.
			jt.prepareRenderer(jt.getCellRenderer(0, 4), 0, 4);
			assertTrue(jt.getRowHeight(0) >= 2 * jt.getRowHeight(), "the settings wrap over several lines");
			// Row 2 had nothing to calculate, so it gets no settings text.
			assertEquals("", cell(2, 4));
		});
	}

	@Test
	void calcWithNothingToCalculateSaysSo() throws Exception
	{
		edt(() -> {
			// half a pair, or both pairs, is not a row to calculate
			put(0, 0, "5");
			put(1, 0, "5");
			put(1, 1, "50");
			put(1, 2, "100");
		});
		// Not clicked through edt: doClick does not return while the modal message is open, so edt
		// would wait until its timeout.
		SwingUtilities.invokeLater(() -> data.commandPanel.doHOMA.doClick());
		JDialog d = dialog(JDialog.class);
		edt(() -> {
			// A JOptionPane dialog holds the option pane as its first content component.
			JOptionPane op = (JOptionPane) d.getContentPane().getComponent(0);
			assertEquals("There are no values to calculate.", op.getMessage());
			d.dispose();
			assertEquals("", cell(0, 2));
			assertEquals("", cell(1, 3));
		});
	}

	@Test
	void tableRefusesTextGrowsAndKeepsLastColumnReadOnly() throws Exception
	{
		edt(() -> {
			put(0, 0, "5.1");
			// Text is refused and the earlier number stays.
			put(0, 0, "abc");
			assertEquals("5.1", cell(0, 0));
			// The table starts with five rows; a value in row 4, the last one, adds a sixth.
			assertEquals(5, jt.getRowCount());
			put(4, 1, "60");
			assertEquals(6, jt.getRowCount());
			// a blank, as clearing writes, does not add a row
			put(5, 1, "");
			assertEquals(6, jt.getRowCount());
			assertTrue(jt.isCellEditable(0, 3));
			assertFalse(jt.isCellEditable(0, 4));
		});
	}

	@Test
	void deleteKeyClearsSelectionAndClearCellsClearsAll() throws Exception
	{
		edt(() -> {
			putBlock();
			jt.changeSelection(0, 1, false, false);
			// Extending the selection from (0,1) selects rows 0 and 1 of column 1 only.
			jt.changeSelection(1, 1, false, true);
			key(KeyEvent.VK_DELETE, 0);
			assertEquals("1", cell(0, 0));
			assertEquals("", cell(0, 1));
			assertEquals("3", cell(1, 0));
			assertEquals("", cell(1, 1));
			data.commandPanel.clearCells.doClick();
			for (int r = 0; r < jt.getRowCount(); r++)
				for (int c = 0; c < jt.getColumnCount(); c++) assertEquals("", cell(r, c));
		});
	}

	@Test
	void controlCCopiesAndControlVPastesThroughClipboard() throws Exception
	{
		edt(() -> {
			putBlock();
			jt.changeSelection(0, 0, false, false);
			jt.changeSelection(1, 1, false, true);
			key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
			assertEquals("1\t2\n3\t4\n", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
			// Pasting the 2x2 block at (3,2) fills rows 3 and 4; writing to row 4 grows the table
			// to six rows.
			jt.changeSelection(3, 2, false, false);
			key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
			assertEquals("1", cell(3, 2));
			assertEquals("2", cell(3, 3));
			assertEquals("3", cell(4, 2));
			assertEquals("4", cell(4, 3));
			assertEquals(6, jt.getRowCount());
			// a block that runs past the read-only column leaves it alone
			jt.changeSelection(0, 3, false, false);
			// The second column of the block would land in column 4, which isCellEditable refuses,
			// so only column 3 is written.
			key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
			assertEquals("1", cell(0, 3));
			assertEquals("", cell(0, 4));
		});
	}

	@Test
	void aboutShowsVersionAndCloses() throws Exception
	{
		SwingUtilities.invokeLater(() -> data.commandPanel.about.doClick());
		AboutBox ab = dialog(AboutBox.class);
		edt(() -> {
			JLabel text = (JLabel) ab.getContentPane().getComponent(0);
			assertTrue(text.getText().contains("iHOMA2 Version 8.8.2.R2"));
			ab.ok.doClick();
			assertFalse(ab.isShowing());
		});
	}

	@Test
	void organSliderMovesCurveLabelAndCalc() throws Exception
	{
		edt(() -> {
			Kidneys k = tab(6);
			put(0, 0, "6");
			put(0, 1, "54.24");
			data.commandPanel.doHOMA.doClick();
			// s1 keeps the default curve and s2 shows the moved one, each with 70 points.
			k.jsb3.setValue(50);
			assertEquals(2, k.allSeries.getSeriesCount());
			assertEquals(70, k.s2.getItemCount());
			assertNotEquals(k.s1.getY(20), k.s2.getY(20));
			String label = relAbs(k.jsb3).getText();
			assertTrue(label.contains("Rel:50%") && label.contains("Abs:8.50"), label);
			put(1, 0, "6");
			put(1, 1, "54.24");
			data.commandPanel.doHOMA.doClick();
			// Row 1, calculated after the move, differs from row 0 calculated before it, and its
			// settings record the new slider value.
			assertNotEquals(cell(0, 3), cell(1, 3));
			assertTrue(cell(1, 4).contains("Rt=50.00"));
		});
	}

	@Test
	void sensitivityStaysInCurveWhenOtherSlidersMove() throws Exception
	{
		edt(() -> {
			Liver l = tab(4);
			Periphery pe = tab(5);
			l.jsb5.setValue(150);
			pe.jsb5.setValue(150);
			Number liverY = l.s2.getY(20), periY = pe.s2.getY(20);
			// Moving another slider away and back must leave the sensitivity part of the curve as
			// it was.
			l.jsb1.setValue(120);
			l.jsb1.setValue(100);
			pe.jsb1.setValue(120);
			pe.jsb1.setValue(100);
			assertEquals(liverY, l.s2.getY(20));
			assertEquals(periY, pe.s2.getY(20));
		});
	}

	@Test
	void kidneySlidersAtZeroGiveFiniteCurve() throws Exception
	{
		edt(() -> {
			Kidneys k = tab(6);
			k.jsb2.setValue(0);
			// With jsb2 at zero every point is 0; with jsb1 at zero every point is 0.1. Either way
			// the calculation still gives a positive glucose.
			for (int i = 0; i < 70; i++) assertEquals(0, k.s2.getY(i).doubleValue(), 1e-12);
			k.jsb2.setValue(100);
			k.jsb1.setValue(0);
			for (int i = 0; i < 70; i++) assertEquals(0.1, k.s2.getY(i).doubleValue(), 1e-12);
			calcFromBS("100", "100");
			assertTrue(Double.parseDouble(cell(0, 0)) > 0, cell(0, 0));
		});
	}

	@Test
	void glucoseInKidneyStepReturnsMinus999() throws Exception
	{
		edt(() -> {
			Kidneys k = tab(6);
			// the excretion curve steps up where its line joins the curve, near glucose 18.9
			k.jsb2.setValue(150);
			calcFromBS("23", "17");
			// -999 is what the table shows when no glucose can be returned.
			assertEquals("-999", cell(0, 0));
		});
	}

	@Test
	void resetModelPutsSlidersBackAt100() throws Exception
	{
		edt(() -> {
			Kidneys k = tab(6);
			Liver l = tab(4);
			k.jsb3.setValue(50);
			l.jsb1.setValue(150);
			data.commandPanel.resetSliders.doClick();
			// The tabs are fetched again after the reset, because the reset may replace the organ
			// panels.
			k = tab(6);
			l = tab(4);
			assertEquals(100, k.jsb3.getValue());
			assertEquals(100, l.jsb1.getValue());
			assertEquals(9, tabs.getTabCount());
			assertTrue(prog.getVariableSettingString().contains("L1=100.00  L2"));
		});
	}

	@Test
	void calcHomagramRedrawsAfterSliderMoves() throws Exception
	{
		edt(() -> {
			List<Number> before = homagramLine(3);
			Panc p = tab(7);
			p.jsb2.setValue(150);
			HOMAgram h = tab(8);
			// Moving a slider alone does not redraw the Homagram; the Update button does. The
			// renderer on column 4 must still be there afterwards.
			h.commandPanel.updateHOMAgram.doClick();
			assertEquals(11, h.allSeries.getSeriesCount());
			assertNotEquals(before, homagramLine(3));
			assertInstanceOf(TextAreaRenderer.class, jt.getCellRenderer(0, 4));
		});
	}

	@Test
	void noGlucoseBalanceReturnsMinus999() throws Exception
	{
		edt(() -> {
			Liver l = tab(4);
			// With this liver setting, B=25 and S=25 give no balance, so both glucose and insulin
			// show -999.
			l.jsb1.setValue(200);
			calcFromBS("25", "25");
			assertEquals("-999", cell(0, 0));
			assertEquals("-999", cell(0, 1));
		});
	}

	@Test
	void drugCheckBoxesMoveTheirSliders() throws Exception
	{
		edt(() -> {
			Liver l = tab(4);
			Periphery pe = tab(5);
			Panc p = tab(7);
			assertTrue(SwingUtilities.isDescendingFrom(data.commandPanel.chkTZD, data.commandPanel));
			assertTrue(SwingUtilities.isDescendingFrom(data.commandPanel.chkSulph, data.commandPanel));
			// Each click toggles the check box. TZD sets liver and periphery jsb5 to 130 and 170,
			// and unticking puts both back at 100.
			data.commandPanel.chkTZD.doClick();
			assertEquals(130, l.jsb5.getValue());
			assertEquals(170, pe.jsb5.getValue());
			data.commandPanel.chkTZD.doClick();
			assertEquals(100, l.jsb5.getValue());
			assertEquals(100, pe.jsb5.getValue());
			data.commandPanel.chkSulph.doClick();
			assertEquals(140, p.jsb2.getValue());
			assertEquals(70, p.jsb4.getValue());
		});
	}
}
