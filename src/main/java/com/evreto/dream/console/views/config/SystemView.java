/*
 * Console view that shows a target's configuration as a tabbed set of tables. Water sources,
 * lines, fert sites and filter sites each get a tab only if the device image holds that class;
 * hardware interfaces and the IO panel are always appended, with IO last. prepareToDisplay builds
 * the components once, subscribes to the bus and populates. populate then runs again on locale
 * change, target change, an image reload for the current target, and connection events for the
 * current target. Each run deactivates the child views, rebuilds the tabs, restores the selected
 * index and reactivates them. The export, expand and collapse buttons act only while the last (IO)
 * tab is selected.
 */
package com.evreto.dream.console.views.config;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.evreto.commons.types.ID;
import com.evreto.commons.types.ObjectType;
import com.evreto.controllers.dream.model.FertSite;
import com.evreto.controllers.dream.model.FilterSite;
import com.evreto.controllers.dream.model.IO;
import com.evreto.controllers.dream.model.Line;
import com.evreto.controllers.dream.model.WaterSource;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.actions.ExportToCsvAction;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.utils.Colors;
import com.evreto.dream.console.utils.TabbedPaneHelper;
import com.evreto.server.core.DeviceImage;
import com.evreto.server.core.Target;
import com.evreto.server.core.events.ConnectivityEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventTopicPatternSubscriber;
import org.bushe.swing.event.annotation.EventTopicSubscriber;

public class SystemView extends ConsoleView {
    /**
     * Null until prepareToDisplay first runs; activate dereferences it, so it needs preparation to
     * have happened.
     */
    private TabbedPaneHelper tabbedPaneHelper;

    @Override
    public void prepareToDisplay() {
        // prepared is inherited from ConsoleView; later calls only reactivate the child views
        // without rebuilding anything.
        if (prepared) {
            activate(true);
            return;
        }

        // Components must exist before icons are set on the buttons and before the helper wraps
        // the pane.
        initComponents();
        initIcons();

        tabbedPaneHelper = new TabbedPaneHelper(tabbedPane);

        AnnotationProcessor.process(this);

        tabbedPane.setTabPlacement(1);
        tabbedPane.setTabShape(7);
        tabbedPane.setTabResizeMode(2);
        tabbedPane.setUseDefaultShowIconsOnTab(false);
        tabbedPane.setShowIconsOnTab(true);
        tabbedPane.setBoldActiveTab(true);

        // Set before populate, because populate returns at once while prepared is false.
        prepared = true;

        populate();
    }

    @Override
    public void activate(boolean activate) {

        // Forwards to every child view the helper registered, so each table model subscribes or
        // unsubscribes itself.
        for (ConsoleView view : tabbedPaneHelper.getViews()) {
            view.activate(activate);
        }
    }

    @Override
    public void handleNavigationContext(Object context) {
        // Only ID contexts are handled; any other context is ignored.
        if (!(context instanceof ID)) {
            return;
        }

        ID oid = (ID) context;

        // IO objects always map to the IO tab; anything else maps through its object type to a tab
        // key.
        String i18Key = Context.getObject(oid) instanceof IO ? "tabs.IO" : tabbedPaneHelper.getTabName(oid.getType());

        int tabIndex = tabbedPaneHelper.indexOfView(i18Key);

        // Falls back to the first tab when the type has no tab, e.g. when the image lacks that
        // class.
        tabbedPane.setSelectedIndex(tabIndex == -1 ? 0 : tabIndex);

        ConsoleView view = tabbedPaneHelper.findView(i18Key);

        // findView can return null; then only the tab changes and no row is selected.
        if (view != null) {
            view.selectObject(oid);
        }
    }

    @Override
    @EventTopicSubscriber(topic = "CHANGE_LOCALE")
    public void handleLocaleChange(String topic, Locale locale) {
        // Button texts are refreshed first, then the tabs are rebuilt with fresh models that read
        // localized headers.
        initComponentsI18n();
        populate();
    }

    private void populate() {

        if (!prepared) {
            return;
        }

        // Old child views unsubscribe before being discarded; if the image is null, the method
        // returns below with the old tabs left in place but deactivated.
        activate(false);

        DeviceImage image = Context.getImage();

        if (image == null) {
            return;
        }

        // Remembered by index only, so after a rebuild the same index may hold a different kind of
        // tab.
        int currentTab = tabbedPane.getSelectedIndex();

        // The helper and the pane are both cleared so the helper's view list keeps matching the
        // pane's tabs.
        tabbedPaneHelper.reset();
        tabbedPane.removeAll();

        Icon icon;

        if (image.contains(WaterSource.class)) {
            icon = images.getIcon("/fonts/ion4-ios-radio-button-on.16.90.90.90", 16, Colors.ICON_PLAIN);
            tabbedPaneHelper.addTab("tabs.WS", icon, new ConstantsPanel(new SystemWsModel()), ObjectType.WATERSOURCE);
        }

        if (image.contains(Line.class)) {
            icon = images.getIcon("/fonts/ion4-ios-reorder.16.90.90.90", 16, Colors.ICON_PLAIN);
            tabbedPaneHelper.addTab("tabs.LINES", icon, new ConstantsPanel(new SystemLinesModel()), ObjectType.LINE);
        }

        if (image.contains(FertSite.class)) {
            icon = images.getIcon("/fonts/fa-pagelines.16.90.90.90", 16, Colors.ICON_PLAIN);
            tabbedPaneHelper.addTab("tabs.FERTSITES", icon, new ConstantsPanel(new SystemFertsModel()), ObjectType.FERTSITE);
        }

        if (image.contains(FilterSite.class)) {
            icon = images.getIcon("/fonts/fa-filter.16.90.90.90", 16, Colors.ICON_PLAIN);
            tabbedPaneHelper.addTab("tabs.FILTERS", icon, new ConstantsPanel(new SystemFiltersModel()), ObjectType.FILTERSITE);
        }

        // These two tabs are always added, and IO is added last, which updateIoButtons relies on
        // when it tests for the last index.
        icon = images.getIcon("/fonts/fa-usb.16.90.90.90", 16, Colors.ICON_PLAIN);
        tabbedPaneHelper.addTab("tabs.HW", icon, new ConstantsPanel(new SystemInterfacesModel()), ObjectType.INTERFACE);

        icon = images.getIcon("/fonts/ion4-ios-git-compare.16.90.90.90", 16, Colors.ICON_PLAIN);
        tabbedPaneHelper.addTab("tabs.IO", icon, new SystemIoPanel());

        updateIoButtons();

        // Example: if tab 4 was selected and the rebuilt pane has 5 tabs, tab 4 stays selected;
        // with only 4 tabs, selection falls back to 0.
        tabbedPane.setSelectedIndex(currentTab != -1 && tabbedPane.getTabCount() > currentTab ? currentTab : 0);

        // Each child model now subscribes and loads its rows for the current target.
        activate(true);

    }

    @EventTopicPatternSubscriber(topicPattern = "CHANGE_TARGET|IMAGE_RELOADED")
    public void handleTargetChange(String topic, ID id) {

        // CHANGE_TARGET always repopulates; IMAGE_RELOADED does so only for the current target's
        // image.
        if ("IMAGE_RELOADED".equals(topic) && !Context.isCurrentTarget(id)) {
            return;
        }

        populate();
    }

    @EventTopicSubscriber(topic = "TARGET_CONNECTION")
    public void handleConnectivityEvent(String topic, ConnectivityEvent event) {

        if (!event.isFor(Context.getCurrentTarget())) {
            return;
        }

        populate();
    }

    private void exportButtonActionPerformed(ActionEvent e) {

        // The cast relies on the export button being enabled only while the IO tab, a
        // SystemIoPanel, is selected.
        SystemIoPanel panel = (SystemIoPanel) tabbedPane.getSelectedComponent();

        if (panel != null && panel.getModel() != null && panel.getModel() instanceof TableModel) {

            Target target = Context.getTarget(Context.getCurrentTarget());

            // The CSV file name is IO_ followed by the target's serial and name joined by an
            // underscore.
            new ExportToCsvAction((TableModel) panel.getModel(), String.format("IO_%s_%s", target.getSerial(), target.getName())).execute();
        }
    }

    private void tabbedPaneStateChanged(ChangeEvent e) {
        updateIoButtons();
    }

    private void updateIoButtons() {
        // The IO tab is recognised only by being last; with no tabs both sides are -1, so the test
        // is true.
        boolean ioTabSelected = tabbedPane.getSelectedIndex() == tabbedPane.getTabCount() - 1;

        // Export is disabled, while expand and collapse are hidden outright on other tabs.
        exportButton.setEnabled(ioTabSelected);
        expandButton.setVisible(ioTabSelected);
        collapseButton.setVisible(ioTabSelected);
    }

    private void expandButtonActionPerformed(ActionEvent e) {
        // Same reliance as export: this button is visible only while the IO tab is selected.
        SystemIoPanel panel = (SystemIoPanel) tabbedPane.getSelectedComponent();
        panel.expandTree();
    }

    private void collapseButtonActionPerformed(ActionEvent e) {
        SystemIoPanel panel = (SystemIoPanel) tabbedPane.getSelectedComponent();
        panel.collapseTree();
    }

    private void initIcons() {
        // The disabled icon is what shows while updateIoButtons keeps export disabled.
        exportButton.setIcon(images.getIcon("/fonts/fa-external-link.16.90.90.90"));
        exportButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-external-link.16.90.90.90"));

        expandButton.setIcon(images.getIcon("/fonts/fa-plus-square-o.16.90.90.90"));
        expandButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-plus-square-o.16.90.90.90"));

        collapseButton.setIcon(images.getIcon("/fonts/fa-minus-square-o.16.90.90.90"));
        collapseButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-minus-square-o.16.90.90.90"));
    }

    private void initComponents() {
        panel1 = new JPanel();
        exportButton = new JButton();
        expandButton = new JButton();
        collapseButton = new JButton();
        tabbedPane = new JideTabbedPane();

        CellConstraints cc = new CellConstraints();

        // One growing content column between margins; a toolbar row sits above a row that fills
        // the remaining height with the tabs.
        this.setLayout(new FormLayout("$rgap, default:grow, $rgap", "$lgap, default, $lgap, fill:default:grow, $rgap"));

        // Export goes in column 1, expand and collapse in the two 28px columns after gaps, and
        // glue takes the rest.
        panel1.setLayout(new FormLayout("default, 2*($lcgap, 28px), $glue", "default"));

        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportButtonActionPerformed(e);
            }
        });
        panel1.add(exportButton, cc.xy(1, 1));

        expandButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                expandButtonActionPerformed(e);
            }
        });
        panel1.add(expandButton, cc.xy(3, 1));

        collapseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                collapseButtonActionPerformed(e);
            }
        });
        panel1.add(collapseButton, cc.xy(5, 1));

        this.add(panel1, cc.xy(2, 2));

        tabbedPane.setBoldActiveTab(true);
        // Keeps the button states in step with the selected tab on every selection change.
        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                tabbedPaneStateChanged(e);
            }
        });
        this.add(tabbedPane, cc.xy(2, 4));

        initComponentsI18n();
    }

    private void initComponentsI18n() {
        // Only the export button gets text and a tooltip from the bundle; expand and collapse show
        // icons only.
        ResourceBundle bundle = i18n.getBundle();
        exportButton.setText(bundle.getString("SystemView.exportButton.text"));
        exportButton.setToolTipText(bundle.getString("SystemView.exportButton.toolTipText"));
    }

    private JPanel panel1;
    private JButton exportButton;
    private JButton expandButton;
    private JButton collapseButton;
    private JideTabbedPane tabbedPane;
}
