// Stand-in for WizardDialogPane of the JIDE wizard library (commercial, not served here).
package com.jidesoft.wizard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.dialog.ButtonNames;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * The body of a {@link WizardDialog}: a banner with the page title and description, the steps
 * list with the page help on the left, the current page, and the Back, Next, Finish (hidden
 * unless the page shows it) and Cancel buttons. Leaving a page fires PAGE_CLOSING to its
 * listeners, showing one fires PAGE_OPENED.
 */
public class WizardDialogPane extends com.jidesoft.dialog.StandardDialogPane {

	private PageList pageList = new PageList();
	private AbstractDialogPage currentPage;
	private final Deque<AbstractDialogPage> history = new ArrayDeque<AbstractDialogPage>();
	private boolean stepsPaneNavigable = true;
	private Action finishAction, cancelAction;

	private JLabel titleLabel, descriptionLabel;
	private JPanel pagesPanel, leftPane;
	private DefaultListModel<String> steps;
	private JList<String> stepsList;
	private JTextArea helpText;

	public AbstractDialogPage getCurrentPage() {
		return currentPage;
	}

	/** Shows the page with the given title, leaving the current page without a veto. */
	public void setCurrentPage(String title) {
		AbstractDialogPage page = pageList.getPageByFullTitle(title);
		if (page != null)
			setCurrentPage(page, false);
	}

	void setPageList(PageList list) {
		pageList = list == null ? new PageList() : list;
		currentPage = null;
		history.clear();
		if (pagesPanel != null) {
			pagesPanel.removeAll();
			refreshSteps();
		}
		if (pageList.getPageCount() > 0)
			setCurrentPage(pageList.getPage(0), false);
	}

	void setStepsPaneNavigable(boolean navigable) {
		stepsPaneNavigable = navigable;
		if (stepsList != null)
			stepsList.setEnabled(navigable);
	}

	void setFinishAction(Action action) {
		finishAction = action;
	}

	void setCancelAction(Action action) {
		cancelAction = action;
	}

	/**
	 * Moves to the page. With checkClosing the current page can refuse to be left (allowClosing);
	 * either way its listeners get PAGE_CLOSING first.
	 */
	boolean setCurrentPage(AbstractDialogPage page, boolean checkClosing) {
		if (page == null || page == currentPage)
			return false;
		if (currentPage != null) {
			if (!closeCurrentPage(null) && checkClosing)
				return false;
			history.push(currentPage);
		}
		currentPage = page;
		showCurrentPage();
		return true;
	}

	/** Fires PAGE_CLOSING (source is the button that asks) and then PAGE_CLOSED if the page allows it. */
	boolean closeCurrentPage(Object source) {
		if (currentPage == null)
			return true;
		currentPage.firePageEvent(source == null ? this : source, PageEvent.PAGE_CLOSING);
		if (!currentPage.allowClosing())
			return false;
		currentPage.firePageEvent(source == null ? this : source, PageEvent.PAGE_CLOSED);
		return true;
	}

	/** The page Next leads to: the next enabled page in the list. */
	protected AbstractDialogPage getPossibleNextPage() {
		for (int i = pageList.getIndexOf(currentPage) + 1; i < pageList.getPageCount(); i++) {
			if (pageList.getPage(i).isPageEnabled())
				return pageList.getPage(i);
		}
		return null;
	}

	private void showCurrentPage() {
		if (pagesPanel == null)
			return;	// shown once the pane is built
		AbstractDialogPage page = currentPage;
		if (page instanceof AbstractWizardPage)
			((AbstractWizardPage) page).setOwner(this);
		page.initialize();
		String key = String.valueOf(System.identityHashCode(page));
		if (page.getParent() != pagesPanel)
			pagesPanel.add(page, key);
		((CardLayout) pagesPanel.getLayout()).show(pagesPanel, key);

		titleLabel.setText(page.getTitle());
		descriptionLabel.setText(page.getDescription());
		stepsList.setSelectedIndex(pageList.getIndexOf(page));
		int items = page instanceof AbstractWizardPage ? ((AbstractWizardPage) page).getLeftPaneItems() : 0;
		String help = page instanceof AbstractWizardPage ? ((AbstractWizardPage) page).getHelpText() : null;
		stepsList.setVisible((items & AbstractWizardPage.LEFTPANE_STEPS) != 0);
		helpText.setText(help);
		helpText.setVisible((items & AbstractWizardPage.LEFTPANE_HELP) != 0 && help != null);
		leftPane.setVisible(WizardStyle.style != 0 && (stepsList.isVisible() || helpText.isVisible()));

		// Default buttons first; the page and then its listeners adjust them.
		ButtonPanel buttons = getButtonPanel();
		boolean listening = false;
		for (Object l : page.getButtonListeners())
			listening |= l == buttons;
		if (!listening)
			page.addButtonListener(buttons);
		for (String name : new String[] { ButtonNames.BACK, ButtonNames.NEXT })
			page.fireButtonEvent(ButtonEvent.SHOW_BUTTON, name);
		page.fireButtonEvent(ButtonEvent.HIDE_BUTTON, ButtonNames.FINISH);	// shown only where a page shows it
		page.fireButtonEvent(history.isEmpty() ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON, ButtonNames.BACK);
		page.fireButtonEvent(getPossibleNextPage() == null ? ButtonEvent.DISABLE_BUTTON : ButtonEvent.ENABLE_BUTTON, ButtonNames.NEXT);
		if (page instanceof AbstractWizardPage)
			((AbstractWizardPage) page).setupWizardButtons();
		page.firePageEvent(this, PageEvent.PAGE_OPENED);
		revalidate();
		repaint();
	}

	private void refreshSteps() {
		steps.clear();
		for (int i = 0; i < pageList.getPageCount(); i++)
			steps.addElement(pageList.getPage(i).getTitle());
	}

	@Override
	public JComponent createBannerPanel() {
		JPanel banner = new JPanel(new BorderLayout(0, 4));
		banner.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		titleLabel = new JLabel();
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		descriptionLabel = new JLabel();
		banner.add(titleLabel, BorderLayout.NORTH);
		banner.add(descriptionLabel, BorderLayout.CENTER);
		return banner;
	}

	@Override
	public JComponent createContentPanel() {
		steps = new DefaultListModel<String>();
		stepsList = new JList<String>(steps);
		stepsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		stepsList.setEnabled(stepsPaneNavigable);
		stepsList.addListSelectionListener(e -> {
			int index = stepsList.getSelectedIndex();
			if (!e.getValueIsAdjusting() && stepsPaneNavigable && index >= 0 && index < pageList.getPageCount())
				setCurrentPage(pageList.getPage(index), true);
		});
		helpText = new JTextArea(8, 16);
		helpText.setEditable(false);
		helpText.setLineWrap(true);
		helpText.setWrapStyleWord(true);
		helpText.setOpaque(false);
		leftPane = new JPanel(new BorderLayout(0, 8));
		leftPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		leftPane.add(stepsList, BorderLayout.CENTER);
		leftPane.add(helpText, BorderLayout.SOUTH);
		pagesPanel = new JPanel(new CardLayout());
		pagesPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel content = new JPanel(new BorderLayout());
		content.add(leftPane, BorderLayout.WEST);
		content.add(pagesPanel, BorderLayout.CENTER);
		refreshSteps();
		return content;
	}

	@Override
	public ButtonPanel createButtonPanel() {
		ButtonPanel panel = new ButtonPanel();
		panel.addButton(button(ButtonNames.BACK, "< Back", e -> {
			AbstractDialogPage previous = history.peek();
			if (previous != null && setCurrentPage(previous, true)) {
				history.pop();	// the page just left
				history.pop();	// the page shown again
			}
		}));
		panel.addButton(button(ButtonNames.NEXT, "Next >", e -> setCurrentPage(getPossibleNextPage(), true)));
		panel.addButton(button(ButtonNames.FINISH, finishAction != null ? (String) finishAction.getValue(Action.NAME) : "Finish", e -> {
			if (finishAction != null)
				finishAction.actionPerformed(e);
			else if (closeCurrentPage(e.getSource()))
				closeWindow();
		}));
		panel.addButton(button(ButtonNames.CANCEL, cancelAction != null ? (String) cancelAction.getValue(Action.NAME) : "Cancel", e -> {
			if (cancelAction != null)
				cancelAction.actionPerformed(e);
			else
				closeWindow();
		}));
		return panel;
	}

	private JButton button(String name, String text, java.util.function.Consumer<ActionEvent> action) {
		JButton button = new JButton(new AbstractAction(text) {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.accept(e);
			}
		});
		button.setName(name);
		return button;
	}

	private void closeWindow() {
		java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.dispose();
	}

	@Override
	public void initComponents() {
		super.initComponents();
		if (currentPage != null)
			showCurrentPage();
	}
}
