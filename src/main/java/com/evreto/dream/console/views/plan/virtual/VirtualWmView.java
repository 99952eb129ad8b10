/*
 * Shows the virtual water meters of the current target in an editable table, next to a formula
 * pane for the selected meter. prepareToDisplay builds the widgets and models once. activate then
 * lays out the split pane, refreshes the model and subscribes the annotated handlers to the event
 * bus. VWM_CHANGED events collect edited fields in a shared change set, which enables Save and
 * Undo. Save validates the model and writes that set with SaveFieldsAction; Undo, reconnection and
 * target changes read it back with ReadFieldsAction. Selecting a row loads that meter into the
 * formula model, whose text is shown above the formula table.
 */
package com.evreto.dream.console.views.plan.virtual;

import com.google.common.collect.Sets;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.StyledLabel;
import com.evreto.commons.idd.ImageField;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.idd.IDD;
import com.evreto.controllers.dream.model.VirtualWaterMeter;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.actions.ReadFieldsAction;
import com.evreto.dream.console.actions.SaveFieldsAction;
import com.evreto.dream.console.commands.CommandListenerAdapter;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.help.HelpBalloon;
import com.evreto.dream.console.renderers.StyledTextCellRenderer;
import com.evreto.dream.console.utils.AnimatedOverlayDecorator;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;
import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;
import org.jdesktop.swingx.border.DropShadowBorder;

public class VirtualWmView extends ConsoleView {

    private Logger log = Logger.getLogger(getClass());
    /**
     * Fields edited since the last save or read-back. Created in prepareToDisplay, filled by
     * handleFieldChange, handed to SaveFieldsAction or ReadFieldsAction, and cleared once they
     * finish; isDirty is true whenever it is non-empty.
     */
    private Set<ImageField> changes;
    private VirtualWmModel model;
    private FormulaModel formulaModel;
    private HelpBalloon helpBalloon;

    @Override
    public void prepareToDisplay() {
    	// Once built, later displays only refresh through activate(true) instead of rebuilding
    	// widgets and models.
    	if ( prepared ) {
    		activate(true); return;
    	}
        
    	// Creates every widget field, so it must run before anything below that touches them, such
    	// as the HelpBalloon built on helpButton.
    	initComponents();
    	initIcons(); //see initComponentsI18n() in case you add stuff here...
        
        helpBalloon = new HelpBalloon(helpButton, "virtual.html");
        
        // The change set and table model must exist before activate(true) further down, which
        // calls model.activate and repopulate.
        changes = Sets.newHashSet();
        model = new VirtualWmModel();
        table.setModel(model);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(false);
        table.setNonContiguousCellSelection(true);
        // Rows are twice the font size, e.g. a 12-point font gives 24 px rows; the header below is
        // given the same height.
        table.setRowHeight(table.getFont().getSize()*2);
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        // Editing starts on a double click, and Enter is also mapped to start editing whenever
        // focus is inside the table.
        table.setClickCountToStart(2);
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "startEditing");
        
        //ensure edit is terminated when focus is lost
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        
        // Selection drives the formula pane and the bus pulse; see TableSelectionListener.
        table.getSelectionModel().addListSelectionListener(new TableSelectionListener());
        
        StyledTextCellRenderer renderer = new StyledTextCellRenderer(table.getRowHeight());
        // Column 3 is drawn with the styled text renderer, sized to the row height.
        table.getColumnModel().getColumn(3).setCellRenderer(renderer);
        
        
        // Room for every row plus two more row heights, e.g. 5 rows of 24 px give 120 + 48 = 168
        // px; the width of 10 is only nominal.
        int height = (table.getRowCount()*table.getRowHeight()) + (table.getRowHeight()*2);
        setPreferredSize(new Dimension(10, height));
        
        formulaHolder.setBorder(new DropShadowBorder(Color.black, 10, 0.25f, 20, true, true, true, true));
        formulaTable.getTableHeader().setReorderingAllowed(false);
        formulaTable.setColumnSelectionAllowed(false);
        formulaTable.setRowSelectionAllowed(false);
        formulaTable.setNonContiguousCellSelection(false);
        formulaTable.setRowHeight(formulaTable.getFont().getSize()*2);
        // The formula table's header takes its height from the main table's row height, not from
        // its own.
        formulaTable.getTableHeader().setPreferredSize(new Dimension(formulaTable.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        formulaTable.getSelectionModel().addListSelectionListener(new FormulaTableSelectionListener());
        
        formulaModel = new FormulaModel();
        formulaTable.setModel(formulaModel);
        
        //buttons
        AnimatedOverlayDecorator.decorateAndAutoAnimate(saveButton, Context.getBean(Images.class).getImage("/icons/leak-red.png").getImage(), null, true);
        
        // prepared is set only after the first activate(true), so the early return above applies
        // from the second call on.
        activate(true);
        prepared = true;
    }
    
    @Override
    public void activate(boolean activate) {
    	// Activating rebuilds the layout, refreshes the model, repacks the columns and then
    	// subscribes the annotated handlers. Deactivating unsubscribes first, so bus events stop
    	// reaching this view before its model is deactivated.
    	log.debug("activate:" + activate);
    	if( activate ) {
    		repopulate(); 
            model.activate(activate);
            packColumns();
            AnnotationProcessor.process(this);
    	} else {
    		AnnotationProcessor.unprocess(this);
    		model.activate(activate);
    	}
    }

    private void packColumns() {
        TableColumnModel columnsModel = table.getColumnModel();
        // Column 0 is held at exactly 30 px; every other column is sized by Tables.packTable.
        columnsModel.getColumn(0).setMaxWidth(30);
        columnsModel.getColumn(0).setMinWidth(30);
        Tables.packTable(table, 2);
    }
    
    private void repopulate() {
        // In read-only mode only the meter table stays visible, and the four editing buttons are
        // disabled. The other branch shows both panes, with the table as the "vary" pane and the
        // formula pane as "flexible". It does not re-enable those buttons.
        if( Context.isReadOnly() ) {
            splitPane.removeAll();
            splitPane.addPane(tableHolder);
            splitPane.setProportions(new double[]{});
            removeButton.setEnabled(false);
            clearButton.setEnabled(false);
            saveButton.setEnabled(false);
            undoButton.setEnabled(false);
        } else {
            splitPane.removeAll();
            splitPane.add(tableHolder, "vary");
            splitPane.add(formulaHolder, "flexible");
        }
    }
    
	/**
     * True if any fields were changed in this perspective.
     */
    @Override
	public boolean isDirty() {
		return ! changes.isEmpty();
	}
    
    @Override
	public void saveAndYield(Perspective perspective, boolean save) {
    	// A null perspective does nothing. Otherwise a synthetic ActionEvent carries the
    	// perspective as its source, so the save or undo success callback navigates to it once it
    	// has finished.
    	if ( perspective == null ) return;
    	if( save ) 
    		saveButtonActionPerformed( new ActionEvent(perspective, 0, null) );
    	else
    		undoButtonActionPerformed( new ActionEvent(perspective, 0, null) );
    }

    /**
     * Handle changes of locale.
     * Overrides {@link ConsoleView#handleLocaleChange(String, Locale)} so it can update header texts.
     */
    @Override
	@EventTopicSubscriber(topic = "CHANGE_LOCALE")
	public void handleLocaleChange(String topic, Locale locale) {
		// Reapplies the translated texts, then resets the model to the current target and repacks,
		// because new texts can change the column widths.
		initComponentsI18n();
		model.setTarget(Context.getCurrentTarget());
		packColumns();
	}
	
	@EventTopicSubscriber(topic = "VWM_CHANGED")
    public void handleFieldChange(String topic, ImageField field) {
		// A null field is ignored.
		if ( field == null ) return;
		// A formula field also marks the currently selected row as having a changed formula.
		if( field.getIndex() == IDD.VWM_FORMULA ) { //formula!
			model.setFormulaChange(table.getSelectedRow());
		}
        log.info(String.format("field %s (%s) changed in %s", field.toIddFormat(), i18n.getFieldName(field), Context.getDeviceName()));
        // Adding a field already in the set leaves the set unchanged, so repeated edits of one
        // field count once.
        changes.add(field);
        // Refreshes the formula text, since the change may have altered the selected meter's
        // formula.
        updateFormulaText();
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }
	
	@EventTopicSubscriber(topic="TARGET_CONNECTION")
	public void handleConnectivityEvent(String topic, ConnectivityEvent event) {
		// Events for other targets are ignored. For the current one, the pending fields are read
		// back. Only on success are the change set cleared, the buttons disabled and the view
		// refreshed.
		if ( ! event.isFor(Context.getCurrentTarget()) ) return; 
		new ReadFieldsAction(changes, new CommandListenerAdapter() {
			@Override public void commandFailed(Exception e) {
				log.error("failed reverting changes", e);
			}
			@Override public void commandHandled() {
				changes.clear();
				saveButton.setEnabled(false);
		        undoButton.setEnabled(false);
		        activate(true); //refresh view
			}
		}).execute();
	}
	
	@EventTopicPatternSubscriber(topicPattern="CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetChange(String topic, ID id) {
		// CHANGE_TARGET is always handled, but IMAGE_RELOADED only when it concerns the current
		// target.
		if( "IMAGE_RELOADED".equals(topic) && ! Context.isCurrentTarget(id) ) return;
		// Pending fields are read back into the target the model currently holds. The callback
		// only logs the outcome.
		new ReadFieldsAction(model.getTarget(), changes, new CommandListenerAdapter() {
			@Override public void commandFailed(Exception e) {
				log.error("failed reverting changes", e);
			}
			@Override public void commandHandled() {
				log.info("changes reverted");
			}
		}).execute();
		// Unlike the connectivity handler, the change set and buttons are reset right after the
		// action is started, not in its callback.
		changes.clear();
		saveButton.setEnabled(false);
        undoButton.setEnabled(false);
        activate(true);
    }
	
	//=========================================== Private ===========================================
	
	private void updateFormulaText() {
		formulaText.setText(formulaModel.getFormulaString());
	}
    
    private void saveButtonActionPerformed(final ActionEvent event) {
        try {
            // A validation failure shows its message and returns, leaving the change set and
            // buttons as they were.
            model.validate();
        } catch (Exception ex) {
            OptionPane.showMessageDialog(saveButton, ex.getMessage(), "Invalid parameters", JOptionPane.ERROR_MESSAGE);
            return;
        }
        log.info("saving changes to target");
        // Only the success path is handled here. After it, the model is prepared afresh, the
        // columns are repacked, and navigation follows only when the event came from saveAndYield
        // with a Perspective source.
        new SaveFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
                model.prepare();
                packColumns();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("virtual water meters saved");
                if( event.getSource() instanceof Perspective) {
                	Context.getNavigator().navigate((Perspective)event.getSource());
                }
            }
        }).execute();
    }

    private void undoButtonActionPerformed(final ActionEvent event) {
        log.info("undoing changes");
        // Reads the changed fields back from the target. On success, the view is reset the same
        // way as after a save.
        new ReadFieldsAction(changes, new CommandListenerAdapter() {
            @Override
            public void commandHandled() {
                changes.clear();
                model.prepare();
                packColumns();
                saveButton.setEnabled(false);
                undoButton.setEnabled(false);
                log.info("changes reverted");
                if( event.getSource() instanceof Perspective) {
                	Context.getNavigator().navigate((Perspective)event.getSource());
                }
            }
        }).execute();
    }
    
    private void removeButtonActionPerformed(final ActionEvent e) {
        int row = table.getSelectedRow();
        // Nothing happens without a selected row or without the user's confirmation.
        if( row < 0 ) return;
        if( ! Dialogs.confirm2(
                	(Component)e.getSource(),
                	i18n.getString("msg.common.CONFIRM3")) )
        	return;
        model.remove(row);
        // Save and Undo are enabled directly here; the change set itself only grows through
        // handleFieldChange.
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }
    
    private void clearButtonActionPerformed(final ActionEvent e) {
        if( ! Dialogs.confirm2(
        			(Component)e.getSource(),
        			i18n.getString("msg.common.CONFIRM3")) )
        	return;
        model.clear();
        saveButton.setEnabled(true);
        undoButton.setEnabled(true);
    }
    
    private void clearFormulaActionPerformed(final ActionEvent e) {
    	// Clears the formula of the meter in the formula pane. The table is repainted because its
    	// rows may show that formula.
    	formulaModel.clear();
    	table.repaint();
    }
    
    /** Pop the help balloon. */
	private void helpButtonActionPerformed(ActionEvent e) {
		helpBalloon.toggleDisplay();
	}
    
    /**
     * When the table's selection changes, issue a {@link BusEvents#pulse(Object)} for the selected water meter
     * and show its formula.
     */
    class TableSelectionListener implements ListSelectionListener {
    	
    	@Override
        public void valueChanged(ListSelectionEvent event) {
            // Intermediate adjusting events and an emptied selection are skipped, so only a
            // settled selection of a row is handled.
            if (event.getValueIsAdjusting()) {
                return;
            }
            if (table.getSelectionModel().isSelectionEmpty()) {
                return;
            }
            
            int row = table.getSelectedRow();
			VirtualWaterMeter meter = model.getMeter(row);
            // Every selected meter is pulsed on the bus, including in read-only mode.
            BusEvents.pulse(meter);
            
            if( ! Context.isReadOnly() ) {
                // A meter with no mode has no formula to edit: the pane is emptied, the title
                // shows only the base text, and clearing is disabled.
                if( meter.getMode() == null ) {
	                formulaModel.setVirtualMeter(null);
	                title.setText(i18n.getString("VirtualWmView.title.text"));
	                clearFormula.setEnabled(false);
	                formulaText.setText("");
	                updateUI();
	                return;
	            }
	            formulaModel.setVirtualMeter(meter);
	            updateFormulaText();
            }
            // In read-only mode the formula model is left untouched, yet the title still names the
            // meter and Clear is enabled.
            title.setText(i18n.getString("VirtualWmView.title.text") + " - " + meter.getName());
            clearFormula.setEnabled(true);
          }
    }
    
    /**
     * When the formula table's selection changes, issue a {@link BusEvents#pulse(Object)} for the selected meter.
     */
    class FormulaTableSelectionListener implements ListSelectionListener {
    	@Override
        public void valueChanged(ListSelectionEvent event) {
            if (event.getValueIsAdjusting()) {
                return;
            }
            if (formulaTable.getSelectionModel().isSelectionEmpty()) {
                return;
            }
	        int row = formulaTable.getSelectedRow();
	        // Pulses the meter behind the selected formula row, looked up in the formula model.
	        BusEvents.pulse(formulaModel.getMeter(row));
          }
    }
    
    /**
     * Each button gets its normal and its disabled icon from the same resource key.
     */
    private void initIcons() {
    	saveButton.setIcon(images.getIcon("/fonts/fa-save.16.90.90.90"));
    	saveButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-save.16.90.90.90"));

		undoButton.setIcon(images.getIcon("/fonts/fa-undo.16.90.90.90"));
		undoButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-undo.16.90.90.90"));

		removeButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		removeButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-trash-o.16.90.90.90"));

		clearButton.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));

		clearFormula.setIcon(images.getIcon("/fonts/fa-eraser.16.90.90.90"));
		clearFormula.setDisabledIcon(images.getDisabledIcon("/fonts/fa-eraser.16.90.90.90"));

		helpButton.setIcon(images.getIcon("/fonts/fa-info-circle.16.90.90.90"));
		helpButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-info-circle.16.90.90.90"));
    }


	/**
	 * Creates and lays out all the widgets. The table and formula panes are built here, but they
	 * are only placed in the split pane by repopulate. The translated texts are applied last.
	 */
	private void initComponents() {
		panel10 = new JPanel();
		saveButton = new JButton();
		undoButton = new JButton();
		removeButton = new JButton();
		clearButton = new JButton();
		helpButton = new JButton();
		splitPane = new JideSplitPane();
		formulaHolder = new JPanel();
		title = new JLabel();
		panel2 = new JPanel();
		formulaText = new StyledLabel();
		clearFormula = new JButton();
		scrollPane2 = new JScrollPane();
		formulaTable = new CellSpanTable();
		tableHolder = new JPanel();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setLayout(new FormLayout("5dlu, default:grow, 5dlu",
			"5dlu, default, $rgap, fill:default:grow, 5dlu"));

		//======== panel10 ========
		{
			// Columns: four button cells, each followed by a gap, fill columns 1-8, and column 9
			// grows. Save, Undo, Remove and Clear therefore sit at 1, 3, 5 and 7, while Help is
			// pushed right to column 11. Row 1 is a 10 px spacer.
			panel10.setLayout(new FormLayout(
				"4*(default, $lcgap), default:grow, $lcgap, default",
				"10px, default"));

			//---- saveButton ----
			saveButton.setEnabled(false);
			saveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					saveButtonActionPerformed(e);
				}
			});
			panel10.add(saveButton, cc.xy(1, 2));

			//---- undoButton ----
			undoButton.setEnabled(false);
			undoButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					undoButtonActionPerformed(e);
				}
			});
			panel10.add(undoButton, cc.xy(3, 2));

			//---- removeButton ----
			removeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeButtonActionPerformed(e);
				}
			});
			panel10.add(removeButton, cc.xy(5, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- clearButton ----
			clearButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					clearButtonActionPerformed(e);
				}
			});
			panel10.add(clearButton, cc.xy(7, 2, CellConstraints.DEFAULT, CellConstraints.TOP));

			//---- helpButton ----
			helpButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					helpButtonActionPerformed(e);
				}
			});
			panel10.add(helpButton, cc.xy(11, 2, CellConstraints.DEFAULT, CellConstraints.TOP));
		}
		add(panel10, cc.xy(2, 2));

		//======== splitPane ========
		{
			splitPane.setContinuousLayout(true);
			splitPane.setProportionalLayout(true);
			splitPane.setInitiallyEven(false);
		}
		add(splitPane, cc.xy(2, 4));

		//======== formulaHolder ========
		{
			formulaHolder.setPreferredSize(new Dimension(400, 493));
			// Rows: a 10dlu gap, the 20dlu title bar, a gap, the formula text line, a related gap,
			// and then the formula table, which takes the remaining height.
			formulaHolder.setLayout(new FormLayout(
				"10px, default:grow, 10px",
				"10dlu, 20dlu, 10dlu, default, $rgap, fill:default:grow"));

			//---- title ----
			title.setFont(new Font("Dialog", Font.PLAIN, 18));
			title.setForeground(Color.white);
			title.setHorizontalAlignment(SwingConstants.CENTER);
			title.setBackground(new Color(31, 79, 126));
			title.setOpaque(true);
			formulaHolder.add(title, cc.xy(2, 2, CellConstraints.DEFAULT, CellConstraints.FILL));

			//======== panel2 ========
			{
				// The formula text takes all spare width; the clear button sits in a fixed 28 px
				// column at its right.
				panel2.setLayout(new FormLayout(
					"default:grow, $lcgap, 28px",
					"fill:default:grow"));

				//---- formulaText ----
				formulaText.setLineWrap(true);
				// The formula text wraps over at most 10 rows.
				formulaText.setMaxRows(10);
				panel2.add(formulaText, cc.xy(1, 1));

				//---- clearFormula ----
				clearFormula.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						clearFormulaActionPerformed(e);
					}
				});
				panel2.add(clearFormula, cc.xy(3, 1, CellConstraints.DEFAULT, CellConstraints.FILL));
			}
			formulaHolder.add(panel2, cc.xy(2, 4));

			//======== scrollPane2 ========
			{
				scrollPane2.setViewportView(formulaTable);
			}
			formulaHolder.add(scrollPane2, cc.xy(2, 6));
		}

		//======== tableHolder ========
		{
			tableHolder.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

			//======== scrollPane1 ========
			{
				scrollPane1.setViewportView(table);
			}
			tableHolder.add(scrollPane1, cc.xy(1, 1));
		}

		//initialize field names and other I18N components
		initComponentsI18n();
	}

    /**
     * Called again on every locale change. The title is reset to its base text, so the meter name
     * that selection appends is dropped until the next selection.
     */
    private void initComponentsI18n() {
        ResourceBundle bundle = i18n.getBundle();
        
        //I18N: I18N components
        saveButton.setText(bundle.getString("VirtualWmView.saveButton.text"));
        undoButton.setText(bundle.getString("VirtualWmView.undoButton.text"));
        removeButton.setText(bundle.getString("VirtualWmView.removeButton.text"));
        clearButton.setText(bundle.getString("VirtualWmView.clearButton.text"));
        helpButton.setText(bundle.getString("VirtualWmView.helpButton.text"));
        title.setText(bundle.getString("VirtualWmView.title.text"));
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel panel10;
    private JButton saveButton;
    private JButton undoButton;
    private JButton removeButton;
    private JButton clearButton;
    private JButton helpButton;
    /**
     * Its contents are replaced by repopulate on every activation, according to read-only mode.
     */
    private JideSplitPane splitPane;
    private JPanel formulaHolder;
    private JLabel title;
    private JPanel panel2;
    private StyledLabel formulaText;
    private JButton clearFormula;
    private JScrollPane scrollPane2;
    private CellSpanTable formulaTable;
    private JPanel tableHolder;
    private JScrollPane scrollPane1;
    /**
     * The main meter table, backed by the VirtualWmModel and listened to by
     * TableSelectionListener.
     */
    private CellSpanTable table;
    // JFormDesigner - End of variables declaration  //GEN-END:variables

}
