/*
 * Modal dialog for choosing how each kind of sensor is drawn as a gauge on the map. The left list
 * holds one SensorKey per sensor type, plus three meter keys. Selecting an entry loads its
 * SensorConfigurationVO from the shared SensorConfigurationMap into vo, and
 * updateConfigurationPanel copies those values into the option widgets. Each option widget's
 * listener writes its value straight back into vo and calls addPreviewGauge, which rebuilds the
 * preview through SensorMaker. The bulkEdit flag suppresses those rebuilds while the panel is
 * being filled; OK calls commit on the map, while Cancel or Escape calls rollback, and both close
 * the dialog.
 */
package com.evreto.dream.console.views.map;

import static com.evreto.dream.console.views.map.SensorConfigurationVO.SensorShape.*;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.ColorComboBox;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.commons.utils.Pair;
import com.evreto.controllers.dream.types.SensorType;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.views.map.SensorConfigurationVO.SensorShape;

import eu.hansolo.steelseries.tools.BackgroundColor;
import eu.hansolo.steelseries.tools.LcdColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.border.DropShadowBorder;

public class SensorCustomizationDialog extends JDialog {

	private Localizer i18n;
	/**
	 * List model of SensorKey entries, filled once in init and drawn by SensorTypeListRenderer.
	 */
	private DefaultComboBoxModel typesModel;
	private DefaultComboBoxModel sensorShapeModel;
	/**
	 * Both background-colour models feed the same bgColorComboBox;
	 * sensorShapeComboBoxActionPerformed installs the LCD one for the Lcd shape and this one for
	 * every other shape.
	 */
	private DefaultComboBoxModel bgColorModel;
	private DefaultComboBoxModel bgLcdColorModel;
	/**
	 * Gauge currently shown in previewPanel, kept so the next rebuild can remove it before adding
	 * its replacement; null until the first preview is built.
	 */
	private JComponent previewGauge;
	/**
	 * Configuration of the selected list entry, fetched from SensorConfigurationMap and edited in
	 * place by every option handler; null until a list entry is selected.
	 */
	private SensorConfigurationVO vo;
	/**
	 * True while updateConfigurationPanel pushes vo into the widgets; addPreviewGauge returns at
	 * once while it is set, so listener callbacks triggered by those setters don't rebuild the
	 * preview once per field.
	 */
	private boolean bulkEdit;

	/**
	 * Combo entry wrapping an enum constant: toString gives the localized name through denum for
	 * display, while get returns the constant itself for storing in vo.
	 */
	class ComboView<T extends Enum<T>> {
		private T value;

		public ComboView(T value) {
			this.value = value;
		}

		public T get() {
			return value;
		}

		@Override
		public String toString() {
			return Context.getLocalizer().denum(value);
		}
	}

	/**
	 * Labels list entries by localized name: keys that carry an object type (the meter keys) show
	 * that type, other keys show their sensor type, and values that are not SensorKey fall through
	 * to the default text.
	 */
	public class SensorTypeListRenderer extends DefaultListCellRenderer {

		private Localizer i18n = Context.getLocalizer();

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
			if (value instanceof SensorKey) {
				ObjectType otype = ((SensorKey) value).getObjectType();
				if (otype == null)
					return super.getListCellRendererComponent(list, i18n.denum(((SensorKey) value).getSensorType()), index, isSelected, hasFocus);
				else
					return super.getListCellRendererComponent(list, i18n.denum(otype), index, isSelected, hasFocus);
			}
			return super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
		}
	}

	/**
	 * Call order matters: initComponents creates the widgets whose models init fills, and init's
	 * list selection fires sensorTypeListValueChanged, which sets vo before the preview is built.
	 * setSize after pack replaces the packed size with 800x550.
	 */
	public SensorCustomizationDialog(Frame parent, ID id) {
		super(parent);
		i18n = Context.getLocalizer();
		typesModel = new DefaultComboBoxModel();
		sensorShapeModel = new DefaultComboBoxModel();
		bgColorModel = new DefaultComboBoxModel();
		bgLcdColorModel = new DefaultComboBoxModel();
		initComponents();
		setSize(800, 550);
		init(id);
		wireupKeyStrokes();
	}

	private void init(ID id) {
		// UNKNOWN is kept out of the list; a key of that type instead makes init select the first
		// entry.
		for (SensorType s : SensorType.sortedValues())
			if (!s.equals(SensorType.UNKNOWN))
				typesModel.addElement(SensorKey.makeSensor(s));

		// The three meter keys are appended after all sensor types, so they sit at the bottom of
		// the list.
		typesModel.addElement(SensorKey.makeVWM());
		typesModel.addElement(SensorKey.makeWM());
		typesModel.addElement(SensorKey.makeFM());
		sensorTypeList.setModel(typesModel);
		sensorTypeList.setCellRenderer(new SensorTypeListRenderer());

		sensorShapeModel.addElement(new ComboView<SensorShape>(Radial));
		sensorShapeModel.addElement(new ComboView<SensorShape>(RadialBargraph));
		sensorShapeModel.addElement(new ComboView<SensorShape>(Linear));
		sensorShapeModel.addElement(new ComboView<SensorShape>(LinearBargraph));
		sensorShapeModel.addElement(new ComboView<SensorShape>(Compass));
		sensorShapeModel.addElement(new ComboView<SensorShape>(Lcd));

		// SECTIONS_LCD and CUSTOM are left out of the LCD background choices, and CUSTOM out of
		// the plain background choices.
		for (LcdColor color : LcdColor.values()) {
			if (!color.equals(LcdColor.SECTIONS_LCD) && !color.equals(LcdColor.CUSTOM))
				bgLcdColorModel.addElement(new ComboView<LcdColor>(color));
		}
		
		for (BackgroundColor color : BackgroundColor.values()) {
			if (!color.equals(BackgroundColor.CUSTOM))
				bgColorModel.addElement(new ComboView<BackgroundColor>(color));
		}

		// Only the non-LCD background model is installed here; switching the shape to Lcd swaps in
		// bgLcdColorModel later.
		sensorShapeComboBox.setModel(sensorShapeModel);
		bgColorComboBox.setModel(bgColorModel);

		// setSelectedValue looks the key up among the list entries and scrolls to it. Both
		// branches fire the list's selection listener, which loads vo and fills the option panel.
		// A null id, or one whose signal type is UNKNOWN, lands on the first entry.
		SensorKey key = id2key(id);
		if (!key.getSensorType().equals(SensorType.UNKNOWN))
			sensorTypeList.setSelectedValue(key, true);
		else
			// select first element
			sensorTypeList.setSelectedIndex(0);
		// Runs after the selection above so that vo is already set, since SensorMaker reads it to
		// build the gauge.
		addPreviewGauge();
	}

	/**
	 * Maps an object id to its list key: the three meter object types get their dedicated keys,
	 * and any other id takes its signal type from Helper with no object type. A null id yields a
	 * key of type UNKNOWN, which init treats as "select the first entry".
	 */
	private SensorKey id2key(ID id) {
		if (id == null)
			return new SensorKey(SensorType.UNKNOWN, null);
		switch (id.getType()) {
		case WATERMETER:
			return SensorKey.makeWM();
		case VIRTWATERMETER:
			return SensorKey.makeVWM();
		case FERTMETER:
			return SensorKey.makeFM();
		default:
			return new SensorKey(Helper.getSignalType(id), null);
		}
	}

	/**
	 * Binds Escape with WHEN_IN_FOCUSED_WINDOW scope, so it works whichever child holds focus, and
	 * routes it to the Cancel handler, which calls rollback before closing.
	 */
	private void wireupKeyStrokes() {
		InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		KeyStroke escapeKey = KeyStroke.getKeyStroke("ESCAPE");
		inputMap.put(escapeKey, "ESCAPE");
		rootPane.getActionMap().put("ESCAPE", new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				cancelButtonActionPerformed(null);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void addPreviewGauge() {
		// Skipped during updateConfigurationPanel, which calls this method once itself after
		// clearing the flag.
		if (bulkEdit)
			return;

		// The old gauge has to be removed first, because every new gauge goes into the same single
		// cell (1,1) of previewPanel.
		if (previewGauge != null)
			previewPanel.remove(previewGauge);
		// The two float pairs are fixed sample values for the preview only; the title and unit
		// text come from the localizer.
		previewGauge = SensorMaker.make(vo, 
				new Pair<Float, Float>(30f, 60f), 
				new Pair<Float, Float>(0f, 100f), 
				i18n.getString("SensorCustomizationDialog.previewGauge.title"), 
				i18n.getString("SensorCustomizationDialog.previewGauge.units"));
		
		// reset border
		previewPanel.setBorder(null);
		
		// pad tall preview areas vertically for LCD gauges
		if (vo.getSensorShape() == Lcd) {
			// validate lays out the dialog first, so getSize returns the panel's current laid-out
			// size.
			validate();
			Dimension size = previewPanel.getSize();
			System.out.println(size);
			if (size.height > size.width) {
				// Example: a 300x500 panel gives (500-300)/2 + 300/3 = 100 + 100 = 200 px at top
				// and bottom, leaving a 100 px band in the middle for the LCD. A panel at least as
				// wide as it is tall keeps the cleared border.
				int padding = (size.height-size.width)/2 + size.width/3;
				previewPanel.setBorder(BorderFactory.createEmptyBorder(padding, 0, padding, 0));
			}
		}

		CellConstraints cc = new CellConstraints();
		previewPanel.add(previewGauge, cc.xy(1, 1));
		// Reapplies the enable rules for the current shape, which can also switch off thresholds
		// the shape doesn't support.
		enableDisableOptions();
		// validate and repaint are needed because a child was swapped inside a panel that is
		// already showing.
		previewPanel.validate();
		previewPanel.repaint();
	}

	@SuppressWarnings("unchecked")
	private void sensorTypeListValueChanged(ListSelectionEvent e) {
		SensorKey key = (SensorKey) sensorTypeList.getSelectedValue();
		vo = SensorConfigurationMap.getInstance().getSensorConfiguration(key);
		updateConfigurationPanel();
	}

	/**
	 * Copies vo into every option widget with bulkEdit set, then builds the preview once at the
	 * end. Widget listeners fired by these setters may still write into vo; the flag only keeps
	 * them from rebuilding the preview.
	 */
	private void updateConfigurationPanel() {
		bulkEdit = true;
		sensorShapeModel.setSelectedItem(new ComboView<SensorConfigurationVO.SensorShape>(vo.getSensorShape()));
		if (vo.getSensorShape().equals(Lcd))
			bgLcdColorModel.setSelectedItem(new ComboView<LcdColor>(vo.getLcdBackgroundColor()));
		else
			bgColorModel.setSelectedItem(new ComboView<BackgroundColor>(vo.getBackgroundColor()));
		// Bar gauges show the bar colour and the other shapes show the pointer colour; the
		// indicator handler writes the picked colour to both fields.
		if (isBarGauge())
			indicatorColorComboBox.setSelectedColor(vo.getBarColor());
		else
			indicatorColorComboBox.setSelectedColor(vo.getPointerColor());
		thresholdCheckBox.setSelected(vo.isThresholdsVisible());
		frameCheckBox.setSelected(vo.isFrameVisible());

		// Threshold colours are rebuilt from RGB only, which drops their alpha so the combos show
		// opaque colours; the handlers below add alpha 85 back when a colour is picked.
		belowColorComboBox.setSelectedColor(new Color(vo.getBelowColor().getRed(), vo.getBelowColor().getGreen(), vo.getBelowColor().getBlue()));
		normalColorComboBox.setSelectedColor(new Color(vo.getNormalColor().getRed(), vo.getNormalColor().getGreen(), vo.getNormalColor().getBlue()));
		aboveColorComboBox.setSelectedColor(new Color(vo.getAboveColor().getRed(), vo.getAboveColor().getGreen(), vo.getAboveColor().getBlue()));

		enableDisableOptions();
		bulkEdit = false;
		addPreviewGauge();
	}

	private boolean isBarGauge() {
		// True only for RadialBargraph and LinearBargraph.
		return vo.getSensorShape() == RadialBargraph || vo.getSensorShape() == LinearBargraph;
	}

	private void enableDisableOptions() {

		// enable/disable threshold options
		SensorShape shape = vo.getSensorShape();
		// Thresholds are allowed only for Radial, Linear and LinearBargraph. For any other shape,
		// a ticked threshold box is cleared in both the widget and vo, so the setting isn't kept
		// for a shape that can't show it.
		boolean thresholds = !(shape == Compass || shape == Lcd || shape == RadialBargraph);
		thresholdCheckBox.setEnabled(thresholds);
		if (thresholdCheckBox.isSelected() && !thresholds) {
			thresholdCheckBox.setSelected(false);
			vo.setThresholdsVisible(false);
		}
		// The three band colours are editable only when thresholds are both allowed for the shape
		// and switched on in vo.
		belowColorComboBox.setEnabled(vo.isThresholdsVisible() && thresholds);
		normalColorComboBox.setEnabled(vo.isThresholdsVisible() && thresholds);
		aboveColorComboBox.setEnabled(vo.isThresholdsVisible() && thresholds);

		// LCD gauges have no indicator color and no frame
		indicatorColorComboBox.setEnabled(!vo.getSensorShape().equals(Lcd));
		frameCheckBox.setEnabled(!vo.getSensorShape().equals(Lcd));

	}

	/**
	 * Calls createDefaults on the shared map, then reloads the selected entry so that the panel
	 * and preview show the values now held there.
	 */
	@SuppressWarnings("unchecked")
	private void resetButtonActionPerformed(ActionEvent e) {
		SensorConfigurationMap.getInstance().createDefaults();
		sensorTypeListValueChanged(null);
	}

	/**
	 * Calls commit on the shared configuration map, then closes; Cancel and Escape call rollback
	 * instead.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		SensorConfigurationMap.getInstance().commit();
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent e) {
		SensorConfigurationMap.getInstance().rollback();
		dispose();
	}

	/**
	 * Stores the chosen shape, then shows the matching background choices, LCD colours for Lcd and
	 * plain background colours otherwise, each preselected from vo.
	 */
	@SuppressWarnings({ "unchecked" })
	private void sensorShapeComboBoxActionPerformed(ActionEvent e) {
		vo.setSensorShape(((ComboView<SensorShape>) sensorShapeModel.getSelectedItem()).get());
		if (vo.getSensorShape().equals(Lcd)) {
			bgColorComboBox.setModel(bgLcdColorModel);
			bgLcdColorModel.setSelectedItem(new ComboView<LcdColor>(vo.getLcdBackgroundColor()));
		} else {
			bgColorModel.setSelectedItem(new ComboView<BackgroundColor>(vo.getBackgroundColor()));
			bgColorComboBox.setModel(bgColorModel);
		}
		addPreviewGauge();
	}

	/**
	 * Writes to the LCD or the plain background field according to the current shape, so vo keeps
	 * a separate value for each and switching shapes loses neither.
	 */
	@SuppressWarnings("unchecked")
	private void bgColorComboBoxActionPerformed(ActionEvent e) {
		if (vo.getSensorShape().equals(Lcd))
			vo.setLcdBackgroundColor(((ComboView<LcdColor>) bgLcdColorModel.getSelectedItem()).get());
		else
			vo.setBackgroundColor(((ComboView<BackgroundColor>) bgColorModel.getSelectedItem()).get());
		addPreviewGauge();
	}

	/**
	 * The single indicator colour is stored as both bar and pointer colour, so it carries over
	 * when the shape switches between bar and pointer gauges.
	 */
	private void indicatorColorComboBoxActionPerformed(ActionEvent e) {
		vo.setBarColor(indicatorColorComboBox.getSelectedColor());
		vo.setPointerColor(indicatorColorComboBox.getSelectedColor());
		addPreviewGauge();
	}

	private void thresholdCheckBoxActionPerformed(ActionEvent e) {
		vo.setThresholdsVisible(thresholdCheckBox.isSelected());
		addPreviewGauge();
	}

	private void frameCheckBoxActionPerformed(ActionEvent e) {
		vo.setFrameVisible(frameCheckBox.isSelected());
		addPreviewGauge();
	}

	private void belowColorComboBoxActionPerformed(ActionEvent e) {
		Color below = belowColorComboBox.getSelectedColor();
		// Alpha 85 of 255, about one third opacity, is applied to each picked band colour, so the
		// threshold bands in the preview are translucent.
		vo.setBelowColor(new Color(below.getRed(), below.getGreen(), below.getBlue(), 85));
		addPreviewGauge();
	}

	private void normalColorComboBoxActionPerformed(ActionEvent e) {
		Color normal = normalColorComboBox.getSelectedColor();
		vo.setNormalColor(new Color(normal.getRed(), normal.getGreen(), normal.getBlue(), 85));
		addPreviewGauge();
	}

	private void aboveColorComboBoxActionPerformed(ActionEvent e) {
		Color above = aboveColorComboBox.getSelectedColor();
		vo.setAboveColor(new Color(above.getRed(), above.getGreen(), above.getBlue(), 85));
		addPreviewGauge();
	}

	/**
	 * Builds the widget tree and wires every listener; it has to run before init, which fills the
	 * models of these widgets.
	 */
	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label1 = new JTextArea();
		separator1 = new JSeparator();
		panel1 = new JPanel();
		label2 = new JLabel();
		scrollPane2 = new JScrollPane();
		sensorTypeList = new JList<Object>();
		panel2 = new JPanel();
		label3 = new JLabel();
		label4 = new JLabel();
		panel3 = new JPanel();
		label10 = new JLabel();
		sensorShapeComboBox = new JComboBox<>();
		label8 = new JLabel();
		bgColorComboBox = new JComboBox<>();
		label13 = new JLabel();
		indicatorColorComboBox = new ColorComboBox();
		frameCheckBox = new JCheckBox();
		thresholdCheckBox = new JCheckBox();
		label6 = new JLabel();
		belowColorComboBox = new ColorComboBox();
		label7 = new JLabel();
		normalColorComboBox = new ColorComboBox();
		label11 = new JLabel();
		aboveColorComboBox = new ColorComboBox();
		panel4 = new JPanel();
		previewPanel = new JPanel();
		buttonBar = new JPanel();
		resetButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// ======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			// Minimum and preferred size used by pack; the constructor later resizes the whole
			// dialog to 800x550.
			dialogPane.setMinimumSize(new Dimension(600, 450));
			dialogPane.setPreferredSize(new Dimension(600, 450));
			dialogPane.setLayout(new BorderLayout());

			// ======== contentPanel ========
			{
				// Three columns: the sensor list on the left, a 10dlu gap, then options and
				// preview on the right. Row 1 holds the explanatory text and row 2 the separator,
				// both spanning all three columns.
				contentPanel.setLayout(new FormLayout(
						"default, 10dlu, default:grow",
						"default, 10dlu, fill:default:grow"));

				// ---- label1 ----
				label1.setEditable(false);
				label1.setLineWrap(true);
				contentPanel.add(label1, cc.xywh(1, 1, 3, 1));
				contentPanel.add(separator1, cc.xywh(1, 2, 3, 1, CellConstraints.DEFAULT, CellConstraints.CENTER));

				// ======== panel1 ========
				{
					panel1.setLayout(new FormLayout(
							"default:grow",
							"default, $rgap, fill:default:grow"));

					// ---- label2 ----
					panel1.add(label2, cc.xy(1, 1));

					// ======== scrollPane2 ========
					{

						// ---- sensorTypeList ----
						sensorTypeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						sensorTypeList.setBorder(new EmptyBorder(3, 3, 3, 3));
						// Each selection change reloads vo and refills the option panel; single
						// selection mode keeps it to one configuration at a time.
						sensorTypeList.addListSelectionListener(new ListSelectionListener() {
							@Override
							public void valueChanged(ListSelectionEvent e) {
								sensorTypeListValueChanged(e);
							}
						});
						scrollPane2.setViewportView(sensorTypeList);
					}
					panel1.add(scrollPane2, cc.xy(1, 3));
				}
				contentPanel.add(panel1, cc.xy(1, 3));

				// ======== panel2 ========
				{
					panel2.setBorder(null);
					panel2.setLayout(new FormLayout(
							"default, 10dlu, default:grow",
							"default, $lgap, fill:default:grow, $lgap, default"));

					// ---- label3 ----
					panel2.add(label3, cc.xy(1, 1));

					// ---- label4 ----
					panel2.add(label4, cc.xy(3, 1));

					// ======== panel3 ========
					{
						panel3.setBorder(new DropShadowBorder(Color.black, 10, 0.5f, 12, true, true, true, true));
						// "10*(default, $lgap)" expands to 20 rows; the widgets sit on odd rows 1
						// to 17, with labels in column 2 and combos in column 4, and full-width
						// items spanning columns 2 to 4.
						panel3.setLayout(new FormLayout(
								"3dlu, default, $lcgap, 130px:grow, 5dlu",
								"10*(default, $lgap)"));

						// ---- label10 ----
						panel3.add(label10, cc.xywh(2, 1, 3, 1));

						// ---- sensorShapeComboBox ----
						sensorShapeComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								sensorShapeComboBoxActionPerformed(e);
							}
						});
						panel3.add(sensorShapeComboBox, cc.xywh(2, 3, 3, 1));

						// ---- label8 ----
						panel3.add(label8, cc.xy(2, 5));

						// ---- bgColorComboBox ----
						bgColorComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								bgColorComboBoxActionPerformed(e);
							}
						});
						panel3.add(bgColorComboBox, cc.xy(4, 5));

						// ---- label13 ----
						panel3.add(label13, cc.xy(2, 7));

						// ---- indicatorColorComboBox ----
						indicatorColorComboBox.setColorValueVisible(false);
						indicatorColorComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								indicatorColorComboBoxActionPerformed(e);
							}
						});
						panel3.add(indicatorColorComboBox, cc.xy(4, 7));

						// ---- frameCheckBox ----
						frameCheckBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								frameCheckBoxActionPerformed(e);
							}
						});
						panel3.add(frameCheckBox, cc.xywh(2, 9, 3, 1));

						// ---- thresholdCheckBox ----
						thresholdCheckBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								thresholdCheckBoxActionPerformed(e);
							}
						});
						panel3.add(thresholdCheckBox, cc.xywh(2, 11, 3, 1));

						// ---- label6 ----
						panel3.add(label6, cc.xy(2, 13));

						// ---- belowColorComboBox ----
						belowColorComboBox.setColorValueVisible(false);
						belowColorComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								belowColorComboBoxActionPerformed(e);
							}
						});
						panel3.add(belowColorComboBox, cc.xy(4, 13));

						// ---- label7 ----
						panel3.add(label7, cc.xy(2, 15));

						// ---- normalColorComboBox ----
						normalColorComboBox.setColorValueVisible(false);
						normalColorComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								normalColorComboBoxActionPerformed(e);
							}
						});
						panel3.add(normalColorComboBox, cc.xy(4, 15));

						// ---- label11 ----
						panel3.add(label11, cc.xy(2, 17));

						// ---- aboveColorComboBox ----
						aboveColorComboBox.setColorValueVisible(false);
						aboveColorComboBox.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								aboveColorComboBoxActionPerformed(e);
							}
						});
						panel3.add(aboveColorComboBox, cc.xy(4, 17));
					}
					panel2.add(panel3, cc.xy(1, 3));

					// ======== panel4 ========
					{
						panel4.setBorder(new DropShadowBorder(Color.black, 10, 0.5f, 12, true, true, true, true));
						panel4.setLayout(new FormLayout(
								"$lcgap, default:grow, $lcgap",
								"$lgap, fill:default:grow, $lgap"));

						// ======== previewPanel ========
						{
							previewPanel.setBorder(null);
							// One growing cell; addPreviewGauge always places the gauge at (1,1)
							// and relies on this single-cell layout.
							previewPanel.setLayout(new FormLayout(
									"default:grow",
									"fill:default:grow"));
						}
						panel4.add(previewPanel, cc.xy(2, 2));
					}
					panel2.add(panel4, cc.xy(3, 3));
				}
				contentPanel.add(panel2, cc.xy(3, 3));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			// ======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// Reset sits at the left edge, and $glue pushes OK and Cancel to the right edge
				// with a related gap between them.
				buttonBar.setLayout(new FormLayout(
						"default, $glue, $button, $rgap, $button",
						"pref"));

				// ---- resetButton ----
				resetButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						resetButtonActionPerformed(e);
					}
				});
				buttonBar.add(resetButton, cc.xy(1, 1));

				// ---- okButton ----
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						okButtonActionPerformed(e);
					}
				});
				buttonBar.add(okButton, cc.xy(3, 1));

				// ---- cancelButton ----
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancelButtonActionPerformed(e);
					}
				});
				buttonBar.add(cancelButton, cc.xy(5, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		initComponentsI18n();
		// pack sizes the dialog from the preferred sizes set above, and setLocationRelativeTo
		// places it relative to the owner frame.
		pack();
		setLocationRelativeTo(getOwner());
	}

	/**
	 * All visible text comes from the localizer's bundle; ResourceBundle.getString throws
	 * MissingResourceException for an absent key, which would abort construction of the dialog.
	 */
	private void initComponentsI18n() {
		ResourceBundle bundle = i18n.getBundle();

		setTitle(bundle.getString("SensorCustomizationDialog.this.title"));
		label1.setText(bundle.getString("SensorCustomizationDialog.label1.text"));
		label2.setText(bundle.getString("SensorCustomizationDialog.label2.text"));
		label3.setText(bundle.getString("SensorCustomizationDialog.label3.text"));
		label4.setText(bundle.getString("SensorCustomizationDialog.label4.text"));
		label10.setText(bundle.getString("SensorCustomizationDialog.label10.text"));
		label8.setText(bundle.getString("SensorCustomizationDialog.label8.text"));
		label13.setText(bundle.getString("SensorCustomizationDialog.label13.text"));
		frameCheckBox.setText(bundle.getString("SensorCustomizationDialog.frameCheckBox.text"));
		thresholdCheckBox.setText(bundle.getString("SensorCustomizationDialog.thresholdCheckBox.text"));
		label6.setText(bundle.getString("SensorCustomizationDialog.label6.text"));
		label7.setText(bundle.getString("SensorCustomizationDialog.label7.text"));
		label11.setText(bundle.getString("SensorCustomizationDialog.label11.text"));
		resetButton.setText(bundle.getString("SensorCustomizationDialog.resetButton.text"));
		okButton.setText(bundle.getString("SensorCustomizationDialog.okButton.text"));
		cancelButton.setText(bundle.getString("SensorCustomizationDialog.cancelButton.text"));
	}

	/**
	 * Widget fields, all assigned in initComponents before init or any handler uses them.
	 */
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JTextArea label1;
	private JSeparator separator1;
	private JPanel panel1;
	private JLabel label2;
	private JScrollPane scrollPane2;
	private JList<Object> sensorTypeList;
	private JPanel panel2;
	private JLabel label3;
	private JLabel label4;
	private JPanel panel3;
	private JLabel label10;
	private JComboBox<Object> sensorShapeComboBox;
	private JLabel label8;
	private JComboBox<Object> bgColorComboBox;
	private JLabel label13;
	private ColorComboBox indicatorColorComboBox;
	private JCheckBox frameCheckBox;
	private JCheckBox thresholdCheckBox;
	private JLabel label6;
	private ColorComboBox belowColorComboBox;
	private JLabel label7;
	private ColorComboBox normalColorComboBox;
	private JLabel label11;
	private ColorComboBox aboveColorComboBox;
	private JPanel panel4;
	private JPanel previewPanel;
	private JPanel buttonBar;
	private JButton resetButton;
	private JButton okButton;
	private JButton cancelButton;
}
