/*
 * Opens a window that shows a list of observations in a paged, sortable table and can export the
 * same data to a CSV file. The constructor wraps a TransposedObservationsModel in a page model and
 * adds a page navigation bar. It also ties the page size to the viewport height, so each page
 * fills the visible area after a resize. The save action writes a header row into a string buffer:
 * a time column, then one column per ID. It follows with one row per observation, saves the buffer
 * as UTF-8, and offers to open the file.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.DefaultPageTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.models.TransposedObservationsModel;
import com.evreto.dream.console.renderers.ExceptionRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.views.analysis.AnalysisHelper;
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
 * Raw Observations grid
 */
public class ObservationsForm extends JFrame {

	/**
	 * Column IDs; position i here matches value index i in each observation during export.
	 */
	private List<ID> header;
	private List<TObservation> data;
	private Localizer i18n = Context.getLocalizer();

	/**
	 * Creates new form ObservationsForm
	 */
	public ObservationsForm(List<ID> header, List<TObservation> data) {
		this.header = header;
		this.data = data;

		initComponents();

		Images images = Context.getImages();
		saveButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
		// Export is enabled only when there is at least one observation.
		saveButton.setEnabled(data.size() > 0);

		// Automatically update cell content visibility and page size
		// according to table viewport
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// cancel cell content visibility when scroll-bar is adjusting
				table.setCellContentVisible(!e.getValueIsAdjusting());
			}

		});

		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// The page size is the number of whole rows the viewport can show; e.g. a
				// 430-pixel viewport with 20-pixel rows gives 21 rows, and paging restarts at the
				// first page.
				int rowCount = scrollPane.getViewport().getHeight() / table.getRowHeight();
				// The table's model may be wrapped by other layers, so the paging model is
				// searched for by interface; nothing happens if none is found.
				PageNavigationSupport pageNavigationSupport
                        = (PageNavigationSupport) TableModelWrapperUtils.getActualTableModel(table.getModel(), PageNavigationSupport.class);
                if (pageNavigationSupport != null) {
                    pageNavigationSupport.setPageSize(rowCount);
                    pageNavigationSupport.setCurrentPage(0);
                }
			}
		});

		TransposedObservationsModel model = new TransposedObservationsModel();
		model.setData(header, data);
		DefaultPageTableModel pagingModel = new DefaultPageTableModel(model);
		
		// Fixed row height that the resize handler divides the viewport height by.
		table.setRowHeight(20);
		table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 25));

		// Only the paging wrapper is given to the table; the navigation bar created next moves
		// through its pages.
		table.setModel(pagingModel);
		PageNavigationBar pageNavigationBar = new PageNavigationBar(table);
		pageNavigationBar.setName("tablePageNavigationBar");
		CellConstraints cc = new CellConstraints();
		controlPanel.add(pageNavigationBar, cc.xy(3, 1));
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Replaces the packed size with half the screen in each direction, then centres the
		// window.
		setSize(screenSize.width / 2, screenSize.height / 2);
		JideSwingUtilities.globalCenterWindow(this);
	}

	private Logger log = Logger.getLogger(getClass());
	
	private void saveButtonActionPerformed(ActionEvent e) {
		// null means the user cancelled the chooser, so nothing is written.
		File file = Dialogs.chooseWritableFileForOutput("CSV files", "csv", "observations.csv");
		if (file == null) {
			return;
		}
		log.info(String.format("Exporting observations to %s", file));
		
		StringBuilder sb = new StringBuilder();
		
		// Rows go to an in-memory buffer first, and the file is written only after every row is
		// formatted, so an error while formatting leaves the file untouched.
		try(CSVPrinter printer = new CSVPrinter(sb, CSVFormat.EXCEL)) {
			// byte order mark at the beginning so Excel reads the file as UTF-8
			sb.append('\ufeff');
			
			// header
			printer.print(i18n.getString("Analysis.common.export.header.time"));
			
			for(ID id : header) {
				printer.print(Helper.id2dispay(id, true));
			}
			printer.println();

			// records
			for(TObservation o : data) {
				// The time column is formatted by AnalysisHelper with the given date pattern.
				printer.print(AnalysisHelper.deviceTime2string(o.getTime(), "DD-MM-YYYY hh:mm:ss"));
				// Reads exactly header.size() values per observation by position, so each
				// observation must hold at least that many values.
				for(int i = 0; i < header.size(); i++) {
					float value = o.getValue(i);
					// NaN values become empty cells rather than text.
					if (Float.isNaN(value)) {
						printer.print("");
					} else {
						printer.print(FloatConverter.toString(o.getValue(i)));
					}
				}
				printer.println();
			}
			
			FileUtils.write(file, sb.toString(), "UTF-8");
			log.info("export done");
			
			// Asks whether to open the exported file; only a Yes answer opens it.
			if (OptionPane.showConfirmDialog(Context.getMainWindow(), 
					String.format(i18n.getString("ObservationsForm.message.exportDone"), file.getAbsolutePath()), 
					Context.getLocalizer().getString("msg.common.CONFIRM"), 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				Helper.openExcelFile(file);				
			}

		} catch(Exception ex) {
			// Any failure in formatting, writing or opening is logged and shown to the user
			// instead of being thrown on.
			Logger.getLogger(getClass()).error(ex.getMessage(), ex);
			ExceptionRenderer.display(ex);
		}

	}


    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        controlPanel = new JPanel();
        saveButton = new JButton();
        scrollPane = new JScrollPane();
        table = new SortableTable();
        CellConstraints cc = new CellConstraints();

        //---- this ----
        setIconImage(null);
        Container contentPane = getContentPane();
        // Five rows (margin, control bar, gap, growing table area, margin) inside 5dlu side
        // margins.
        contentPane.setLayout(new FormLayout(
            "5dlu, default:grow, 5dlu",
            "5dlu, default, $lgap, fill:default:grow, 5dlu"));

        //======== controlPanel ========
        {
            // The save button sits on the left; the page navigation bar is added later into the
            // right-aligned third column.
            controlPanel.setLayout(new FormLayout(
                "default, $glue, right:default:grow",
                "default"));

            //---- saveButton ----
            saveButton.addActionListener(new ActionListener() {
                @Override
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
        // Title and button text are set before pack so they count toward the packed size.
        initComponentsI18n();
        pack();
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization //GEN-END:initComponents
    }

    private void initComponentsI18n() {
        // JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initComponentsI18n
        ResourceBundle bundle = i18n.getBundle();
        setTitle(bundle.getString("ObservationsForm.this.title"));
        saveButton.setText(bundle.getString("ObservationsForm.saveButton.text"));
        // JFormDesigner - End of component i18n initialization //GEN-END:initComponentsI18n
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel controlPanel;
    private JButton saveButton;
    private JScrollPane scrollPane;
    private SortableTable table;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
