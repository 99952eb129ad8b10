/*
 * Modal dialog that edits a LabelFormat and shows a live preview of one map label drawn with it.
 * The constructor builds the Swing form, fills the font combos and places a Piccolo canvas holding
 * a valve symbol with an HTML label under it. It then loads the given format into the controls.
 * Each checkbox and combo handler writes its value straight into the current LabelFormat and calls
 * updateLabel, which rebuilds the text through MapUtils.buildLabel and refits the camera. Handlers
 * do nothing until setLabelFormat sets the initialized flag; after the dialog closes, callers read
 * isAccepted and getLabelFormat.
 */
package com.evreto.dream.console.views.map;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.ColorComboBox;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Valve;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PHtmlView;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolox.pswing.PSwingCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.swingx.border.DropShadowBorder;

public class LabelConfigurationDialog extends JDialog {
	/**
	 * Set in the field initializer, which runs before the constructor body, so initComponentsI18n
	 * can already read the bundle when initComponents calls it.
	 */
	private Localizer i18n = Context.getLocalizer();
	private LabelFormat labelFormat = new LabelFormat();
	/**
	 * Becomes true only in okButtonActionPerformed; closing through Cancel or the window leaves it
	 * false.
	 */
	private boolean accepted = false;
	
	/**
	 * Lazily filled per dialog instance, so the graphics environment and the style list are built
	 * at most once.
	 */
	private String[] fontFamilyNames = null;
	private String[] fontStyleNames = null;
	
	private PCanvas previewCanvas;
	private PNode previewNode;
	private PHtmlView previewLabel;
	/**
	 * Id of the first valve in the current image, or null when the image has none; then the
	 * preview has no symbol image and empty text.
	 */
	private ID previewId;
	/**
	 * Stays false until the first setLabelFormat has pushed every value into the controls, so
	 * action events fired while the combos are being filled are ignored instead of writing
	 * half-set values into the format.
	 */
	private boolean initialized = false;
	/**
	 * Choices for the size combo; the font handlers parse the selected entry back to an int with
	 * Integer.valueOf.
	 */
	private static final String[] DEFAULT_FONT_SIZE_STRINGS = {
			"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

	/**
	 * Indexed by style combo position: Font.PLAIN is 0, BOLD 1, ITALIC 2 and BOLD|ITALIC 3, so a
	 * Font style value equals its combo index, which setLabelFormat relies on.
	 */
	private static final int[] FONT_STYLE_CODES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};

	/**
	 * The given format is kept by reference, not copied, so control changes are written into the
	 * caller's object until Reset swaps in a fresh one.
	 */
	public LabelConfigurationDialog(LabelFormat labelFormat) {
		super((Frame)null);
		// Must come first: every control field is created there, and the model and canvas calls
		// below would hit null fields otherwise.
		initComponents();
		
		// Family names come from the local graphics environment, so the list depends on the fonts
		// installed on this machine.
		fontComboBox.setModel(new DefaultComboBoxModel<String>(getFontFamilies()));
		fontStyleComboBox.setModel(new DefaultComboBoxModel<String>(getFontStyleNames()));
		fontSizeComboBox.setModel(new DefaultComboBoxModel<String>(DEFAULT_FONT_SIZE_STRINGS));
		
		CellConstraints cc = new CellConstraints();
		previewCanvas = new PSwingCanvas();
		// The canvas fills the single grow cell of previewPanel; pack runs again so the dialog
		// size accounts for it.
		previewPanel.add(previewCanvas, cc.xy(1, 1));
		pack();
		
		// For preview.
		findUsefulId();
		previewNode = new PImage();
		Images images = Context.getImages();
		// Without a valve the symbol image is left unset and the label text below is empty.
		if(previewId != null) {
			((PImage)previewNode).setImage(images.getSymbolFor(previewId.getType()).getImage());
		}
		previewLabel = new PHtmlView(previewId != null ? MapUtils.buildLabel(previewId, labelFormat) : "");
		// Centres the label horizontally on the symbol: for a 64 px wide image and a 40 px wide
		// label, x = 32 - 20 = 12. The position is computed once from the initial text.
		previewLabel.setX(previewNode.getBounds().getCenterX() - (previewLabel.getBounds().width / 2.0));
		// Places the label's top edge 50 units above the symbol's bottom edge.
		previewLabel.setY(previewNode.getBounds().getMaxY() - 50.0);
		// As a child of the symbol node, the label moves and scales together with it.
		previewNode.addChild(previewLabel);
		previewCanvas.getLayer().addChild(previewNode);
		// Zero duration applies the view change at once; the true flag scales the view so the full
		// layer bounds fit the canvas.
		previewCanvas.getCamera().animateViewToCenterBounds(previewCanvas.getLayer().getFullBounds(), true, 0);
		// Called last because it sets initialized and calls updateLabel, which needs previewLabel
		// and previewCanvas in place.
		setLabelFormat(labelFormat);
	}

	/**
	 * Meaningful after the modal dialog has closed; true only when OK was pressed.
	 */
	public boolean isAccepted() {
		return accepted;
	}
	
	/**
	 * Returns the object the controls have been writing into: the constructor argument, or the
	 * fresh default one after Reset.
	 */
	public LabelFormat getLabelFormat() {
		return labelFormat;
	}

	/**
	 * Pushes each value into its control, then enables the handlers and refreshes the preview.
	 */
	private void setLabelFormat(LabelFormat labelFormat) {
		this.labelFormat = labelFormat;
		
		displayTargetIDCheckBox.setSelected(this.labelFormat.isDisplayTargetID());
		displayTargetNameCheckBox.setSelected(this.labelFormat.isDisplayTargetName());
		displayObjectNameCheckBox.setSelected(this.labelFormat.isDisplayObjectName());
		displayLocationNameCheckBox.setSelected(this.labelFormat.isDisplayLocationName());
		displayStateCheckBox.setSelected(this.labelFormat.isDisplayState());
		fontComboBox.setSelectedItem(this.labelFormat.getFont().getFamily());
		// A bold italic font (style 3) selects the fourth entry, because FONT_STYLE_CODES lists
		// the styles in numeric order.
		fontStyleComboBox.setSelectedIndex(this.labelFormat.getFont().getStyle());
		// Sizes are matched as strings against DEFAULT_FONT_SIZE_STRINGS; a 12 pt font selects
		// "12".
		fontSizeComboBox.setSelectedItem(String.valueOf(this.labelFormat.getFont().getSize()));
		colorComboBox.setSelectedColor(this.labelFormat.getColor());
		
		initialized = true;
		updateLabel();
	}

	private String[] getFontFamilies() {
		if(fontFamilyNames == null) {
			GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			fontFamilyNames = ge.getAvailableFontFamilyNames();
		}
		return fontFamilyNames;
	}
	
	/**
	 * Display names are fixed English strings, not taken from the resource bundle; their order
	 * must match FONT_STYLE_CODES.
	 */
	private String[] getFontStyleNames() {
		if(fontStyleNames == null) {
			int i = 0;
			fontStyleNames = new String[4];
			fontStyleNames[i++] = "Plain";
			fontStyleNames[i++] = "Bold";
			fontStyleNames[i++] = "Italic";
			fontStyleNames[i++] = "BoldItalic";
		}
		return fontStyleNames;
	}
	
	/**
	 * Maps the combo position to a Font style constant; index 3 gives Font.BOLD | Font.ITALIC.
	 */
	private int getSelectedFontStyle() {
		int index = fontStyleComboBox.getSelectedIndex();
		return FONT_STYLE_CODES[index];
	}

	/**
	 * Takes whichever valve the collection iterator yields first; the preview only needs some real
	 * object so MapUtils.buildLabel has data to show.
	 */
	private void findUsefulId() {
		Collection<Valve> valves = Context.getImage().getObjects(Valve.class);
		if(valves.size() > 0) {
			Valve valve = valves.iterator().next();
			previewId = valve.getId();
		}
	}
	
	/**
	 * Without a preview id the text stays as built in the constructor and only the camera is
	 * refitted, which keeps a longer or shorter label fully in view.
	 */
	private void updateLabel() {
		if(previewId != null) {
			previewLabel.setText(MapUtils.buildLabel(previewId, labelFormat));
		}
		previewCanvas.getCamera().animateViewToCenterBounds(previewCanvas.getLayer().getFullBounds(), true, 0);
	}
	
	/**
	 * Disposing ends the modal loop, so the caller's setVisible call returns and can read
	 * isAccepted.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		accepted = true;
		dispose();
}

	/**
	 * Leaves accepted false; values the handlers already wrote into the format stay in that
	 * object.
	 */
	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Replaces the edited object with a new LabelFormat holding the class defaults, so
	 * getLabelFormat no longer returns the constructor argument.
	 */
	private void resetButtonActionPerformed(ActionEvent e) {
		setLabelFormat(new LabelFormat());
		updateLabel();
	}

	/**
	 * Copies one flag into the format and refreshes the preview; the four checkbox handlers below
	 * follow the same pattern.
	 */
	private void displayTargetIDCheckBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setDisplayTargetID(displayTargetIDCheckBox.isSelected());
		updateLabel();
	}

	private void displayTargetNameCheckBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setDisplayTargetName(displayTargetNameCheckBox.isSelected());
		updateLabel();
	}

	private void displayObjectNameCheckBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setDisplayObjectName(displayObjectNameCheckBox.isSelected());
		updateLabel();
	}

	private void displayLocationNameCheckBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setDisplayLocationName(displayLocationNameCheckBox.isSelected());
		updateLabel();
	}

	private void displayStateCheckBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setDisplayState(displayStateCheckBox.isSelected());
		updateLabel();
	}

	/**
	 * Each of the three font handlers rebuilds the whole Font from the family, style and size
	 * combos, so changing one keeps the other two; Serif, index 1 and "14" give new Font("Serif",
	 * Font.BOLD, 14).
	 */
	private void fontComboBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setFont(new Font(	fontComboBox.getSelectedItem().toString(),
										getSelectedFontStyle(),
										Integer.valueOf(fontSizeComboBox.getSelectedItem().toString())));
		updateLabel();
	}

	private void fontSizeComboBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setFont(new Font(	fontComboBox.getSelectedItem().toString(),
										getSelectedFontStyle(),
										Integer.valueOf(fontSizeComboBox.getSelectedItem().toString())));
		updateLabel();
	}

	private void fontStyleComboBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;
		labelFormat.setFont(new Font(	fontComboBox.getSelectedItem().toString(),
										getSelectedFontStyle(),
										Integer.valueOf(fontSizeComboBox.getSelectedItem().toString())));
		updateLabel();
	}

	private void colorComboBoxActionPerformed(ActionEvent e) {
		if(!initialized) return;

		Color c = colorComboBox.getSelectedColor();
		// A null selection is ignored, leaving the previous colour and the preview unchanged.
		if(c != null) {
			labelFormat.setColor(c);
			updateLabel();
		}
	}

	/**
	 * Builds the widget tree and wires each control to its handler; combo models, canvas and
	 * format are set afterwards by the constructor, which packs again.
	 */
	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		panel2 = new JPanel();
		label1 = new JLabel();
		label4 = new JLabel();
		panel3 = new JPanel();
		displayTargetIDCheckBox = new JCheckBox();
		displayTargetNameCheckBox = new JCheckBox();
		displayObjectNameCheckBox = new JCheckBox();
		displayLocationNameCheckBox = new JCheckBox();
		displayStateCheckBox = new JCheckBox();
		label6 = new JLabel();
		fontComboBox = new JComboBox<String>();
		label7 = new JLabel();
		fontSizeComboBox = new JComboBox<String>();
		label3 = new JLabel();
		fontStyleComboBox = new JComboBox<String>();
		label2 = new JLabel();
		colorComboBox = new ColorComboBox();
		previewPanel = new JPanel();
		buttonBar = new JPanel();
		resetButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setModal(true);
		// Keeps the dialog at least 600 by 450 pixels.
		setMinimumSize(new Dimension(600, 450));
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				// A 10dlu left margin column, with all content in the growing second column.
				contentPanel.setLayout(new FormLayout(
					"10dlu, default:grow",
					"fill:default:grow"));

				//======== panel2 ========
				{
					panel2.setBorder(null);
					// Options go in column 1 and the preview in column 3; row 1 holds the two
					// headings and row 3 the bordered panels.
					panel2.setLayout(new FormLayout(
						"default, 10dlu, default:grow",
						"default, $lgap, fill:default:grow"));

					//---- label1 ----
					label1.setHorizontalAlignment(SwingConstants.CENTER);
					panel2.add(label1, cc.xy(1, 1));

					//---- label4 ----
					label4.setHorizontalAlignment(SwingConstants.CENTER);
					panel2.add(label4, cc.xy(3, 1));

					//======== panel3 ========
					{
						panel3.setBorder(new DropShadowBorder(Color.black, 10, 0.5f, 12, true, true, true, true));
						// Rows expand to 5dlu, eight pairs of default row and gap, one more
						// default row, then 5dlu, so the nine controls land on even rows 2 to 18;
						// checkboxes span columns 2 to 4, labels sit in column 2 and combos in
						// column 4.
						panel3.setLayout(new FormLayout(
							"3dlu, default, $lcgap, 100px:grow, 5dlu",
							"5dlu, 8*(default, $lgap), default, 5dlu"));

						//---- displayTargetIDCheckBox ----
						displayTargetIDCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								displayTargetIDCheckBoxActionPerformed(e);
							}
						});
						panel3.add(displayTargetIDCheckBox, cc.xywh(2, 2, 3, 1));

						//---- displayTargetNameCheckBox ----
						displayTargetNameCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								displayTargetNameCheckBoxActionPerformed(e);
							}
						});
						panel3.add(displayTargetNameCheckBox, cc.xywh(2, 4, 3, 1));

						//---- displayObjectNameCheckBox ----
						displayObjectNameCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								displayObjectNameCheckBoxActionPerformed(e);
							}
						});
						panel3.add(displayObjectNameCheckBox, cc.xywh(2, 6, 3, 1));

						//---- displayLocationNameCheckBox ----
						displayLocationNameCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								displayLocationNameCheckBoxActionPerformed(e);
							}
						});
						panel3.add(displayLocationNameCheckBox, cc.xywh(2, 8, 3, 1));

						//---- displayStateCheckBox ----
						displayStateCheckBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								displayStateCheckBoxActionPerformed(e);
							}
						});
						panel3.add(displayStateCheckBox, cc.xywh(2, 10, 3, 1));

						//---- label6 ----
						panel3.add(label6, cc.xy(2, 12));

						//---- fontComboBox ----
						fontComboBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								fontComboBoxActionPerformed(e);
							}
						});
						panel3.add(fontComboBox, cc.xy(4, 12));

						//---- label7 ----
						panel3.add(label7, cc.xy(2, 14));

						//---- fontSizeComboBox ----
						fontSizeComboBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								fontSizeComboBoxActionPerformed(e);
							}
						});
						panel3.add(fontSizeComboBox, cc.xy(4, 14));

						//---- label3 ----
						panel3.add(label3, cc.xy(2, 16));

						//---- fontStyleComboBox ----
						fontStyleComboBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								fontStyleComboBoxActionPerformed(e);
							}
						});
						panel3.add(fontStyleComboBox, cc.xy(4, 16));

						//---- label2 ----
						panel3.add(label2, cc.xy(2, 18));

						//---- colorComboBox ----
						colorComboBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								colorComboBoxActionPerformed(e);
							}
						});
						panel3.add(colorComboBox, cc.xy(4, 18));
					}
					panel2.add(panel3, cc.xy(1, 3));

					//======== previewPanel ========
					{
						previewPanel.setBorder(new DropShadowBorder(Color.gray, 10, 0.5f, 12, true, true, true, true));
						// The single 160px:grow column gives the canvas a minimum width and lets
						// it take any spare width.
						previewPanel.setLayout(new FormLayout(
							"160px:grow",
							"fill:default:grow"));
					}
					panel2.add(previewPanel, cc.xy(3, 3));
				}
				contentPanel.add(panel2, cc.xy(2, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The glue column pushes OK and Cancel to the right while Reset stays at the left.
				buttonBar.setLayout(new FormLayout(
					"default, $glue, $button, $rgap, $button",
					"pref"));

				//---- resetButton ----
				resetButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						resetButtonActionPerformed(e);
					}
				});
				buttonBar.add(resetButton, cc.xy(1, 1));

				//---- okButton ----
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(3, 1));

				//---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(5, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);

		// Texts are set before pack, so the computed sizes account for the localized strings.
		initComponentsI18n();
		
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * Each key follows LabelConfigurationDialog.<field>.text; a missing key makes
	 * ResourceBundle.getString throw MissingResourceException.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();
		
		setTitle(bundle.getString("LabelConfigurationDialog.this.title")); //$NON-NLS-1$
		label1.setText(bundle.getString("LabelConfigurationDialog.label1.text")); //$NON-NLS-1$
		label4.setText(bundle.getString("LabelConfigurationDialog.label4.text")); //$NON-NLS-1$
		displayTargetIDCheckBox.setText(bundle.getString("LabelConfigurationDialog.displayTargetIDCheckBox.text")); //$NON-NLS-1$
		displayTargetNameCheckBox.setText(bundle.getString("LabelConfigurationDialog.displayTargetNameCheckBox.text")); //$NON-NLS-1$
		displayObjectNameCheckBox.setText(bundle.getString("LabelConfigurationDialog.displayObjectNameCheckBox.text")); //$NON-NLS-1$
		displayLocationNameCheckBox.setText(bundle.getString("LabelConfigurationDialog.displayLocationNameCheckBox.text")); //$NON-NLS-1$
		displayStateCheckBox.setText(bundle.getString("LabelConfigurationDialog.displayStateCheckBox.text")); //$NON-NLS-1$
		label6.setText(bundle.getString("LabelConfigurationDialog.label6.text")); //$NON-NLS-1$
		label7.setText(bundle.getString("LabelConfigurationDialog.label7.text")); //$NON-NLS-1$
		label3.setText(bundle.getString("LabelConfigurationDialog.label3.text")); //$NON-NLS-1$
		label2.setText(bundle.getString("LabelConfigurationDialog.label2.text")); //$NON-NLS-1$
		resetButton.setText(bundle.getString("LabelConfigurationDialog.resetButton.text")); //$NON-NLS-1$
		okButton.setText(bundle.getString("LabelConfigurationDialog.okButton.text")); //$NON-NLS-1$
		cancelButton.setText(bundle.getString("LabelConfigurationDialog.cancelButton.text")); //$NON-NLS-1$
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private JPanel panel2;
	private JLabel label1;
	private JLabel label4;
	private JPanel panel3;
	private JCheckBox displayTargetIDCheckBox;
	private JCheckBox displayTargetNameCheckBox;
	private JCheckBox displayObjectNameCheckBox;
	private JCheckBox displayLocationNameCheckBox;
	private JCheckBox displayStateCheckBox;
	private JLabel label6;
	private JComboBox<String> fontComboBox;
	private JLabel label7;
	private JComboBox<String> fontSizeComboBox;
	private JLabel label3;
	private JComboBox<String> fontStyleComboBox;
	private JLabel label2;
	private ColorComboBox colorComboBox;
	private JPanel previewPanel;
	private JPanel buttonBar;
	private JButton resetButton;
	private JButton okButton;
	private JButton cancelButton;
}
