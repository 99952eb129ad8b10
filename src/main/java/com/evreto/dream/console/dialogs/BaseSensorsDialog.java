/*
 * Runs a modal dialog for choosing an ordered list of base sensors from a pool, within count
 * limits and an optional one-per-type rule taken from the calculation type. The constructor fills
 * two list models: every given sensor goes into the available model, and then each base sensor is
 * moved into the selected model. Double-clicks move sensors between the two lists, and the
 * selected list can be reordered by dragging or with the Up and Down keys. OK copies the selected
 * model and sets the accepted flag before disposing, while Cancel and Escape only dispose, so
 * callers check isAccepted before reading getSensors.
 */
package com.evreto.dream.console.dialogs;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.controllers.dream.model.Sensor;
import com.evreto.controllers.dream.types.SensorCalculationType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.renderers.ObjectListRenderer;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.DeviceObject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.DropMode;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

public class BaseSensorsDialog extends JDialog {
	/**
	 * Field initializers run before the constructor body, so the localizer is ready when
	 * initComponents asks it for the resource bundle.
	 */
	private Localizer i18n = Context.getBean( Localizer.class );
	/**
	 * Only the OK path sets this, so it stays false after Cancel, Escape or closing the window.
	 */
	private boolean accepted;
	/**
	 * Stays null until OK is pressed, so getSensors returns null for a dialog that was not
	 * accepted.
	 */
	private List<Sensor> selected;
	/**
	 * Lower bound on the selected count, checked only to enable the OK button.
	 */
	private int min;
	/**
	 * Upper bound, checked only when adding, through isMaxSelected.
	 */
	private int max;
	private boolean unique;

	public BaseSensorsDialog( List<Sensor> sensors, List<Sensor> baseSensors, SensorCalculationType calc ) {
		super( ( Frame ) null );
		this.min = calc.getMin();
		this.max = calc.getMax();
		this.unique = calc.isUnique();
		// Must run before the models are set up, because it creates the lists and okButton that
		// the following lines use.
		initComponents();
		wireupKeyStrokes();

		availableModel = new DefaultListModel<>();
		for ( Sensor s : sensors ) {
			availableModel.addElement( s );
		}
		availableList.setModel( availableModel );
		availableList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
		availableList.setCellRenderer( new AvailableSensorListRenderer( ObjectListRenderer.SHOW_BOTH, true ) );

		selectedModel = new DefaultListModel<>();
		for ( Sensor s : baseSensors ) {
			// removeElement matches by equals and removes the first equal entry; a base sensor
			// missing from the pool is still added to the selected side.
			availableModel.removeElement( s );
			selectedModel.addElement( s );
		}
		selectedList.setModel( selectedModel );
		selectedList.setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
		selectedList.setCellRenderer( new ObjectListRenderer( ObjectListRenderer.SHOW_BOTH, true ) );
		// Only the selected list gets the drag handler, so dragging reorders sensors inside that
		// list.
		enableDragAndDrop( selectedList, selectedModel );

		// With fewer base sensors than min, the dialog opens with OK disabled.
		updateOkButtonState();

		pack();
		// Overrides the packed size with a fixed 500 by 450.
		setSize( 500, 450 );
	}

	private void updateOkButtonState() {
		// No upper check here, because additions past max are refused in moveItemToSelected.
		okButton.setEnabled( selectedModel.size() >= min );
	}

	/**
	 * The transfer carries the dragged row's index as a string, and importData moves that row
	 * within the same model.
	 */
	private void enableDragAndDrop( final JList<Sensor> list, final DefaultListModel<Sensor> model ) {
		list.setDragEnabled( true );
		list.setDropMode( DropMode.INSERT );
		list.setTransferHandler( new TransferHandler() {
			@Override
			public boolean canImport( TransferSupport support ) {
				return support.isDataFlavorSupported( DataFlavor.stringFlavor );
			}

			@Override
			protected Transferable createTransferable( JComponent c ) {
				@SuppressWarnings( "unchecked" )
				JList<Object> source = ( JList<Object> ) c;
				// With no row selected no drag starts, because a null transferable is returned.
				int index = source.getSelectedIndex();
				if ( index == -1 )
					return null;
				return new StringSelection( String.valueOf( index ) );
			}

			@Override
			public int getSourceActions( JComponent c ) {
				return TransferHandler.MOVE;
			}

			@Override
			public boolean importData( TransferSupport support ) {
				if ( !canImport( support ) )
					return false;

				DropLocation dl = support.getDropLocation();
				// In INSERT mode the drop index is a gap between rows, from 0 up to the list size.
				int dropIndex = ( ( javax.swing.JList.DropLocation ) dl ).getIndex();
				if ( dropIndex == -1 )
					return false;

				try {
					String draggedData = ( String ) support.getTransferable().getTransferData( DataFlavor.stringFlavor );
					int dragIndex = Integer.parseInt( draggedData );
					// Dropping on the gap just above the dragged row changes nothing. The gap just
					// below it also gives the same order: in [A,B,C], dragging A to gap 1 gives
					// [B,C], then index 0, then [A,B,C].
					if ( dragIndex == dropIndex )
						return false;

					Sensor Sensor = model.get( dragIndex );
					// The dragged sensor is removed first, so a gap below it shifts up by one and
					// dropIndex is applied to the shortened list. For example, in [A,B,C], dragging
					// C to gap 0 gives [A,B] and then [C,A,B].
					model.remove( dragIndex );
					if ( dropIndex > dragIndex )
						dropIndex--;
					// A gap past the last row lands here after the decrement. In [A,B,C], dragging
					// A to gap 3 gives [B,C], the index becomes 2, which equals the size, and the
					// result is [B,C,A].
					if ( dropIndex >= model.getSize() ) {
						// adding to the end of the list
						model.addElement( Sensor );
						list.setSelectedIndex( model.getSize() - 1 ); // Adjust selection after move
					}
					else {
						// added to the middle of the list
						model.add( dropIndex, Sensor );
						list.setSelectedIndex( dropIndex ); // Adjust selection after move
					}
					return true;
				}
				catch ( Exception e ) {
					// A failed read or number parse rejects the drop and leaves the model
					// unchanged, unless the remove above has already run.
					e.printStackTrace();
					return false;
				}
			}
		} );
	}

	/**
	 * Returns true if the dialog was dismissed with OK.
	 */
	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * Returns the list copied when OK was pressed, so later changes to the model do not show in
	 * it.
	 */
	public List<Sensor> getSensors() {
		return selected;
	}

	private void wireupKeyStrokes() {
		// WHEN_IN_FOCUSED_WINDOW makes Escape and Enter work whichever child has focus.
		InputMap inputMap = rootPane.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
		KeyStroke stroke1 = KeyStroke.getKeyStroke( "ESCAPE" );
		inputMap.put( stroke1, "ESCAPE" );
		rootPane.getActionMap().put( "ESCAPE", new AbstractAction() {
			@Override
			public void actionPerformed( ActionEvent ae ) {
				cancelButtonActionPerformed( null );
			}
		} );
		KeyStroke stroke2 = KeyStroke.getKeyStroke( "ENTER" );
		inputMap.put( stroke2, "ENTER" );
		rootPane.getActionMap().put( "ENTER", new AbstractAction() {
			@Override
			public void actionPerformed( ActionEvent ae ) {
				// Enter follows the same min rule as a click on the disabled button.
				if ( okButton.isEnabled() ) {
					okButtonActionPerformed( null );
				}
			}
		} );
	}

	private void okButtonActionPerformed( ActionEvent e ) {
		// The selection is captured before dispose, so it survives the dialog closing.
		selected = getSelected();
		accepted = true;
		dispose();
	}

	private List<Sensor> getSelected() {
		// The model is enumerated in display order, so the order set by dragging or by the arrow
		// keys is kept.
		return Lists.newArrayList( Collections.list( selectedModel.elements() ) );
	}

	private void cancelButtonActionPerformed( ActionEvent e ) {
		dispose();
	}

	private void availableListMouseClicked( MouseEvent e ) {
		if ( e.getClickCount() == 2 ) {
			// The first click of a double-click has already selected the row, so the clicked
			// sensor is the one moved.
			moveItemToSelected();
		}
	}

	private void moveItemToSelected() {
		// Checked before reading the selection, so no sensor is added once the count equals max.
		if ( isMaxSelected() ) {
			return;
		}
		Sensor selectedValue = ( Sensor ) availableList.getSelectedValue();
		if ( selectedValue != null ) {
			if ( !checkUniqueness( selectedValue ) ) {
				return;
			}
			availableModel.removeElement( selectedValue );
			selectedModel.addElement( selectedValue );
			updateOkButtonState();
		}
	}

	private boolean isMaxSelected() {
		return selectedModel.size() == max;
	}

	/**
	 * Without the unique rule every sensor passes. With it, a candidate fails if any selected
	 * sensor has an equal type; for example, with one sensor of type T already selected, a second
	 * sensor of type T is refused.
	 */
	private boolean checkUniqueness( Sensor current ) {
		if ( !unique ) {
			return true;
		}
		for ( Sensor sensor : getSelected() ) {
			if ( current.getType().equals( sensor.getType() ) ) {
				return false;
			}
		}
		return true;
	}

	private void selectedListMouseClicked( MouseEvent e ) {
		if ( e.getClickCount() == 2 ) {
			moveItemToAvailable();
		}
	}

	private void moveItemToAvailable() {
		Sensor selectedValue = ( Sensor ) selectedList.getSelectedValue();
		if ( selectedValue != null ) {
			selectedModel.removeElement( selectedValue );
			availableModel.addElement( selectedValue );
			updateOkButtonState();
		}
		// Runs even when nothing was selected, so the available list is always left in sorted
		// order.
		sortAvailableModel();
	}

	/**
	 * Copies the entries out, sorts them with DeviceObject.compareTo, then clears and refills the
	 * model, so a sensor returned at the end is put back in its sorted place.
	 */
	private void sortAvailableModel() {
		// sort items
		List<Sensor> sorted = Lists.newArrayList();
		for ( int i = 0; i < availableModel.size(); i++ ) {
			sorted.add( availableModel.get( i ) );
		}
		sorted.sort( DeviceObject::compareTo );
		availableModel.clear();
		for ( Sensor s : sorted ) {
			availableModel.addElement( s );
		}
	}

	/**
	 * Up and Down move the selected sensor one slot. Other keys, and moves past the top or bottom,
	 * are ignored.
	 */
	private void selectedListKeyPressed( KeyEvent e ) {
		int index = selectedList.getSelectedIndex();
		if ( index == -1 ) {
			return;
		}
		int newIndex = index;
		if ( e.getKeyCode() == KeyEvent.VK_UP && index > 0 ) {
			newIndex = index - 1;
		}
		else if ( e.getKeyCode() == KeyEvent.VK_DOWN && index < ( selectedModel.getSize() - 1 ) ) {
			newIndex = index + 1;
		}
		else {
			return;
		}
		selectedList.setSelectedIndex( newIndex );
		Sensor selected = selectedModel.get( index );
		// The sensor is removed and reinserted at the new slot. For example, in [A,B,C] with B at
		// 1, Up gives newIndex 0, then [A,C], then [B,A,C].
		selectedModel.removeElement( selected );
		selectedModel.add( newIndex, selected );
	}

	/**
	 * Greys out available sensors that cannot be added right now, because max is reached or their
	 * type is already taken, and shows the rest in black; moveItemToSelected enforces the same
	 * rules.
	 */
	private class AvailableSensorListRenderer extends ObjectListRenderer {
		public AvailableSensorListRenderer( int mode, boolean useIcons ) {
			super( mode, useIcons );
		}

		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected,
				boolean hasFocus ) {
			Component c = super.getListCellRendererComponent( list, value, index, isSelected, hasFocus );
			Sensor sensor = ( Sensor ) value;
			c.setForeground( isMaxSelected() || !checkUniqueness( sensor ) ? Color.GRAY : Color.BLACK );
			return c;
		}
	}

	/**
	 * Builds a two-column form with a heading across both columns, a label above each list, the
	 * lists in a growing row and a right-aligned OK and Cancel bar, then applies localized texts
	 * and packs.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label3 = new JLabel();
		label1 = new JLabel();
		label2 = new JLabel();
		scrollPane1 = new JScrollPane();
		availableList = new JList<>();
		scrollPane2 = new JScrollPane();
		selectedList = new JList<>();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();
		//========  this ========
		setModal( true );
		setTitle( "Base sensors selection" ); // NOI18N
		Container contentPane = getContentPane();
		contentPane.setLayout( new BorderLayout() );
		//======== dialogPane ========
		dialogPane.setBorder( Borders.DIALOG_BORDER );
		dialogPane.setLayout( new BorderLayout() );
		//======== contentPanel ========
		contentPanel
				.setLayout( new FormLayout( "110dlu:grow, 103dlu:grow", "2*(default, $lgap), fill:default:grow" ) );
		//---- label3 ----
		label3.setInheritsPopupMenu( false );
		contentPanel.add( label3, cc.xywh( 1, 1, 2, 1 ) );
		contentPanel.add( label1, cc.xy( 1, 3 ) );
		contentPanel.add( label2, cc.xy( 2, 3 ) );
		//======== scrollPane1 ========
		{
			availableList.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseClicked( MouseEvent e ) {
					availableListMouseClicked( e );
				}
			} );
			scrollPane1.setViewportView( availableList );
		}
		contentPanel.add( scrollPane1, cc.xy( 1, 5 ) );
		//======== scrollPane2 ========
		{
			selectedList.addMouseListener( new MouseAdapter() {
				@Override
				public void mouseClicked( MouseEvent e ) {
					selectedListMouseClicked( e );
				}
			} );
			selectedList.addKeyListener( new KeyAdapter() {
				@Override
				public void keyPressed( KeyEvent e ) {
					selectedListKeyPressed( e );
				}
			} );
			scrollPane2.setViewportView( selectedList );
		}
		contentPanel.add( scrollPane2, cc.xy( 2, 5 ) );
		dialogPane.add( contentPanel, BorderLayout.CENTER );
		//======== buttonBar ========
		buttonBar.setBorder( Borders.BUTTON_BAR_GAP_BORDER );
		// The glue column pushes both buttons to the right, and they are placed in columns 2 and 4
		// with a gap between them.
		buttonBar.setLayout( new FormLayout( "$glue, $button, $rgap, $button", "pref" ) );
		//---- okButton ----
		okButton.setText( "OK" );
		okButton.addActionListener( e -> okButtonActionPerformed( e ) );
		buttonBar.add( okButton, cc.xy( 2, 1 ) );
		//---- cancelButton ----
		cancelButton.setText( "Cancel" );
		cancelButton.addActionListener( e -> cancelButtonActionPerformed( e ) );
		buttonBar.add( cancelButton, cc.xy( 4, 1 ) );
		dialogPane.add( buttonBar, BorderLayout.SOUTH );
		contentPane.add( dialogPane, BorderLayout.CENTER );
		initComponentsI18n();
		pack();
		setLocationRelativeTo( getOwner() );
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	/**
	 * Texts come from the localizer's bundle; a key missing from the bundle makes getString throw
	 * MissingResourceException.
	 */
	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY  //GEN-BEGIN:initI18n
		ResourceBundle bundle = i18n.getBundle();
		//---- label3 ----
		label3.setText( bundle.getString( "BaseSensorsDialog.label3.text" ) );
		//---- label1 ----
		label1.setText( bundle.getString( "BaseSensorsDialog.label1.text" ) );
		//---- label2 ----
		label2.setText( bundle.getString( "BaseSensorsDialog.label2.text" ) );
		// JFormDesigner - End of component i18n initialization  //GEN-END:initI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private DefaultListModel<Sensor> availableModel;
	/**
	 * Both models are shared between the list views and the move, sort and reorder methods.
	 */
	private DefaultListModel<Sensor> selectedModel;
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel label3;
	private JLabel label1;
	private JLabel label2;
	private JScrollPane scrollPane1;
	/**
	 * The lists are raw JList, which is why their values are cast to Sensor.
	 */
	private JList availableList;
	private JScrollPane scrollPane2;
	private JList selectedList;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
