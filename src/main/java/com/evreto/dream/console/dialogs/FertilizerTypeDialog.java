/*
 * Edits a fertilizer recipe (name, gravity, dilution, and a percent and coefficient for each of N,
 * P and K) in a modal, fixed-size dialog. The constructor builds the form, binds Escape and Enter
 * to Cancel and OK, and copies the recipe's values into the text fields. OK parses every numeric
 * field and writes the values back into the same recipe instance before closing. The caller reads
 * isAccepted after setVisible(true) returns, and relies on the edits in getRecipe only when it is
 * true. Cancel, Escape and closing the window all leave the recipe unchanged.
 */
package com.evreto.dream.console.dialogs;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.converters.FloatConverter;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;
import com.evreto.server.core.FertRecipe;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class FertilizerTypeDialog extends JDialog {
	/**
	 * The recipe passed in. It is edited in place, and only by an OK that passes every check.
	 */
	private FertRecipe recipe;
	/**
	 * True only after OK has stored every field; Cancel sets it back to false.
	 */
	private boolean accepted;

	private Localizer i18n = Context.getLocalizer();

	public FertilizerTypeDialog(FertRecipe recipe) {
		// The cast selects the JDialog(Dialog) constructor, since a bare null would match several
		// overloads.
		super((Dialog) null);
		this.recipe = recipe;

		// The component fields are null until initComponents runs, so it must come before the key
		// bindings and populate, which both use them.
		initComponents();
		wireupKeyStrokes();
		populate();

		// Packs again now that populate has put text into the fields.
		pack();
	}

	/**
	 * The name goes in as it is; each float is boxed and formatted through FloatConverter before
	 * it is shown.
	 */
	private void populate() {
		typeField.setText(recipe.getName());
		gravityField.setText(FloatConverter.toString(Float.valueOf(recipe.getGravity())));
		dilutionField.setText(FloatConverter.toString(Float.valueOf(recipe.getDelution())));

		npField.setText(FloatConverter.toString(Float.valueOf(recipe.getNpercent())));
		ncField.setText(FloatConverter.toString(Float.valueOf(recipe.getNcoef())));
		ppField.setText(FloatConverter.toString(Float.valueOf(recipe.getPpercent())));
		pcField.setText(FloatConverter.toString(Float.valueOf(recipe.getPcoef())));
		kpField.setText(FloatConverter.toString(Float.valueOf(recipe.getKpercent())));
		kcField.setText(FloatConverter.toString(Float.valueOf(recipe.getKcoef())));
	}

	/**
	 * Returns the same instance given to the constructor; it carries the user's edits only if
	 * isAccepted is true.
	 */
	public FertRecipe getRecipe() {
		return recipe;
	}

	public boolean isAccepted() {
		return accepted;
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW makes both keys work whichever field has focus. The handlers ignore
	 * their event argument, so null is passed.
	 */
	private void wireupKeyStrokes() {
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
		inputMap.put(escape, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(null);
			}
		});
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
		inputMap.put(enter, "ENTER");
		rootPane.getActionMap().put("ENTER", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				okButtonActionPerformed(null);
			}
		});
	}

	/**
	 * Parses one field. A NaN result from FloatConverter counts as bad input: the field gets focus
	 * with its text selected, so the user can retype it, and then the exception is thrown.
	 */
	private float getFloat(JTextField field) throws Exception {
		float gvt = FloatConverter.toFloat(field.getText());
		if (Float.isNaN(gvt)) {
			field.grabFocus();
			field.selectAll();
			throw new Exception();
		}
		return gvt;
	}

	/**
	 * Checks that the name is not empty, then parses the numbers. Either failure shows a warning
	 * and returns, leaving the dialog open and accepted unchanged.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		String text = typeField.getText();
		if (text.isEmpty()) {
			OptionPane.showMessageDialog(this, "Please specify type string", "Wrong type name", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Every field is parsed, in this order, before anything is stored, so the first bad field
		// stops OK and leaves the recipe untouched. The name is stored last.
		try {
			float gravity = getFloat(gravityField), delution = getFloat(dilutionField);
			float npercent = getFloat(npField), ncoef = getFloat(ncField);
			float ppercent = getFloat(ppField), pcoef = getFloat(pcField);
			float kpercent = getFloat(kpField), kcoef = getFloat(kcField);
			recipe.setGravity(gravity);
			recipe.setDelution(delution);
			recipe.setNpercent(npercent);
			recipe.setNcoef(ncoef);
			recipe.setPpercent(ppercent);
			recipe.setPcoef(pcoef);
			recipe.setKpercent(kpercent);
			recipe.setKcoef(kcoef);
			recipe.setName(typeField.getText());
		} catch (Exception ex) {
			OptionPane.showMessageDialog(this, "Please use numeric values", "Wrong numeric input", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// Reached only after every setter has run. dispose ends the caller's blocking setVisible
		// call.
		accepted = true;
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		accepted = false;
		dispose();
	}

	/**
	 * Builds the form and the button bar, then applies the localized texts. It must run before any
	 * code that reads the component fields.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label1 = new JLabel();
		typeField = new JTextField();
		label2 = new JLabel();
		gravityField = new JTextField();
		label3 = new JLabel();
		dilutionField = new JTextField();
		label4 = new JLabel();
		npField = new JTextField();
		label5 = new JLabel();
		ncField = new JTextField();
		label6 = new JLabel();
		ppField = new JTextField();
		label7 = new JLabel();
		pcField = new JTextField();
		label8 = new JLabel();
		kpField = new JTextField();
		label9 = new JLabel();
		kcField = new JTextField();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setModal(true);
		// The dialog is modal, so setVisible blocks the caller until OK or Cancel disposes it. The
		// window cannot be resized.
		setResizable(false);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				// Columns: right-aligned labels in column 1, a gap, then fields in a fixed 150px
				// column 3. Rows: nine pairs of a content row and a gap make rows 1 to 18, and row
				// 19 adds 10dlu of space. The nine label and field pairs therefore sit on the odd
				// rows 1, 3, and so on up to 17.
				contentPanel.setLayout(new FormLayout(
					"right:default:grow, $lcgap, 150px",
					"9*(default, $lgap), 10dlu"));

				//---- label1 ----
				contentPanel.add(label1, cc.xy(1, 1));

				//---- typeField ----
				contentPanel.add(typeField, cc.xy(3, 1));

				//---- label2 ----
				contentPanel.add(label2, cc.xy(1, 3));
				contentPanel.add(gravityField, cc.xy(3, 3));

				//---- label3 ----
				contentPanel.add(label3, cc.xy(1, 5));
				contentPanel.add(dilutionField, cc.xy(3, 5));

				//---- label4 ----
				contentPanel.add(label4, cc.xy(1, 7));
				contentPanel.add(npField, cc.xy(3, 7));

				//---- label5 ----
				contentPanel.add(label5, cc.xy(1, 9));
				contentPanel.add(ncField, cc.xy(3, 9));

				//---- label6 ----
				contentPanel.add(label6, cc.xy(1, 11));
				contentPanel.add(ppField, cc.xy(3, 11));

				//---- label7 ----
				contentPanel.add(label7, cc.xy(1, 13));
				contentPanel.add(pcField, cc.xy(3, 13));

				//---- label8 ----
				contentPanel.add(label8, cc.xy(1, 15));
				contentPanel.add(kpField, cc.xy(3, 15));

				//---- label9 ----
				contentPanel.add(label9, cc.xy(1, 17));
				contentPanel.add(kcField, cc.xy(3, 17));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The glue column pushes both buttons to the right. OK goes in column 2 and Cancel
				// in column 4, with a related gap between them.
				buttonBar.setLayout(new FormLayout(
					"$glue, $button, $rgap, $button",
					"pref"));

				//---- okButton ----
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(2, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(4, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		setLocationRelativeTo(getOwner());

		// Runs last, once every label and button exists.
		initComponentsI18n();
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Component definition - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel label1;
	private JTextField typeField;
	private JLabel label2;
	private JTextField gravityField;
	private JLabel label3;
	private JTextField dilutionField;
	private JLabel label4;
	private JTextField npField;
	private JLabel label5;
	private JTextField ncField;
	private JLabel label6;
	private JTextField ppField;
	private JLabel label7;
	private JTextField pcField;
	private JLabel label8;
	private JTextField kpField;
	private JLabel label9;
	private JTextField kcField;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;

	/**
	 * Sets the title, the nine labels and both button texts from the localizer's bundle.
	 * ResourceBundle.getString throws MissingResourceException if any key is absent.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		setTitle(bundle.getString("FertilizerTypeDialog.this.title"));
		label1.setText(bundle.getString("FertilizerTypeDialog.label1.text"));
		label2.setText(bundle.getString("FertilizerTypeDialog.label2.text"));
		label3.setText(bundle.getString("FertilizerTypeDialog.label3.text"));
		label4.setText(bundle.getString("FertilizerTypeDialog.label4.text"));
		label5.setText(bundle.getString("FertilizerTypeDialog.label5.text"));
		label6.setText(bundle.getString("FertilizerTypeDialog.label6.text"));
		label7.setText(bundle.getString("FertilizerTypeDialog.label7.text"));
		label8.setText(bundle.getString("FertilizerTypeDialog.label8.text"));
		label9.setText(bundle.getString("FertilizerTypeDialog.label9.text"));
		okButton.setText(bundle.getString("FertilizerTypeDialog.okButton.text"));
		cancelButton.setText(bundle.getString("FertilizerTypeDialog.cancelButton.text"));
	}
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
