/*
 * Debug tool that shows a tree of image-model objects on the left and the fields of the selected
 * object in an editable table on the right, with a Refresh button and a title label above. The
 * constructor builds the components and sets the refresh icon, while prepareToDisplay runs its
 * setup only once: it registers event subscribers, fills the split pane, and creates the table
 * model and tree model. Selecting a tree node resolves its object through Context and passes it to
 * FieldsTableModel, updating the title. Refresh rebuilds the tree's image model, deactivating the
 * old one first, and activate toggles both models together.
 */
package com.evreto.dream.console.views.tools;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.grid.CellSpanTable;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.tree.TreeUtils;
import com.evreto.commons.types.ID;
import com.evreto.dream.console.ConsoleView;
import com.evreto.dream.console.Perspective;
import com.evreto.dream.console.context.Context;
import com.evreto.dream.console.models.ActiveImageModel;
import com.evreto.dream.console.models.ImageModel;
import com.evreto.dream.console.models.ImageModelBuilder;
import com.evreto.dream.console.models.ImageNode;
import com.evreto.dream.console.renderers.ImageModelRenderer;
import com.evreto.dream.console.utils.Tables;
import com.evreto.server.core.DeviceObject;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeSelectionModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;

public class FieldDebuggerView extends ConsoleView {
    private FieldsTableModel	tableModel;
    private ImageModel			imageModel;
    private JPanel				panel10;
    private JButton				refreshButton;
    private JLabel				title;
    private JideSplitPane		splitPane;
    private JScrollPane			tableScrollPane;
    private CellSpanTable		table;
    private JScrollPane			treeScrollPane;
    private JTree				tree;

    public FieldDebuggerView() {
        initComponents();
        initIcons();
    }

    @Override
    public void prepareToDisplay() {
        if (prepared) {
            activate(true);
            return;
        }

        // The components and the refresh icon come from the constructor, so they exist once.
        // Registers this view's annotated event subscribers.
        AnnotationProcessor.process(this);

        // The panes sit side by side, in the order they are added: tree first, then table.
        splitPane.setOrientation(JideSplitPane.HORIZONTAL_SPLIT);
        splitPane.setInitiallyEven(false);
        splitPane.setProportionalLayout(true);
        splitPane.addPane(treeScrollPane);
        splitPane.addPane(tableScrollPane);

        // A single divider proportion of 0.2 gives the tree about a fifth of the width and the
        // table the rest.
        splitPane.setProportions(new double[] { .2 });

        // Both setup calls must come before activate(true), which dereferences the table model and
        // the image model that they create.
        setupTable();
        setupTree();

        prepared = true;
        activate(true);
    }

    @Override
    public void activate(boolean activate) {
        tableModel.activate(activate);
        imageModel.activate(activate);
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void saveAndYield(Perspective perspective, boolean save) {
    }

    @Override
    public void handleLocaleChange(String topic, Locale locale) {
    }

    private void setupTable() {
        tableModel = new FieldsTableModel();
        table.setModel(tableModel);
        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setColumnSelectionAllowed(false);
        table.setRowSelectionAllowed(true);
        // The row height is twice the font size, for example 24 px for a 12 pt font, and the
        // header is made the same height.
        table.setRowHeight(table.getFont().getSize() * 2);
        table.getTableHeader().setPreferredSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), table.getRowHeight()));
        // Editing a value cell starts on a double click, and the client property below ends the
        // edit when the table loses focus.
        table.setClickCountToStart(2);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // Set view preferred height from the table rows
        int height = table.getRowCount() * table.getRowHeight() + table.getRowHeight() * 2;
        // At this point the new model has no object and so no rows, which makes the height just
        // two row heights; the width of 10 is only nominal, and the layout's grow column widens
        // it.
        setPreferredSize(new Dimension(10, height));

        TableColumnModel columnsModel = table.getColumnModel();
        // Setting equal minimum and maximum widths pins the signature column at 150 px and the
        // value column at 200 px, leaving the description column to absorb any resizing.
        columnsModel.getColumn(0).setMaxWidth(150);
        columnsModel.getColumn(0).setMinWidth(150);
        columnsModel.getColumn(1).setMaxWidth(200);
        columnsModel.getColumn(1).setMinWidth(200);

        Tables.packTable(table, 2);
    }

    private void setupTree() {
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new Selector());
        populateTree();
    }

    private void refreshButtonActionPerformed(ActionEvent e) {
        populateTree();
    }

    /**
     * Called from setupTree and from the Refresh button, it builds a fresh image model each time.
     * The renderer is recreated so that it refers to the new model.
     */
    private void populateTree() {
        ImageModelBuilder builder = Context.getBean(ImageModelBuilder.class);
        if (imageModel != null) {
            // The model being replaced is deactivated first, so only the current tree model stays
            // active.
            imageModel.activate(false);
        }

        imageModel = new ActiveImageModel(builder.build(true));
        tree.setModel(imageModel);
        tree.setCellRenderer(new ImageModelRenderer(imageModel));
        TreeUtils.expandAll(tree);
    }

    private void tableMouseClicked(MouseEvent e) {
    }

    /**
     * Drives the table from the tree selection. If a node is selected and Context resolves its
     * object ID, the table shows that object's fields. Otherwise, on deselection or an unresolved
     * ID, the table is cleared and the title is reset.
     */
    class Selector implements TreeSelectionListener {
        @Override
        public void valueChanged(TreeSelectionEvent event) {
            ImageNode node = (ImageNode) tree.getLastSelectedPathComponent();
            if (node != null) {
                DeviceObject object = Context.getObject(node.getObjectID());
                if (object != null) {
                    ID did = object.getId().getDeviceID();
                    // The title reads "<type>: <id>, Target: <name>", where the name is that of
                    // the device owning the object.
                    title.setText(String.format("%s: %s, Target: %s", object.getId().getType(), object.getId(), Context.getDevice(did).getName()));
                    tableModel.setObject(object);
                    return;
                }
            }

            tableModel.setObject(null);
            title.setText("No object selected");
        }
    }

    private void initIcons() {
        // The same resource path supplies both the normal and the disabled icon. This must run
        // after initComponents, which creates the button and first sets its icon to null.
        refreshButton.setIcon(images.getIcon("/fonts/fa-refresh.16.90.90.90"));
        refreshButton.setDisabledIcon(images.getDisabledIcon("/fonts/fa-refresh.16.90.90.90"));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        panel10 = new JPanel();
        refreshButton = new JButton();
        title = new JLabel();
        splitPane = new JideSplitPane();
        tableScrollPane = new JScrollPane();
        table = new CellSpanTable();
        treeScrollPane = new JScrollPane();
        tree = new JTree();

        CellConstraints cc = new CellConstraints();

        // ======== this ========
        setLayout(new FormLayout("5dlu, default:grow, 5dlu", "default, $rgap, fill:default:grow, 5dlu"));

        // ======== panel10 ========
        {
            // The button takes column 1 and the title fills the growing column 2, both in row 2
            // below a 10 px spacer.
            panel10.setLayout(new FormLayout("default, default:grow", "10px, fill:18dlu:grow"));

            // ---- refreshButton ----
            refreshButton.setText("Refresh");
            refreshButton.setIcon(null);
            refreshButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    refreshButtonActionPerformed(e);
                }
            });
            panel10.add(refreshButton, cc.xy(1, 2));

            // ---- title ----
            title.setFont(new Font("Dialog", Font.PLAIN, 18));
            title.setForeground(Color.gray);
            title.setHorizontalAlignment(SwingConstants.CENTER);
            title.setOpaque(true);
            panel10.add(title, cc.xy(2, 2));
        }
        add(panel10, cc.xy(2, 1));
        add(splitPane, cc.xy(2, 3));

        // ---- table ----
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tableMouseClicked(e);
            }
        });
        tableScrollPane.setViewportView(table);

        // ======== treeScrollPane ========
        {

            // ---- tree ----
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            treeScrollPane.setViewportView(tree);
        }
    }
}
