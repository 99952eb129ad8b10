/*
 * Shows a modal property grid for editing chart colors: fixed rows for water, six injectors and
 * the N, P and K nutrients, then one row per recipe from the analysis library for the current
 * target. Every row reads its starting color from a single ChartColors instance created in the
 * constructor. Each edit is written back to that instance at once in setValue, so there is no
 * separate confirm or cancel step. The rows are grouped by their localized category strings.
 */
package com.evreto.dream.console.views.analysis;

import com.google.common.collect.Lists;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.JideSwingUtilities;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.server.core.Seasoned;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class ConsumptionsColorsDialog extends JDialog {

	private PropertyTableModel<Property> model;
	private ChartColors colors;

	private Localizer i18n = Context.getLocalizer();

	public ConsumptionsColorsDialog() {
		// The dialog has no owner frame; its position is set by the centering call at the end of
		// the constructor.
		super((Frame) null);
		initComponents();

		// Must be created before any row below, because the row constructors read their initial
		// colors from it.
		colors = new ChartColors();

		List<Property> list = Lists.newArrayList();

		// Each row takes its display name from the localized enum constant and its description
		// from a bundle key; the category string decides which group the row appears in.
		list.add(new ColorProperty(ChartColors.Type.WATER,
				i18n.denum(ChartColors.Type.WATER),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.water"),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.irrigation")));
		// The injector rows share one description text with the injector number appended, and all
		// six use the same category.
		list.add(new ColorProperty(ChartColors.Type.F1,
				i18n.denum(ChartColors.Type.F1),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #1",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.F2,
				i18n.denum(ChartColors.Type.F2),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #2",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.F3,
				i18n.denum(ChartColors.Type.F3),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #3",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.F4,
				i18n.denum(ChartColors.Type.F4),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #4",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.F5,
				i18n.denum(ChartColors.Type.F5),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #5",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.F6,
				i18n.denum(ChartColors.Type.F6),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.injector") + " #6",
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.fertInjectors")));
		list.add(new ColorProperty(ChartColors.Type.N,
				i18n.denum(ChartColors.Type.N),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.nitrogen"),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.NPK")));
		list.add(new ColorProperty(ChartColors.Type.P,
				i18n.denum(ChartColors.Type.P),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.phosphorus"),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.NPK")));
		list.add(new ColorProperty(ChartColors.Type.K,
				i18n.denum(ChartColors.Type.K),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.kalium"),
				i18n.getString("ConsumptionsColorsDialog.colorProperty.category.NPK")));

		ID did = Context.getCurrentTarget();

		// Rows are keyed by recipe name, so two recipes with the same name read and write the same
		// stored color.
		for (Seasoned recipe : Context.getAnalysisLibrary().getRecipies(did)) {
			list.add(new RecipeColor(recipe.getName()));
		}

		model = new PropertyTableModel<Property>(list);

		// expandAll opens every category group so that all rows are visible at once.
		propertyPane.getPropertyTable().setModel(model);
		propertyPane.getPropertyTable().setRowHeight(20);
		propertyPane.getPropertyTable().expandAll();

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// This fixed size replaces the size from pack() in initComponents, so the window is
		// centered again after resizing.
		setSize(new Dimension(400, 500));
		JideSwingUtilities.globalCenterWindow(this);
	}

	/**
	 * A row bound to one ChartColors.Type; editing it updates both its own cached color and the
	 * shared ChartColors.
	 */
	class ColorProperty extends Property {

		private Color color;
		private ChartColors.Type type;

		public ColorProperty(ChartColors.Type type, String displayName, String description, String category) {
			super(displayName, description, Color.class, category);
			this.type = type;
			color = colors.getColor(this.type);
			setEditable(true);
		}

		public Object getValue() {
			return color;
		}

		@Override
		public void setValue(Object value) {
			// The property is declared with Color.class, so the grid's editor is expected to
			// supply a Color.
			color = (Color) value;
			colors.setColor(type, this.color);
		}
	}

	class RecipeColor extends Property {

		private Color color;

		public RecipeColor(String displayName) {
			super(
				displayName,
				i18n.getString("ConsumptionsColorsDialog.recipeColor.name"),
				Color.class,
				i18n.getString("ConsumptionsColorsDialog.recipeColor.category"));

			// Recipe rows are looked up by name, not by a type constant.
			color = colors.getRecipeColor(displayName);
			setEditable(true);
		}

		public Object getValue() {
			return color;
		}

		@Override
		public void setValue(Object value) {
			color = (Color) value;
			// The display name is the recipe name and serves as the key in ChartColors.
			colors.setRecipeColor(getDisplayName(), color);
		}
	}

	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		propertyPane = new PropertyPane();

		//======== this ========
		setModal(true);
		CellConstraints cc = new CellConstraints();
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				contentPanel.setLayout(new FormLayout("default:grow", "fill:default:grow"));

				//---- propertyPane ----
				propertyPane.setPreferredSize(new Dimension(250, 250));
				propertyPane.setShowToolBar(false);
				contentPanel.add(propertyPane, cc.xy(1, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		pack();
		// The owner is null here, and the constructor later resizes and centers the window anyway.
		setLocationRelativeTo(getOwner());
		initComponentsI18n();
	}

	private void initComponentsI18n() {

		ResourceBundle bundle = i18n.getBundle();

		// The title is set once, since the dialog does not subscribe to locale changes.
		setTitle(bundle.getString("ConsumptionsColorsDialog.this.title"));
	}

	private JPanel dialogPane;
	private JPanel contentPanel;
	private PropertyPane propertyPane;
}
