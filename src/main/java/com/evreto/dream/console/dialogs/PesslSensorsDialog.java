/*
 * Builds a dialog that lists the sensors of one station in a table and lets the user pick rows,
 * then confirm or cancel. The table is backed by a PesslStationModel that starts from the given
 * mapping and is filled later, when the PesslSensorsPrompt callback supplies the station's
 * sensors. OK and Enter set accepted and dispose the dialog; Cancel, Escape and a failed prompt
 * clear it and dispose. Callers then read isAccepted, getMapping or getSelectedSensors.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.internal.StringMap;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.MultilineLabel;
import com.evreto.commons.types.DeviceType;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.actions.PesslSensorsPrompt;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.PesslSensorModel;
import com.evreto.dream.console.models.PesslStationModel;
import com.evreto.dream.console.renderers.IconizedTableHeaderRenderer;
import com.evreto.dream.console.renderers.PaddedTableCellRenderer;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.Tooltips;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class PesslSensorsDialog extends JDialog
{
	/**
	 * Resolved from Context at field initialisation, so it is ready before any constructor calls
	 * init.
	 */
	private Localizer			i18n = Context.getBean( Localizer.class );

	/**
	 * Written only by the OK and Cancel handlers; it stays false until one of them runs.
	 */
	private boolean				accepted;

	private PesslStationModel	model;
	private String				stationID;
	/**
	 * Null only when the monikers constructor is used. That null reaches the model and also
	 * switches the assist text in init.
	 */
	private Map<String, SensorType>	mapping;
	/**
	 * Set only by the monikers constructor. When it is null, the prompt callback skips
	 * preselection.
	 */
	private List<String>		monikers;

	public PesslSensorsDialog( String stationID )
	{
		// The null owner is cast to Dialog so the compiler picks the JDialog(Dialog) overload.
		super( ( Dialog ) null );
		this.stationID = stationID;
		// An empty map rather than null, so the default assist text is kept.
		this.mapping = Maps.newHashMap();
		init();
	}

	public PesslSensorsDialog( String stationID, List<String> monikers )
	{
		super( ( Dialog ) null );
		this.stationID = stationID;
		this.monikers = monikers;
		init();
	}

	public PesslSensorsDialog( String stationID, Map<String, SensorType> mapping )
	{
		super( ( Dialog ) null );
		this.stationID = stationID;
		this.mapping = mapping;
		init();
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public List<PesslSensorModel> getMapping()
	{
		// Returns the model's mapping only after OK or Enter; any other close yields a fresh empty
		// list.
		return accepted ? model.getMapping() : Lists.newArrayList();
	}

	public List<PesslSensorModel> getSelectedSensors()
	{
		// Reads the live table selection whether or not the dialog was accepted, passing each
		// selected row index to the model unchanged.
		List<PesslSensorModel> list = Lists.newArrayList();
		for( int row : table.getSelectedRows() ) {
			list.add( model.getPesslSensorModel( row ) );
		}
		return list;
	}

	private void init()
	{
		// Must run first, because it creates table, assistLabel and okButton, which every later
		// step uses.
		initComponents();

		if( mapping == null ) {
			// Replaces the default text that initComponentsI18n set a moment earlier.
			assistLabel.setText( i18n.getString( "PesslSensorsDialog.assistLabel2.text" ) );
		}

		model = new PesslStationModel( stationID, mapping );

		table.setModel( model );
		table.getTableHeader().setReorderingAllowed( false );
		table.setColumnSelectionAllowed( false );
		table.setRowSelectionAllowed( true );
		// Editing starts only on a double click, so a single click just selects the row.
		table.setClickCountToStart( 2 );
		table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		table.setNonContiguousCellSelection( false );
		table.setRowHeight( 28 );

		JTableHeader header = table.getTableHeader();
		header.setReorderingAllowed( false );
		// Header height is set to the 28-pixel row height, and its width to the sum of the column
		// widths.
		header.setPreferredSize( new Dimension( table.getColumnModel().getTotalColumnWidth(), table.getRowHeight() ) );

		table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
		{
			@Override
			public void valueChanged( ListSelectionEvent e )
			{
				// Reacts only once the selection has settled. OK becomes enabled when at least one
				// row is selected and disabled when none are.
				if( !e.getValueIsAdjusting() ) {
					okButton.setEnabled( table.getSelectedRowCount() > 0 );
				}
			}
		} );

		KeyStroke enter = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
		// Bound in the ancestor-of-focused-component map, so Enter and Escape work while focus is
		// anywhere inside the table.
		table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( enter, "enterAction" );
		table.getActionMap().put( "enterAction", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				okButtonActionPerformed( null );
			}
		} );

		KeyStroke escape = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
		table.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( escape, "escapeAction" );
		table.getActionMap().put( "escapeAction", new AbstractAction()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				cancelButtonActionPerformed( null );
			}
		} );

		// Set column renderers:
		Images images = Context.getImages();
		TableCellRenderer tcr = new PaddedTableCellRenderer();
		IconizedTableHeaderRenderer hr1 = new IconizedTableHeaderRenderer( images.getIconFor( DeviceType.DREAM, 16, true ) );
		TableColumnModel cm = table.getColumnModel();

		for( int i = 0; i < cm.getColumnCount(); i++ ) {
			// Only column 8 gets the icon header. Passing null to the other columns leaves the
			// table's default header renderer in place, and every column shares the one padded
			// cell renderer.
			cm.getColumn( i ).setHeaderRenderer( ( i == 8 ) ? hr1 : null );
			cm.getColumn( i ).setCellRenderer( tcr );
		}

		// Equal min and max widths fix column 0 at 30 pixels.
		cm.getColumn( 0 ).setMaxWidth( 30 );
		cm.getColumn( 0 ).setMinWidth( 30 );

		// Prompt user:
		new PesslSensorsPrompt( stationID, ( JComponent ) getContentPane() )
		{
			@Override
			protected void callback( List<StringMap> sensors, String tooltip )
			{
				// Runs when the prompt delivers the sensor list. The model is filled first, so the
				// title and the moniker lookups read prepared data.
				table.requestFocus();

				model.prepare( sensors );
				setTitle( model.getStationID() );

				// Mark those already selected:
				if( monikers != null ) {
					for( String moniker : monikers ) {
						// Each moniker adds a one-row interval to the selection and scrolls to its
						// row, so several monikers build a multi-row selection and the last one
						// ends up in view.
						int row = model.moniker2row( moniker );
						table.getSelectionModel().addSelectionInterval( row, row );
						table.scrollRectToVisible( table.getCellRect( row, 0, true ) );
					}
				}

				assistLabel.setToolTipText( tooltip );
				Tooltips.forceTooltip( assistLabel );
			}

			@Override
			protected void failed( Exception error )
			{
				// A failed load closes the dialog as cancelled, then reports the wrapped cause's
				// message if there is one, otherwise the error's own message.
				cancelButtonActionPerformed( null );
				Dialogs.nack2( error.getCause() != null ? error.getCause().getMessage() : error.getMessage() );
			}
		}.execute();

		// Display:
		setPreferredSize( new Dimension( 860, 560 ) );

		// Packs again, because the 860 by 560 preferred size set just above replaces the size from
		// the first pack in initComponents.
		pack();
		setLocationRelativeTo( getOwner() );
	}

	private void okButtonActionPerformed( ActionEvent e )
	{
		// Also reached from the Enter binding, which passes null; the event is never read.
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed( ActionEvent e )
	{
		accepted = false;
		dispose();
	}

	private void initComponents()
	{
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		panel1 = new JPanel();
		label1 = new JLabel();
		assistLabel = new MultilineLabel();
		scrollPane1 = new JScrollPane();
		table = new CellSpanTable();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		CellConstraints cc = new CellConstraints();

		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );

		dialogPane.setBorder( Borders.DIALOG_BORDER );
		dialogPane.setLayout( new BorderLayout() );

		// One growing column. Row 1 holds the icon and assist panel, row 3 holds the table and
		// absorbs extra height, and rows 2 and 4 are gaps.
		contentPanel.setLayout( new FormLayout( "default:grow", "default, $lgap, fill:default:grow, $lgap, default" ) );

		panel1.setLayout( new FormLayout( "default, $rgap, default:grow", "default, $lgap" ) );

		label1.setIcon( new ImageIcon( getClass().getResource( "/icons/pessl-16.png" ) ) );
		panel1.add( label1, cc.xy( 1, 1 ) );

		// Clears only the italic bit of the current style, so a bold style is kept.
		assistLabel.setFont( assistLabel.getFont().deriveFont( assistLabel.getFont().getStyle() & ~Font.ITALIC ) );
		panel1.add( assistLabel, cc.xy( 3, 1 ) );
		contentPanel.add( panel1, cc.xy( 1, 1 ) );

		scrollPane1.setViewportView( table );
		contentPanel.add( scrollPane1, cc.xy( 1, 3 ) );
		dialogPane.add( contentPanel, BorderLayout.CENTER );

		buttonBar.setBorder( Borders.BUTTON_BAR_GAP_BORDER );
		// The glue column takes the spare width and pushes OK and Cancel to the right, into
		// columns 2 and 4.
		buttonBar.setLayout( new FormLayout( "$glue, $button, $rgap, $button", "pref" ) );

		okButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				okButtonActionPerformed( e );
			}
		} );
		buttonBar.add( okButton, cc.xy( 2, 1 ) );

		cancelButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				cancelButtonActionPerformed( e );
			}
		} );
		buttonBar.add( cancelButton, cc.xy( 4, 1 ) );
		dialogPane.add( buttonBar, BorderLayout.SOUTH );
		contentPane.add( dialogPane, BorderLayout.CENTER );

		// Sets the title, assist text and button labels from the bundle. init may later override
		// the assist text and the title.
		initComponentsI18n();
		pack();
		setLocationRelativeTo( getOwner() );
	}

	private void initComponentsI18n()
	{
		ResourceBundle bundle = i18n.getBundle();
		setTitle( bundle.getString( "PesslSensorsDialog.this.title" ) );
		assistLabel.setText( bundle.getString( "PesslSensorsDialog.assistLabel.text" ) );
		okButton.setText( bundle.getString( "PesslSensorsDialog.okButton.text" ) );
		cancelButton.setText( bundle.getString( "PesslSensorsDialog.cancelButton.text" ) );
	}

	private JPanel			dialogPane;
	private JPanel			contentPanel;
	private JPanel			panel1;
	private JLabel			label1;
	private MultilineLabel	assistLabel;
	private JScrollPane		scrollPane1;
	private CellSpanTable	table;
	private JPanel			buttonBar;
	private JButton			okButton;
	private JButton			cancelButton;
}
