/*
 * Shows three toggle buttons for how fertilizer consumption is displayed (by volume, by NPK or by
 * elements) and reports each click to an acceptor. The buttons share a ButtonGroup, so only one of
 * them can be selected at a time. The initial volume selection is set in code and fires no action
 * event, so the acceptor hears nothing until a click. The elements button is built but hidden.
 */
package com.evreto.dream.console.views.analysis;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Localizer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class ConsumptionFertDisplaySelectionPanel extends JPanel {
	ConsumptionFertDisplayTypeAcceptor acceptor;
	private Localizer i18n = Context.getLocalizer();

	public ConsumptionFertDisplaySelectionPanel(ConsumptionFertDisplayTypeAcceptor acceptor) {
		this.acceptor = acceptor;
		initComponents();
		// The size is taken while all three buttons are visible, so hiding the elements button
		// afterwards does not shrink the panel.
		setSize(getPreferredSize());
		this.elementsToggleButton.setVisible(false);
	}

	/**
	 * Falls back to BY_VOLUME when neither the NPK nor the elements button is selected.
	 */
	FertDisplayType getFertDisplayType() {
		if (npkToggleButton.isSelected()) {
			return FertDisplayType.BY_NPK;
		} else if (elementsToggleButton.isSelected()) {
			return FertDisplayType.BY_ELEMENTS;
		}
		return FertDisplayType.BY_VOLUME;
	}

	private void volumeToggleButtonActionPerformed(ActionEvent e) {
		acceptor.setFertDisplayType(FertDisplayType.BY_VOLUME);
	}

	private void npkToggleButtonActionPerformed(ActionEvent e) {
		acceptor.setFertDisplayType(FertDisplayType.BY_NPK);
	}

	private void elementsToggleButtonActionPerformed(ActionEvent e) {
		acceptor.setFertDisplayType(FertDisplayType.BY_ELEMENTS);
	}

	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
		volumeToggleButton = new JToggleButton();
		npkToggleButton = new JToggleButton();
		elementsToggleButton = new JToggleButton();
		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setBackground(new Color(240, 240, 240, 0));
		// Three columns at default width in a single row that takes up spare vertical space.
		setLayout(new FormLayout("3*(default)", "default:grow"));

		// ---- volumeToggleButton ----
		volumeToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/accumulations.gif")));
		volumeToggleButton.setSelected(true);
		volumeToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				volumeToggleButtonActionPerformed(e);
			}
		});
		add(volumeToggleButton, cc.xy(1, 1));

		// ---- npkToggleButton ----
		npkToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/statistics.gif")));
		npkToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				npkToggleButtonActionPerformed(e);
			}
		});
		add(npkToggleButton, cc.xy(2, 1));

		// ---- elementsToggleButton ----
		elementsToggleButton.setIcon(new ImageIcon(getClass().getResource("/icons/stack.gif")));
		elementsToggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				elementsToggleButtonActionPerformed(e);
			}
		});
		add(elementsToggleButton, cc.xy(3, 1));

		// ---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(volumeToggleButton);
		buttonGroup1.add(npkToggleButton);
		buttonGroup1.add(elementsToggleButton);
		// JFormDesigner - End of component initialization //GEN-END:initComponents
		initComponentsI18n();
	}

	private void initComponentsI18n() {
		// JFormDesigner - Component i18n initialization - DO NOT MODIFY //GEN-BEGIN:initComponentsI18n
		ResourceBundle bundle = i18n.getBundle();
		volumeToggleButton.setText(bundle.getString("ConsumptionFertDisplaySelectionPanel.volumeToggleButton.text"));
		npkToggleButton.setText(bundle.getString("ConsumptionFertDisplaySelectionPanel.npkToggleButton.text"));
		elementsToggleButton.setText(bundle.getString("ConsumptionFertDisplaySelectionPanel.elementsToggleButton.text"));
		// JFormDesigner - End of component i18n initialization //GEN-END:initComponentsI18n
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JToggleButton volumeToggleButton;
	private JToggleButton npkToggleButton;
	private JToggleButton elementsToggleButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
