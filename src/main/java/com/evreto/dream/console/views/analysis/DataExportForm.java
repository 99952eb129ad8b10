/*
 * Shows a list of observations as a paged table and exports them to a CSV file on request. The
 * constructor builds the designer layout first, then wraps a TransposedModel in a paging model and
 * adds a navigation bar. A resize listener keeps the page size equal to the number of rows that
 * fit the viewport. The save action writes one header row and one row per observation, then offers
 * to open the file.
 */
package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.DefaultPageTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.data.TObservation;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Displays a form containing observations prior to export
 * 
 */
public class DataExportForm extends JFrame 
{
    private List<String> header;
    private List<TObservation> data;
    private String dtf = "DD-MM-YYYY hh:mm:ss";
    private Localizer i18n = Context.getLocalizer();
    private Logger log = Logger.getLogger(this.getClass().getName());

    /**
	 * Creates a new form
	 * @param header column headers
	 * @param data list of observations to export
	 */
	public DataExportForm(List<String> header, List<TObservation> data)
    {
		// Uses the same default pattern as the field initializer, so both constructors format
		// times the same way.
		this(header, data, "DD-MM-YYYY hh:mm:ss");
    }

    /**
	 * Creates a new form
	 * @param header column headers
	 * @param data list of observations to export
     * @param dtf date time format to use
	 */
	public DataExportForm(List<String> header, List<TObservation> data, String dtf)
    {
        this.dtf = dtf;
 		this.header = header;
 		this.data = data;
		initComponents();

		// An empty observation list leaves nothing to export, so the save button is disabled.
		saveButton.setEnabled(data.size() > 0);

		// hide cell content while the scroll bar is being dragged
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				table.setCellContentVisible(!e.getValueIsAdjusting());
			}
		});
		// set the table to show the number of rows that fit the window area
		scrollPane.addComponentListener(new ComponentAdapter() 
		{
			public void componentResized(ComponentEvent e) 
			{
				// Integer division drops a partial row: a 500-pixel viewport with 20-pixel rows
				// gives 25 rows per page, and a viewport shorter than one row gives 0.
				int rowCount = scrollPane.getViewport().getHeight() / table.getRowHeight();
				// The table's model may sit inside other wrappers, so the paging layer is searched
				// for rather than cast directly; if no paging layer is found, nothing changes.
				PageNavigationSupport pageNavigationSupport = (PageNavigationSupport)TableModelWrapperUtils.getActualTableModel(table.getModel(), PageNavigationSupport.class);
				if (pageNavigationSupport != null)
				{
					pageNavigationSupport.setPageSize(rowCount);
					// Changing the page size changes the page count, so the view returns to the
					// first page to stay within range.
					pageNavigationSupport.setCurrentPage(0);
				}
			}
		});

		// display - load data
		TransposedModel model = new TransposedModel(dtf);
		model.setData(header, data);
		
		DefaultPageTableModel pagingModel = new DefaultPageTableModel(model);
		
		// The resize listener divides by this height, so it must be set before the first resize
		// event.
		table.setRowHeight(20);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));
		table.setModel(pagingModel);

		// set navigation bar
		PageNavigationBar pageNavigationBar = new PageNavigationBar(table);
		pageNavigationBar.setName("tablePageNavigationBar");
		
		CellConstraints cc = new CellConstraints();
		// Column 3 of the control panel is the right-aligned column left empty by the designer
		// layout.
		controlPanel.add(pageNavigationBar, cc.xy(3, 1));

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Overrides the size from pack(); a 1920x1080 screen gives a 960x540 window.
		setSize(screenSize.width / 2, screenSize.height / 2);

		JideSwingUtilities.globalCenterWindow(this);
    }

	private void saveButtonActionPerformed(ActionEvent e) 
	{
		File file = Dialogs.chooseWritableFileForOutput(i18n.getString("Analysis.common.message.fileTypes"), "csv", "consumptions.csv");
		if (file == null)
			return;
		
		log.info(String.format("Exporting data to %s", file));
		
		// write the data
		StringBuilder sb = new StringBuilder();
		// All output goes into the buffer, and try-with-resources closes the printer even when a
		// step throws.
		try(CSVPrinter printer = new CSVPrinter(sb, CSVFormat.EXCEL))
		{
			// The mark is appended to the buffer before any field is printed, so it becomes the
			// file's first character.
			sb.append('\ufeff'); // UTF-8 BOM
			// The first column holds each observation's time; the remaining columns follow the
			// header order.
			printer.print(i18n.getString("Analysis.common.export.header.time"));
			for (String id: header)
				printer.print(id);
			printer.println();
			
			for (TObservation o: data)
			{
				printer.print(AnalysisHelper.deviceTime2string(o.getTime(), dtf));
				// Value index i pairs with header entry i, so every row has exactly header.size()
				// value cells after the time.
				for (int i = 0; i < header.size(); i++)
				{
					float value = o.getValue(i);
					// A NaN value is written as an empty cell rather than as text.
					if (Float.isNaN(value))
						printer.print("");
					else
						printer.print(FloatConverter.toString(o.getValue(i)));
				}
				printer.println();
			}
			// The file is written only after the whole buffer is built, so a failure while
			// printing leaves the file untouched.
			FileUtils.write(file, sb.toString(), "UTF-8");
			log.info("export done");
			
			// Only a Yes answer opens the exported file; any other answer just closes the dialog.
			if (OptionPane.showConfirmDialog(Context
				.getMainWindow(), 
				String.format(i18n.getString("AnalysisObservationsForm.message.exportDone"), file.getAbsolutePath()), 
				Context.getLocalizer().getString("msg.common.CONFIRM"), 
				JOptionPane.YES_NO_OPTION, 
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				Helper.openExcelFile(file);
			}		
		}
		catch (Exception ex)
		{
			// Any failure, including one from the file write or the open attempt, is logged and
			// shown to the user instead of being thrown further.
			log.error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
	private void initComponents() {
		controlPanel = new JPanel();
		saveButton = new JButton();
		scrollPane = new JScrollPane();
		table = new SortableTable();

		CellConstraints cc = new CellConstraints();

		//======== this ========
		setIconImage(new ImageIcon(getClass().getResource("/icons/schedule.png")).getImage());
		Container contentPane = getContentPane();
		// Row 2 holds the control panel, and row 4 grows to give the table all remaining height.
		contentPane.setLayout(new FormLayout(
			"5dlu, default:grow, 5dlu",
			"5dlu, default, $lgap, fill:default:grow, 5dlu"));

		//======== controlPanel ========
		{
			// The glue column keeps the save button on the left and pushes the navigation bar to
			// the right.
			controlPanel.setLayout(new FormLayout(
				"default, $glue, right:default:grow",
				"default"));

			//---- saveButton ----
			saveButton.setIcon(new ImageIcon(getClass().getResource("/icons/save.gif")));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			controlPanel.add(saveButton, cc.xy(1, 1));
		}
		contentPane.add(controlPanel, cc.xy(2, 2));

		//======== scrollPane ========
		{
			scrollPane.setViewportView(table);
		}
		contentPane.add(scrollPane, cc.xy(2, 4));
		// The size computed by pack() is later replaced by the constructor's half-screen size.
		pack();
		setLocationRelativeTo(getOwner());

		initComponentsI18n();
	}

	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		// Texts come from the localizer's bundle, so a missing key makes getString throw during
		// construction.
		setTitle(bundle.getString("AnalysisObservationsForm.this.title"));
		saveButton.setText(bundle.getString("AnalysisObservationsForm.saveButton.text"));
	}// JFormDesigner - End of component initialization  //GEN-END:initComponents

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel controlPanel;
	private JButton saveButton;
	private JScrollPane scrollPane;
	private SortableTable table;
	// JFormDesigner - End of variables declaration  //GEN-END:variables

}
