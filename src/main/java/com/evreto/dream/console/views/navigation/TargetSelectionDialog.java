/*
 * Shows an undecorated popup under a parent component that lists the user's selectable targets as
 * buttons; clicking one makes it the current target and closes the popup. The constructor builds
 * the widgets, restores the offline filter preference, fills the list, adds a project filter when
 * there are several projects, and shows the popup. The popup disposes itself when focus moves to
 * an unrelated window. The offline checkbox and the project filter both rebuild the list and
 * re-place the dialog. Preloaded targets can be removed by right-click. Selectable ids with no
 * loaded device appear in the failure colour and do nothing when clicked.
 */
package com.evreto.dream.console.views.navigation;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.MultiSelectListChooserPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.grid.CellStyle;
import com.jidesoft.swing.JideButton;
import com.evreto.commons.types.ID;
import com.evreto.controllers.dream.model.Dream;
import com.evreto.dream.console.Topics;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.context.UserContext;
import com.evreto.dream.console.events.BusEvents;
import com.evreto.dream.console.renderers.CellStyles;
import com.evreto.dream.console.utils.ClientPrefs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.server.core.DeviceRepository;
import com.evreto.server.core.Target;
import com.evreto.server.web.models.ProjectModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.VerticalLayout;

public class TargetSelectionDialog extends JDialog {

	private Component parent;
	/**
	 * Taken once from the application context when the dialog is built; every later list rebuild
	 * reads this same user context.
	 */
	private UserContext ux = Context.getApplication().getUserContext();

	public TargetSelectionDialog(Component parent, final Collection<ID> dids) {
		this.parent = parent;
		initComponents();

		// Must run before buildTargetList, which reads the checkbox to decide whether offline
		// devices are listed; when the preference is unset, only online devices are shown.
		offlineTargetsCheckBox.setSelected(ClientPrefs.getBoolean(ClientPrefs.SHOW_OFFLINE_TARGETS, false));

		buildTargetList();
		setupProjectsCombo();

		addWindowFocusListener(new WindowAdapter() {
			@Override
			public void windowLostFocus(final WindowEvent e) {
				// Focus moving to a window whose ancestry reaches this dialog, such as the project
				// chooser popup, keeps it open; any other focus loss closes it, so it acts like a
				// popup menu.
				if ((e.getOppositeWindow() != null) && SwingUtilities.isDescendingFrom(e.getOppositeWindow(), TargetSelectionDialog.this))
					return;
				dispose();
			}

		});

		packAndPosition();
		setVisible(true);
		requestFocus();
	}

	private void packAndPosition() {
		// When the selection panel is at least as tall as its preferred height, the panel's own
		// border is dropped and a gray border is drawn around the viewport instead.
		if (selectionPanel.getHeight() >= selectionPanel.getPreferredSize().height) {
			selectionPanel.setBorder(null);
			scrollPane1.setViewportBorder(new LineBorder(Color.gray));
		}
		pack();
		// Centres the dialog under the parent: a parent 300 wide and a dialog 200 wide give a
		// shift of 50; a wider dialog gives a negative shift and extends to the left.
		int shift = (parent.getWidth() - getPreferredSize().width) / 2;
		// The parent must be showing on screen, or AWT throws IllegalComponentStateException here.
		Point pt = parent.getLocationOnScreen();
		setLocation(new Point(pt.x + shift, pt.y + parent.getHeight()));
	}

	private void buildTargetList() {
		// Also removes the separator added in initComponents, so it only appears before the first
		// build.
		selectionPanel.removeAll();

		Images images = Context.getImages();

		List<ID> selectableTargets = ux.getSelectableTargetsIds();
		// Ids that resolve to no device here are listed later as failed entries.
		List<Dream> targets = Helper.getTargets(selectableTargets);

		ID cid = Context.getCurrentTarget();

		Font targetFont = new Font("Dialog", Font.PLAIN, 18);
		// Italic marks targets the user context reports as preloaded.
		Font preloadedTargetFont = targetFont.deriveFont(Font.PLAIN | Font.ITALIC);

		for (Dream device : targets) {
			// Offline devices are listed, with a gray name, only while the offline checkbox is
			// ticked.
			if (device.isOnline() || offlineTargetsCheckBox.isSelected()) {
				ID did = device.getId();
				boolean current = did.equals(cid);
				final JideButton button = buildButton(device.getName(), device.getId(), device.isOnline() ? "black" : "gray", "gray",
						images.getIconFor(device, 32), ux.isPreloaded(did) ? preloadedTargetFont : targetFont);
				button.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The wait cursor stays up while the current target is switched, then the
						// popup closes.
						Helper.mouseCursorWait();
						Context.setCurrentTarget(did);
						Helper.mouseCursorNormal();
						dispose();
					}
				});
				// Only preloaded targets get right-click removal, matching the hint buildButton
				// adds to their text.
				if (ux.isPreloaded(did)) {
					button.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							if (Helper.isRightClick(e)) {
								removeTarget(button, did);
							}
						}
					});
				}
				selectionPanel.add(button);
				button.setSelected(current);
				if (current) {
					button.grabFocus();
					// Deferred so the scroll happens after layout, when the button's bounds are
					// valid.
					SwingUtilities.invokeLater(() -> selectionPanel.scrollRectToVisible(button.getBounds()));
				}
			}
		}

		String notLoadedColor = getNotLoadedTargetColor();
		List<ID> failedTargets = getFailedTargets(targets, selectableTargets);
		// These buttons get no listener, so clicking them does nothing; findTarget must return a
		// target for each id.
		for (ID id : failedTargets) {
			Target target = ux.findTarget(id);
			final JideButton button = buildButton(target.getName(), target.getDeviceID(), notLoadedColor, notLoadedColor, images.getIconFor(target.getDeviceType(), 32, false, true),
					preloadedTargetFont);
			selectionPanel.add(button);
		}

		// Needed because components are changed after the panel is already realised.
		selectionPanel.validate();
		selectionPanel.repaint();

	}

	private void removeTarget(final JideButton button, final ID did) {
		Helper.mouseCursorWait();
		// Runs later on the event thread; the wait cursor set above is reset at the end of that
		// task.
		SwingUtilities.invokeLater(() -> {
				DeviceRepository repo = Context.getBean(DeviceRepository.class);
				selectionPanel.remove(button);
				ux.removePreloaded(did);
				repo.removeDevice(did);

				selectionPanel.validate();
				selectionPanel.repaint();

				List<ID> dids = Lists.newArrayList(repo.listDevices());
				// With no devices left in the repository, the current target is cleared and the
				// popup closes; otherwise a removed current target is replaced by the first
				// remaining device.
				if (dids.isEmpty()) {
					Context.setCurrentTarget(null);
					dispose();
				}
				else {
					if (Context.isCurrentTarget(did)) {
						Context.setCurrentTarget(dids.get(0));
					}
				}

				// Notifies bus listeners that the context changed.
				BusEvents.pulse(Topics.CHANGE_CONTEXT_PROJECTS);
				Helper.mouseCursorNormal();
		});
	}

	private JideButton buildButton(String name, ID did, String nameColor, String serialColor, Icon icon, Font font) {
		JideButton button = new JideButton();
		String removeTip = ux.isPreloaded(did) ? "<p align=left><font size=3 color=orange>(right click to remove)</font></p>" : "";
		// Two left-aligned lines, the name and then the id's index, with nobr preventing wrapping;
		// for example name "Pump" and index 7 give "Pump" above "7", followed by the orange
		// removal hint when the target is preloaded.
		button.setText(String.format(
				"<html><p align=left><font size=3 color=%s><nobr>%s</nobr></font><br><font size=3 color=%s><nobr>%d</nobr></font></p>%s</html>",
				nameColor,
				name,
				serialColor,
				did.getIddIndex(),
				removeTip
		));
		button.setIcon(icon);
		button.setFont(font);
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.setMargin(new Insets(3, 20, 2, 20));
		button.setIconTextGap(10);
		// Keeps Enter from firing a target button as the dialog default.
		button.setDefaultCapable(false);
		button.setButtonStyle(JideButton.TOOLBAR_STYLE);

		return button;
	}

	private String getNotLoadedTargetColor() {
		CellStyles styles = Context.getBean(CellStyles.class);
		CellStyle style = styles.getFailedStyle();
		// The mask drops the alpha byte, so an opaque red foreground becomes "#ff0000".
		return String.format("#%s", Integer.toHexString(style.getForeground().getRGB() & 0xffffff));
	}

	private List<ID> getFailedTargets(List<Dream> loadedTargets, List<ID> allSelectableTargets) {
		List<ID> loadedIds = Lists.newArrayList();
		for (Dream dream : loadedTargets) {
			loadedIds.add(dream.getDeviceID());
		}

		// Selectable ids minus the ids of loaded devices, in their original order; for example
		// selectable [A, B, C] with loaded [A, C] gives [B].
		List<ID> failedIds = Lists.newArrayList(allSelectableTargets);
		failedIds.removeAll(loadedIds);

		return failedIds;
	}

	private void thisFocusLost(FocusEvent e) {
	}

	private void setupProjectsCombo() {
		final CellConstraints cc = new CellConstraints();
		// The placeholder combo is always removed; a filter replaces it only when there are two or
		// more projects.
		contentPanel.remove(projectComboBox);

		final Collection<ProjectModel> allProjects = ux.getAllProjects();
		if (allProjects.size() <= 1)
			return;

		ProjectCheckBoxListComboBox checkBoxList = new ProjectCheckBoxListComboBox();
		checkBoxList.setEditable(false);
		checkBoxList.setRenderer(new ProjectModelListRenderer());
		checkBoxList.setMaximumRowCount(20);
		contentPanel.add(checkBoxList, cc.xy(2, 2));

		DefaultComboBoxModel model = new DefaultComboBoxModel();
		Collection<ProjectModel> contextProjects = ux.getSelectedProjects();
		// The "all projects" entry sits at index 0, ahead of every project.
		model.insertElementAt(DreamCheckBoxList.ALL_ENTRY, 0);
		for (ProjectModel project : allProjects) {
			model.addElement(project);
		}
		checkBoxList.setModel(model);

		// The user's current project selection is restored, or "all" is selected when there is
		// none.
		if (contextProjects.size() > 0)
			checkBoxList.setSelectedObjects(contextProjects.toArray());
		else
			checkBoxList.setSelectedItem(DreamCheckBoxList.ALL_ENTRY);
	}

	private void offlineTargetsCheckBoxActionPerformed(ActionEvent e) {
		// The list size changes, so the dialog is re-packed and re-placed before the choice is
		// saved.
		buildTargetList();
		packAndPosition();
		ClientPrefs.putProperty(ClientPrefs.SHOW_OFFLINE_TARGETS, String.valueOf(offlineTargetsCheckBox.isSelected()));
	}

	class ProjectCheckBoxListComboBox extends DreamCheckBoxListComboBox {
		private Action okAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The default OK behaviour runs first, then the chosen projects' ids are stored,
				// the list is rebuilt, and other views are notified.
				getDefaultOKAction().actionPerformed(e);
				List<String> projects = Lists.newArrayList();
				for (Object o : getSelectedObjects()) {
					projects.add(((ProjectModel) o).getId());
				}
				ux.selectProjects(projects);
				buildTargetList();
				packAndPosition();
				BusEvents.pulse(Topics.CHANGE_CONTEXT_PROJECTS);
			}
		};

		@Override
		protected MultiSelectListChooserPanel createListChooserPanel(final ComboBoxModel dataModel, Class<?> clazz, final ConverterContext converterContext) {
			return new DreamCheckBoxListChooserPanel(dataModel, clazz, converterContext, okAction, getDialogCancelAction()) {
				@Override
				protected void setupList(JList list) {
					super.setupList(list);
					// OK starts disabled and is enabled only by a later selection event.
					okAction.setEnabled(false);
					ProjectCheckBoxListComboBox.this.setupList(list);
					if (list instanceof DreamCheckBoxList) {
						DreamCheckBoxList cbList = ((DreamCheckBoxList) list);
						cbList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
							@Override
							public void valueChanged(ListSelectionEvent e) {
								// Intermediate adjusting events are skipped; OK is enabled only
								// when at least one entry is checked.
								if (e.getValueIsAdjusting()) {
									return;
								}
								_okButton.setEnabled(!((ListSelectionModel) e.getSource()).isSelectionEmpty());
							}
						});
					}
				}
			};
		}

	}

	public class ProjectModelListRenderer extends DefaultListCellRenderer {
		private Images images = Context.getImages();

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
			JLabel label;

			if (value instanceof ProjectModel) {
				label = (JLabel) super.getListCellRendererComponent(list, ((ProjectModel) value).getName(), index, isSelected, hasFocus);
			} else if (DreamCheckBoxList.ALL_ENTRY.equals(value)) {
				label = (JLabel) super.getListCellRendererComponent(list, Context.getLocalizer().getString("common.ALLP"), index, isSelected, hasFocus);
			} else if (value instanceof Object[]) {
				StringBuilder builder = new StringBuilder();
				Object[] array = (Object[]) value;
				final int arraySize = array.length;

				for (int i = 0; i < arraySize; i++) {
					if (i > 0) {
						builder.append(",");
					}

					Object o = array[i];

					if (o != null) {
						if (o instanceof ProjectModel) {
							builder.append(((ProjectModel) o).getName());
						} else {
							builder.append(o.toString());
						}
					}
				}
				label = (JLabel) super.getListCellRendererComponent(list, builder.toString(), index, isSelected, hasFocus);
			} else {
				label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
			}
			label.setIcon(images.getIcon("/fonts/fa-vcard-o.16.90.90.90"));
			return label;
		}

	}

	private void initComponents() {
		contentPanel = new JPanel();
		projectComboBox = new JComboBox<>();
		offlineTargetsCheckBox = new JCheckBox();
		scrollPane1 = new JScrollPane();
		selectionPanel = new JPanel();
		separator1 = new JSeparator();

		// ======== this ========
		final CellConstraints cc = new CellConstraints();
		setUndecorated(true);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setBackground(UIManager.getColor("MenuItem.background"));
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				thisFocusLost(e);
			}
		});
		Container contentPane = getContentPane();
		contentPane.setLayout(new FormLayout("default:grow", "default"));

		// ======== contentPanel ========
		{
			contentPanel.setBorder(LineBorder.createGrayLineBorder());
			// Row 2 holds the project filter, row 4 the offline checkbox, and row 6 the target
			// list, whose height is kept between 150dlu and 450px.
			contentPanel.setLayout(new FormLayout("1dlu, default:grow, 1dlu", "5dlu, default, $lgap, default, 5px, fill:[150dlu,default,450px], 3px"));
			contentPanel.add(projectComboBox, cc.xy(2, 2));

			// ---- offlineTargetsCheckBox ----
			offlineTargetsCheckBox.setText("Display offline targets");
			offlineTargetsCheckBox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					offlineTargetsCheckBoxActionPerformed(e);
				}
			});
			contentPanel.add(offlineTargetsCheckBox, cc.xy(2, 4));

			// ======== scrollPane1 ========
			{
				scrollPane1.setBorder(null);
				// Only vertical scrolling is allowed, so long names must fit in the dialog's
				// width.
				scrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				scrollPane1.setViewportBorder(null);

				// ======== selectionPanel ========
				{
					selectionPanel.setLayout(new VerticalLayout(1));
					selectionPanel.add(separator1);
				}
				scrollPane1.setViewportView(selectionPanel);
			}
			contentPanel.add(scrollPane1, cc.xy(2, 6));
		}
		contentPane.add(contentPanel, cc.xy(1, 1));
		pack();
		// This initial placement is replaced when the constructor calls packAndPosition.
		setLocationRelativeTo(getOwner());
	}

	private JPanel contentPanel;
	private JComboBox projectComboBox;
	private JCheckBox offlineTargetsCheckBox;
	private JScrollPane scrollPane1;
	private JPanel selectionPanel;
	private JSeparator separator1;
}
