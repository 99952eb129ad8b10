/*
 * Swing panel that lists a FavoriteItemsModel in a single-selection list, with a toolbar to add,
 * rename, delete, delete all, import and export items. The constructor builds the widgets,
 * attaches the model and renderer, wires the caller's add action to the new button, and turns a
 * double-click into a call to the caller's apply action while remembering that item as active. The
 * renderer reads the active item to draw it in bold, so activating or clearing it repaints the
 * list. Import and export are worker commands: their constructors ask for a file on the calling
 * thread, doInBackground does the model I/O, and done closes the wait indicator and reports the
 * result.
 */
package com.evreto.dream.console.views.analysis.favorites;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.utils.SwingWorker;
import com.evreto.commons.types.ID;
import com.evreto.commons.utils.IDUtils;
import com.evreto.dream.console.anim.SpinningDialWaitIndicator;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Dialogs;
import com.evreto.dream.console.utils.Helper;
import com.evreto.dream.console.utils.Images;
import com.evreto.dream.console.utils.Localizer;
import com.evreto.dream.console.utils.OptionPane;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FavoriteItemsPanel extends JPanel {

	private FavoriteItemsModel favItemsModel;
	private Localizer i18n = Context.getLocalizer();
	private Images images = Context.getImages();
	/**
	 * Item last applied by double-click. It is null before the first one and after
	 * clearActiveItem, and the renderer compares it by identity.
	 */
	private FavoriteItem activeItem;
	private Logger log = Logger.getLogger(getClass());

	public FavoriteItemsPanel(final Action addItemAction,
			final Action applyItemAction, FavoriteItemsModel favItemsModel) {
		// Must run first, because the list and button fields stay null until initComponents
		// creates them. initIcons and the setup below depend on them.
		initComponents();
		initIcons();
		this.favItemsModel = favItemsModel;
		favoriteItemsList.setModel(favItemsModel);
		// The renderer is built after initComponents because its fields read the list's font when
		// it is constructed.
		favoriteItemsList.setCellRenderer(new FavoriteItemListRenderer());
		newButton.addActionListener(addItemAction);
		favoriteItemsList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a double-click applies an item; a single click just selects it. The event
				// source is the item itself, so the apply action can recover it from the event.
				if (e.getClickCount() == 2) {
					Object value = favoriteItemsList.getSelectedValue();
					if (value != null) {
						activeItem = (FavoriteItem) value;
						ActionEvent event = new ActionEvent(value,
								ActionEvent.ACTION_PERFORMED, "");
						applyItemAction.actionPerformed(event);
						// Repaint so the renderer draws the newly active item bold and the
						// previous one normal.
						favoriteItemsList.repaint();
						log.debug("fav item activated:" + activeItem.getName());
					}
				}
			}
		});
	}

	public FavoriteItem getActiveItem() {
		return activeItem;
	}

	public void clearActiveItem() {
		activeItem = null;
		favoriteItemsList.repaint();
		log.debug("fav item cleared");
	}

	/**
	 * The prompt starts from the model's suggested name, not the item's current name. It loops
	 * until the user cancels, which leaves the item unchanged, or types a name the model does not
	 * already hold. After a clash it prompts again with the rejected text.
	 */
	private void renameButtonActionPerformed(ActionEvent e) {
		final Object value = favoriteItemsList.getSelectedValue();
		if (value == null) {
			return;
		}
		final FavoriteItem item = (FavoriteItem) value;
		String newName = favItemsModel.getSuggestedName();

		while (true) {
			newName = OptionPane.showInputDialog((Component) e.getSource(),
					i18n.getString("msg.input.NEW_NAME"), newName);
			if (newName == null) {
				return;
			}
			if (!favItemsModel.hasItem(newName)) {
				break;
			}
			OptionPane.showMessageDialog((Component) e.getSource(),
					i18n.getString("msg.common.EXISTS"));
		}
		// The selected item is renamed in place; no model method is called here.
		item.setName(newName);
	}

	/**
	 * A null selection short-circuits before the dialog, so nothing is asked or deleted. Otherwise
	 * the item is deleted only after the user confirms a message naming it.
	 */
	private void deleteButtonActionPerformed(ActionEvent e) {
		FavoriteItem selected = (FavoriteItem) favoriteItemsList
				.getSelectedValue();
		if (selected != null
				&& Dialogs
						.confirm2(
								(Component) e.getSource(),
								String.format(
										i18n.getString("FavoriteItemsPanel.message.deleteFavoriteItem"),
										selected.getName()))) {
			favItemsModel.delete(selected);
		}
	}

	/**
	 * Only the confirmation guards this; the list is not checked for emptiness first.
	 */
	private void deleteAllButtonActionPerformed(ActionEvent e) {
		if (Dialogs.confirm2(
				(Component) e.getSource(),
				i18n.getString("FavoriteItemsPanel.message.deleteAllFavoriteItems"))) {

			favItemsModel.deleteAll();
		}
	}

	/**
	 * Constructing the command shows the file chooser immediately. execute then starts the
	 * background import, which does nothing if no file was accepted.
	 */
	private void importButtonActionPerformed(ActionEvent e) {
		new FavoritesImportCommand(favItemsModel, Context.getMainWindow())
				.execute();
	}

	private void exportButtonActionPerformed(ActionEvent e) {
		new FavoritesExportCommand(favItemsModel, Context.getMainWindow())
				.execute();
	}

	/**
	 * For a FavoriteItem the cell shows its name, a tooltip listing its sensor lists, and bold
	 * text if it is the active item. Any other value is rendered as given. Every cell gets the
	 * star icon.
	 */
	class FavoriteItemListRenderer extends DefaultListCellRenderer {
		private Images images = Context.getImages();
		/**
		 * Both fonts are captured once when the renderer is created, so later font changes on the
		 * list do not reach the cells.
		 */
		private Font normalFont = favoriteItemsList.getFont();
		private Font boldFont = normalFont.deriveFont(Font.BOLD);

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean hasFocus) {

			JLabel label;
			if (value instanceof FavoriteItem) {
				label = (JLabel) super.getListCellRendererComponent(list,
						((FavoriteItem) value).getName(), index, isSelected,
						hasFocus);
				label.setToolTipText(getTooltip(((FavoriteItem) value)
						.getSensorLists()));
				label.setFont(activeItem == value ? boldFont : normalFont);
			} else {
				label = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, hasFocus);
			}
			label.setIcon(images
					.getIcon("/fonts/fa-star.16.90.90.90"));

			return label;
		}
	}

	/**
	 * Builds an HTML tooltip with one line per inner list. Each ID string is parsed and shown as
	 * its type and index, and entries are joined by commas. For example, lists [a, b] and [c] give
	 * "<html>A, B<br>C</html>", where each letter is a "type index" pair. An empty outer list
	 * yields "<html></html>".
	 */
	private String getTooltip(List<List<String>> sensorLists) {
		final StringBuilder buff = new StringBuilder();
		buff.append("<html>");
		for (Iterator<List<String>> it = sensorLists.iterator(); it.hasNext();) {
			List<String> sensors = it.next();
			List<String> displayList = Lists.newArrayList();
			for (String idString : sensors) {
				ID id = IDUtils.fromString(idString);
				displayList.add(String.format("%s %d", id.getType().toString(),
						id.getIddIndex()));
			}
			buff.append(StringUtils.join(displayList, ", "));
			// The iterator is used so that the break goes only between lines, never after the last
			// one.
			if (it.hasNext()) {
				buff.append("<br>");
			}
		}
		buff.append("</html>");
		return buff.toString();
	}

	class FavoritesImportCommand extends SwingWorker<Void, Void> {
		private SpinningDialWaitIndicator waiter;
		private File zipFile;
		private FavoriteItemsModel model;
		private boolean accepted;
		private Localizer i18n = Context.getLocalizer();

		public FavoritesImportCommand(final FavoriteItemsModel model,
				Component parent) {
			this.model = model;
			zipFile = Dialogs
					.chooseFileForInput(i18n
							.getString("Analysis.common.message.archiveFiles"),
							Arrays.asList("zip"));

			// The command is accepted only if a file was chosen and exists. Otherwise the waiter
			// stays null and both doInBackground and done return without doing anything. A parent
			// that is not a JComponent is cast to JFrame.
			if (zipFile != null && zipFile.exists()) {
				if (parent instanceof JComponent) {
					waiter = new SpinningDialWaitIndicator((JComponent) parent);
				} else {
					waiter = new SpinningDialWaitIndicator((JFrame) parent);
				}
				accepted = true;
			}
		}

		@Override
		protected Void doInBackground() throws Exception {
			if (accepted) {
				// Runs off the event thread, so the UI stays responsive during the import.
				model.importFromFile(zipFile);
			}
			return null;
		}

		@Override
		protected void done() {
			if (!accepted) {
				return;
			}
			// The wait indicator is hidden and disposed before any result dialog appears.
			waiter.setVisible(false);
			waiter.dispose();
			// get rethrows any exception raised in doInBackground. Success shows the
			// acknowledgement; failure is logged and its message is shown through nack2.
			try {
				get();
				Dialogs.ack();
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				Dialogs.nack2(e.getMessage());
			}
		}

	}

	class FavoritesExportCommand extends SwingWorker<Void, Void> {
		private SpinningDialWaitIndicator waiter;
		private File zipFile;
		private FavoriteItemsModel model;
		private boolean accepted;
		private Localizer i18n = Context.getLocalizer();

		public FavoritesExportCommand(final FavoriteItemsModel model,
				Component parent) {
			this.model = model;
			// The chooser reopens whenever the user declines to overwrite an existing file.
			// Cancelling returns with accepted still false, so the worker does nothing.
			while (true) {
				zipFile = Dialogs
						.chooseWritableFileForOutput(
								i18n.getString("Analysis.common.message.archiveFiles"),
								"zip", "favorites.zip");
				if (zipFile == null) {
					return;
				}
				if (zipFile.exists()
						&& JOptionPane
								.showConfirmDialog(
										parent,
										i18n.getString("Analysis.common.message.archiveOverride"),
										i18n.getString("Analysis.common.message.archiveOverride.title"),
										JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					continue;
				}

				if (parent instanceof JComponent) {
					waiter = new SpinningDialWaitIndicator((JComponent) parent);
				} else {
					waiter = new SpinningDialWaitIndicator((JFrame) parent);
				}
				accepted = true;
				break;
			}
		}

		@Override
		protected Void doInBackground() throws Exception {
			if (accepted) {
				// Writes the whole model to the chosen archive off the event thread.
				model.exportToFile(zipFile);
			}
			return null;
		}

		@Override
		protected void done() {
			if (!accepted) {
				return;
			}

			waiter.setVisible(false);
			waiter.dispose();
			try {
				get();
				Dialogs.ack();
			} catch (Exception e) {
				Logger.getLogger(getClass()).error(e.getMessage(), e);
				// Export failures go to Helper.displayException, unlike import, which uses nack2.
				Helper.displayException(e);
			}
		}

	}

	private void initIcons() {
		newButton.setIcon(images.getIcon("/fonts/fa-plus.16.90.90.90"));
		renameButton.setIcon(images.getIcon("/fonts/fa-edit.16.90.90.90"));
		deleteButton.setIcon(images.getIcon("/fonts/fa-trash-o.16.90.90.90"));
		deleteAllButton.setIcon(images
				.getIcon("/fonts/fa-eraser.16.90.90.90"));
		importButton.setIcon(images.getIcon("/fonts/fa-download.16.90.90.90"));
		exportButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
	}

	/**
	 * Two rows separated by a gap: the toolbar on top and the list filling the remaining height.
	 */
	private void initComponents() {
		panel1 = new JPanel();
		newButton = new JButton();
		renameButton = new JButton();
		deleteButton = new JButton();
		deleteAllButton = new JButton();
		importButton = new JButton();
		exportButton = new JButton();
		scrollPane3 = new JScrollPane();
		favoriteItemsList = new JList<Object>();

		CellConstraints cc = new CellConstraints();

		// ======== this ========
		setLayout(new FormLayout("default:grow",
				"default, $lgap, fill:default:grow"));

		// ======== panel1 ========
		{
			// Column 1 is a gap, and columns 2 to 5 hold the four item buttons. The glue column 6
			// pushes import and export, in columns 7 and 8, to the right edge.
			panel1.setLayout(new FormLayout("$lcgap, 4*(28px), $glue, 2*(28px)",
					"28px"));

			// ---- newButton ----
			newButton.setToolTipText("Add charts configuration to favorites");
			// No listener is added to newButton here; the constructor attaches the caller's add
			// action.
			panel1.add(newButton, cc.xy(2, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));

			// ---- renameButton ----
			renameButton.setToolTipText("Rename favorite item");
			renameButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					renameButtonActionPerformed(e);
				}
			});
			panel1.add(renameButton, cc.xy(3, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));

			// ---- deleteButton ----
			deleteButton.setToolTipText("Delete favorite item");
			deleteButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					deleteButtonActionPerformed(e);
				}
			});
			panel1.add(deleteButton, cc.xy(4, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));

			// ---- deleteAllButton ----
			deleteAllButton.setToolTipText("Delete all favorite item");
			deleteAllButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					deleteAllButtonActionPerformed(e);
				}
			});
			panel1.add(deleteAllButton, cc.xy(5, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));

			// ---- importButton ----
			importButton.setToolTipText("Import favorite items");
			importButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					importButtonActionPerformed(e);
				}
			});
			panel1.add(importButton, cc.xy(7, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));

			// ---- exportButton ----
			exportButton.setToolTipText("Export favorite items");
			exportButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					exportButtonActionPerformed(e);
				}
			});
			panel1.add(exportButton, cc.xy(8, 1, CellConstraints.DEFAULT,
					CellConstraints.FILL));
		}
		add(panel1, cc.xy(1, 1));

		// ======== scrollPane3 ========
		{

			// ---- favoriteItemsList ----
			favoriteItemsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Because the list uses single selection, getSelectedValue names the one item that
			// rename, delete and double-click act on.
			scrollPane3.setViewportView(favoriteItemsList);
		}
		add(scrollPane3, cc.xy(1, 3));
	}

	private JPanel panel1;
	private JButton newButton;
	private JButton renameButton;
	private JButton deleteButton;
	private JButton deleteAllButton;
	private JButton importButton;
	private JButton exportButton;
	private JScrollPane scrollPane3;
	private JList favoriteItemsList;
}
